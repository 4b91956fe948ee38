/*
 * Starts a resumable download when its broadcast arrives, taking the game from
 * App.downloads.getStartDownloadItem. On a game's first download it inflates a progress row, loads
 * the icon, adds the row to the container set through setItemView and remembers it in
 * App.downloadView by game name; later broadcasts for that game reuse the remembered row. It then
 * sets the game's download state to 7 and hands game and row to a new DownloadTask.
 */
package com.torlevel.assistant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.util.download.ContentValue;
import com.torlevel.assistant.util.download.DownloadTask;

/**
 * 网络下载广播监听器
 */
public class ManagementBroadcastReceiver extends BroadcastReceiver implements ContentValue{
	private Context context;
	private final String TAG="DownloadBroadcastReceiver";
	/**
	 * Static, so the container set by setItemView is shared by every instance until replaced.
	 */
	private static LinearLayout ll_item_game_download;
	
	public ManagementBroadcastReceiver(Context context){
		this.context=context;
	}
	public static void setItemView(LinearLayout ll_item_view){
		ManagementBroadcastReceiver.ll_item_game_download=ll_item_view;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// getStartDownloadItem must return a game here, or the isFirstDownload call throws.
		final GameInfo gameInfo=App.downloads.getStartDownloadItem();
		View view ;
		if(gameInfo.isFirstDownload()){
			view = View.inflate(context,
					R.layout.item_game_download, null);//断点下载独立item
			ImageView iv = (ImageView) view
					.findViewById(R.id.iv_item_game_download);
			App.mImageLoader.get(
					gameInfo.getGameIcon(),
					ImageLoader.getImageListener(
							iv, R.drawable.ic_launcher,
							R.drawable.game_icon));// 设置本地默认图片
			if(ll_item_game_download != null){
				// The tag has the same "package:" form as a package broadcast's data string, so
				// MonitorSysReceiver can find this row with findViewWithTag.
				view.setTag("package:"+gameInfo.getGamePackageName());
				ll_item_game_download.addView(view);
				// The first-download flag is cleared only once the row has been added; with no
				// container set the next broadcast inflates a new row and replaces the stored one.
				gameInfo.setFirstDownload(false);
			}
			App.downloadView.put(gameInfo.getGameName(), view);
		} else {
			view=App.downloadView.get(gameInfo.getGameName());
		}
		gameInfo.setDownloadState(7);
		new DownloadTask(context,view,gameInfo,false);//开始断点下载
	}
}
