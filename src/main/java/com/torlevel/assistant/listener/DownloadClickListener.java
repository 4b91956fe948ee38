package com.torlevel.assistant.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.download.ContentValue;
import com.torlevel.assistant.util.download.DownloadFile;

import java.util.List;

public class DownloadClickListener implements View.OnClickListener,ContentValue{
	private GameInfo gameInfo;
	private Button btn;
	private int position;
	private int secondpId;
	private String type;
	private Context context;
	private FinalDB db;
	public DownloadClickListener(GameInfo gameInfo,Button btn,int position,int secondpId,Context context,String type){
		this.btn=btn;
		this.gameInfo=gameInfo;
		this.position=position;
		this.secondpId=secondpId;
		this.type=type;
		this.context=context;
		gameInfo.setPosition(position);
		db=new FinalDB(context, context.getDatabasePath("download.db").getAbsolutePath());
	}
	@Override
	public void onClick(View v) {
		int state=gameInfo.getDownloadState();
		switch (state) {
		case 0:  //未下载
			// Any network type other than exactly "WIFI" asks for confirmation first; choosing
			// cancel leaves the state at 0.
			if (!Utils.getNetworkType(context).equals("WIFI")) {
				new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("您当前未处于WIFI环境下，是否继续下载？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gameInfo.setFirstDownload(true);
						toDownload();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}else{
				gameInfo.setFirstDownload(true);
				toDownload();
			}
			break;
		case 2:  //已安装 
			Utils.openApp(context, gameInfo.getGamePackageName());
			break;
		case 3:
		case 5:
			toDownload();
			break;
		case 4:
			// States 4 and 7 both pause; the pause callback is empty, so this listener does
			// nothing further after a successful pause.
			gameInfo.getDownloadFile().stopDownload(context,position, gameInfo, btn,new DownloadFile.PauseListener() {
				@Override
				public void pauseSuccess(GameInfo gameInfo) {
				}
			});
			break;
		case 6: //下载完毕 
			Utils.appInstall(context, gameInfo);
			break;
		case 7:
			gameInfo.getDownloadFile().stopDownload(context,position, gameInfo, btn,new DownloadFile.PauseListener() {
				@Override
				public void pauseSuccess(GameInfo gameInfo) {
				}
			});
			break;
		case 8:
			toDownload();
			break;

		default:
			break;
		}
	}
	public void toDownload(){
		gameInfo.setPosition(position);
		gameInfo.setSecondpId(secondpId);
		gameInfo.setDownloadState(7);
		App.downloads.setStartDownloadItem(gameInfo);
		// type picks the button style: text for "GameActivity", a pause drawable for
		// "GameAdapter", and any other value leaves the button as it is.
		if (type.equals("GameActivity")) {
			btn.setText("暂停");
		}else if (type.equals("GameAdapter")) {
			btn.setBackgroundResource(R.drawable.btn_pause);
		}
		context.sendBroadcast(new Intent().setAction("download"));
		// Tasks are keyed by game name: when no row is saved the game is inserted, otherwise every
		// row matching that name is updated from the current object.
		List<GameInfo> savedTasks = db.findItemsByWhereAndWhereValue("gameName", gameInfo.getGameName(), GameInfo.class, "downloadtask", null);
		if (savedTasks.size()==0) {
			db.insertObject(gameInfo, "downloadtask");
		}else{
			db.updateValuesByJavaBean("downloadtask", "gameName=?", new String[]{gameInfo.getGameName()}, gameInfo);
		}
	}
}
