/*
 * Deletes the game download tasks the user has ticked, after a confirmation dialog. onDelete
 * builds the dialog, and its confirm handler walks the shared App.delItems map of row View to
 * GameInfo. For each entry it removes the row from listLayout, stops any running DownloadFile,
 * deletes the package file and its downloadtask record, and resets the item's download state. It
 * then reports each item through App.downloads and a "downloadType" broadcast of 8, clears the
 * selection and swaps ManagementActivity's title bars back.
 */
package com.torlevel.assistant.util.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.ManagementActivity;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.sqlite.FinalDB;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 删除 游戏安装包 */
public class DeleteTask implements ContentValue{
	/**
	 * Set to APK_ALREADY_INSTALLED when the game's package is found in App.mobileAppInfos.
	 */
	private int apkStatus;
	private int APK_ALREADY_INSTALLED = 1; // 校验结果: 已安装
	private int APK_ALREADY_DOWNLOADED = 2;
	private LinearLayout listLayout;
	private Context context;
	public DeleteTask(LinearLayout listLayout, Context context){
		this.listLayout = listLayout;
		this.context = context;
	}
	public void onDelete(){
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("是否删除已选游戏安装包?")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Set<Map.Entry<View, GameInfo>> set = App.delItems.entrySet();
				Iterator<Map.Entry<View, GameInfo>> it = set.iterator();
				while(it.hasNext()) {
					Map.Entry<View, GameInfo> entry = it.next();
					View view = entry.getKey();
					GameInfo delGameInfo = entry.getValue();
					// Reset for every entry so that an installed result from the previous game
					// does not carry over to this one.
					apkStatus = 0;
					// 板块中的View删除掉
					listLayout.removeView(view);
					// 取消下载
					DownloadFile downloadFile = delGameInfo.getDownloadFile();
					if(downloadFile != null) {
						downloadFile.stopDownload(context, delGameInfo.getPosition(), delGameInfo, (Button)view.findViewById(R.id.btn_item_game_download), new DownloadFile.PauseListener() {
							@Override
							public void pauseSuccess(GameInfo gameInfo) {
							}
						});
					}
					// 删除文件
					File apkFile = new File(delGameInfo.getFilePath());
					if (apkFile.exists()) {
						apkFile.delete();
					}
					App.allDownloadApkName.remove(apkFile.getName());
					// 数据库中的记录删掉
					FinalDB db = new FinalDB(context, "download.db");
					db.deleteItem("downloadtask",
							"gameName=?", new String[] { delGameInfo.getGameName() });
					// 已安装的应用标记为已安装状态，否则恢复为未下载
					for (MobileAppInfo mobileAppInfo : App.mobileAppInfos) {
						if (mobileAppInfo.getPackageName().equals(
								delGameInfo.getGamePackageName())) {
							delGameInfo.setDownloadState(2);
							apkStatus = APK_ALREADY_INSTALLED;
							break;
						}
					}
					if (apkStatus != APK_ALREADY_INSTALLED) {
						delGameInfo.setDownloadState(0);
					}
					App.downloads.setDownloadSuccess(delGameInfo);
                    App.downloads.getDownloadItems().remove(delGameInfo.getGamePackageName());
                    Intent i = new Intent();
                    i.putExtra("downloadType", 8);
                    i.setAction("downloadType");
                    context.sendBroadcast(i);
				}
				// 清空待删除项
				App.delItems.clear();
				ManagementActivity.rl_download_title.setVisibility(View.GONE);
				ManagementActivity.rl_normal_title.setVisibility(View.VISIBLE);
			}
		})
		.show();
	}
}
