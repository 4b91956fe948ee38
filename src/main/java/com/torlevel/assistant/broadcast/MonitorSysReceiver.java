/*
 * Keeps download records in line with app installs and removals. For each package broadcast it
 * finds the game by the intent's data string in App.installGameMap, or else by package name
 * through the game DAO, then updates the game's state and the matching row's button in
 * ManagementActivity's list. When a game is found it refreshes the installed-package list, stores
 * the game as the latest download success, broadcasts a "downloadType" intent, and writes the game
 * back to the downloadtask table. The database helper is created lazily on the first broadcast and
 * reused.
 */
package com.torlevel.assistant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.ManagementActivity;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.download.ContentValue;

/**
 * 手机系统广播监听
 * 
 */
public class MonitorSysReceiver extends BroadcastReceiver implements ContentValue {
	private GameInfo gameInfo;
	private FinalDB db;
	private int apkStatus;
	private int APK_ALREADY_DOWNLOADED=2;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i;
		// 数据库的指定包对应apk信息
		if(db==null){
			db=new FinalDB(context, context.getDatabasePath("download.db").getAbsolutePath());
		}
		// Package broadcasts carry data of the form "package:name", so the split below takes the
		// package name after the colon.
		gameInfo = App.installGameMap.get(intent.getDataString());
		if(gameInfo==null){
			gameInfo=App.daoManager.getGameDao().queryByPackageName(intent.getDataString().split(":")[1]);
		}
		i=new Intent();
		// An install sets state 2, switches the row's button to open and stores the game in the
		// download map under its package name.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && gameInfo != null) {
			gameInfo.setDownloadState(2);
			i.putExtra("downloadType", 2);
			// Rows are tagged "package:" plus the package name when added, so the data string
			// finds them directly; a game with no row changes state only.
			View view=ManagementActivity.ll_download_listview.findViewWithTag(intent.getDataString());
			if(view!=null){
				Button btn=(Button) view.findViewById(R.id.btn_item_game_download);
				btn.setBackgroundResource(R.drawable.btn_open);
				btn.setTag("open");
				App.downloads.getDownloadItems().put(gameInfo.getGamePackageName(), gameInfo);
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && gameInfo != null) {
			// 获取apk名字
			String[] urlParts = gameInfo.getDownloadUrl().split("/");
			String name = urlParts[urlParts.length - 1];
			// Reset on each removal so a match from an earlier broadcast does not carry over.
			apkStatus = 0;
			for (String apkName : App.allDownloadApkName) {
				if (apkName.equals(name)) {
					// If the apk is still among the downloaded files the game goes to state 6;
					// otherwise the check below sets it to 0.
					gameInfo.setDownloadState(6);
					apkStatus= APK_ALREADY_DOWNLOADED;
					break;
				}
			}
			// 本地不存在该apk时重置下载状态
			if(apkStatus!=APK_ALREADY_DOWNLOADED) {
				gameInfo.setDownloadState(0);
			}
			// The extra carries 2 for an install and 6 for a removal, even when the state was set
			// to 0.
			i.putExtra("downloadType", 6);
			View view=ManagementActivity.ll_download_listview.findViewWithTag(intent.getDataString());
			if(view!=null){
				Button btn=(Button) view.findViewById(R.id.btn_item_game_download);
				btn.setBackgroundResource(R.drawable.btn_install);
				btn.setTag("");
			}
		}
		if (gameInfo != null) {
			// 当前手机内已安装应用包名list重新赋值
			App.mobileAppInfos = Utils.getAppPackageList(context);
			i.setAction("downloadType");
			// Set before the broadcast goes out so a receiver that reads getDownloadSuccess, as
			// DownloadBroadcastReceiver does, gets this game.
			App.downloads.setDownloadSuccess(gameInfo);
			context.sendBroadcast(i);
			// 更新downloadtask
			db.updateValuesByJavaBean("downloadtask", "gameName=?", new String[]{gameInfo.getGameName()}, gameInfo);// 更新下载
		}
	}
}
