/*
 * Relays download-state broadcasts to up to three screens. Each listener kind is held in its own
 * static field, registered through an overload of setListener, and onReceive hands every
 * registered listener the game that App.downloads reports as its latest success. The intent's
 * contents are not read, so the receiver serves only as a wake-up signal.
 */
package com.torlevel.assistant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlevel.assistant.App;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.util.download.ContentValue;

import java.util.List;

/**
 * 文件下载广播监听器
 */
public class DownloadBroadcastReceiver extends BroadcastReceiver implements ContentValue{
	private final String TAG="DownloadBroadcastReceiver";
	private List<GameInfo> games;
	/**
	 * Static, one listener of each kind; a later setListener call replaces the earlier one, and
	 * null removes it.
	 */
	private static MPDownloadBroadcastListener mpDownloadBroadcastListener;
	private static HomeDownloadBroadcastListener homeDownloadBroadcastListener; //首页的下载广播接口
	private static GameDownloadBroadcastListener gameDownloadBroadcastListener; //游戏中心广播接口
	
	/**
	 * The context argument is not stored.
	 */
	public DownloadBroadcastReceiver(Context context){
		
	}
	public static void setListener(MPDownloadBroadcastListener broadcastListener){
		DownloadBroadcastReceiver.mpDownloadBroadcastListener=broadcastListener;
	}
	public static void setListener(HomeDownloadBroadcastListener broadcastListener){
		DownloadBroadcastReceiver.homeDownloadBroadcastListener=broadcastListener;
	}
	public static void setListener(GameDownloadBroadcastListener broadcastListener){
		DownloadBroadcastReceiver.gameDownloadBroadcastListener=broadcastListener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// 通知所有已注册的监听器下载状态变化
		if(mpDownloadBroadcastListener!=null){
			// Each listener gets the value of its own getDownloadSuccess call, all made on one
			// pass, so they see the same game unless that value changes between calls.
			mpDownloadBroadcastListener.mpDownloadStateChange(App.downloads.getDownloadSuccess());
		}
		if(homeDownloadBroadcastListener!=null){
			homeDownloadBroadcastListener.homeDownloadStateChange(App.downloads.getDownloadSuccess());
		}
		if(gameDownloadBroadcastListener!=null){
			gameDownloadBroadcastListener.gameDownloadStateChange(App.downloads.getDownloadSuccess());
		}
	}
	public interface MPDownloadBroadcastListener{
		public void mpDownloadStateChange(GameInfo game);
	}
	public interface HomeDownloadBroadcastListener{
		public void homeDownloadStateChange(GameInfo game);
	}
	public interface GameDownloadBroadcastListener{
		public void gameDownloadStateChange(GameInfo game);
	}
}
