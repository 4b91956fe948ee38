/*
 * Lists the download tasks saved in the local download.db as rows of a linear layout, shows each
 * task's size, progress and icon, and restarts each task. Before a row is shown, its game is
 * marked installed or downloaded by checking the app-wide lists of installed packages and
 * downloaded apk names. Row check boxes keep App.delItems in step with the checked rows and switch
 * between the normal title and the download title bar. The header check box toggles every row, and
 * the delete button passes the list to a DeleteTask. A ManagementBroadcastReceiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.broadcast.ManagementBroadcastReceiver;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.ViewUtil;
import com.torlevel.assistant.util.download.ContentValue;
import com.torlevel.assistant.util.download.DeleteTask;
import com.torlevel.assistant.util.download.DownloadTask;

import java.util.List;

public class ManagementActivity extends BaseActivity implements View.OnClickListener, ContentValue,
		CompoundButton.OnCheckedChangeListener {
	// 游戏列表
	public static LinearLayout ll_download_listview;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private ManagementBroadcastReceiver mBroadcastReceiver;

	// 标题
	public static RelativeLayout rl_download_title;
	/**
	 * The list and both title bars are static, so they can be reached without an instance of this
	 * activity.
	 */
	public static RelativeLayout rl_normal_title;
	/**
	 * initData hands the list layout to the receiver only while this is true.
	 */
	private boolean isFirst = true;
	private DeleteTask deleteTask;
	private FinalDB db;

	/**
	 * Per-row scan result: 0 means neither installed nor downloaded, 1 means installed, 2 means an
	 * apk file is present.
	 */
	private int APK_ALREADY_INSTALLED = 1;
	private int APK_ALREADY_DOWNLOADED = 2;

	private int apkStatus;
	private CheckBox cb_title_checkedall;
	private Button btn_del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management);
		mBroadcastReceiver = new ManagementBroadcastReceiver(this);
		registerAppReceiver(mBroadcastReceiver, "download");
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initView() {
		ViewUtil.titleSizeInit(ManagementActivity.this, getWindow().getDecorView(), 3, "游戏管理", false, false);
		ll_download_listview = (LinearLayout) findViewById(R.id.ll_download_listview);
		rl_download_title = (RelativeLayout) findViewById(R.id.rl_download_title);
		rl_normal_title = (RelativeLayout) findViewById(R.id.rl_normal_title);
		cb_title_checkedall = (CheckBox) findViewById(R.id.cb_title_checkedall);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
		cb_title_checkedall.setOnCheckedChangeListener(this);
	}

	private void initData() {
		// Clearing first keeps rows from being duplicated if the list is rebuilt.
		ll_download_listview.removeAllViews();
		if (isFirst) {
			ManagementBroadcastReceiver.setItemView(ll_download_listview);
		}

		// The database is opened by the absolute path of download.db.
		db = new FinalDB(this, this.getDatabasePath("download.db").getAbsolutePath());
		List<GameInfo> gameInfos = db.findItemsByWhereAndWhereValue(null, null, GameInfo.class, "downloadtask", null);
		// With no saved tasks the list stays empty and no DownloadTask starts.
		if (gameInfos.size() == 0) {
			return;
		}
		for (GameInfo downloadItem : gameInfos) {
			final View view;
			view = getLayoutInflater().inflate(R.layout.item_game_download, null);
			// Each row is tagged "package:" followed by its game's package name.
			view.setTag("package:" + downloadItem.getGamePackageName());
			ll_download_listview.addView(view);
			ProgressBar pb_download_item_game = (ProgressBar) view.findViewById(R.id.pb_download_item_game);
			TextView tv_download_game_name = (TextView) view.findViewById(R.id.tv_download_game_name);
			TextView tv_download_size = (TextView) view.findViewById(R.id.tv_download_size);
			final Button button = (Button) view.findViewById(R.id.btn_item_game_download);
			final CheckBox cb_item_game_download = (CheckBox) view.findViewById(R.id.cb_item_game_download);
			ImageView iv_item_game_download = (ImageView) view.findViewById(R.id.iv_item_game_download);

			tv_download_game_name.setText(downloadItem.getGameName());
			String fileSize = downloadItem.getFileSize();
			long currentSize = downloadItem.getCurrentProgress();
			String currentSizeText = Formatter.formatFileSize(this, currentSize);
			// A size string containing "null" is shown as "0.00B", so the label reads, for
			// example, "1.2 MB/0.00B".
			if (fileSize.contains("null"))
				fileSize = "0.00B";
			tv_download_size.setText(currentSizeText + "/" + fileSize);
			long count = downloadItem.getProgressCount();
			// Byte counts beyond an int are shown in KB.
			int unit = count > Integer.MAX_VALUE ? 1024 : 1;
			// A total of 3,000,000,000 bytes gives unit 1024, max 2,929,687 and progress scaled
			// the same way. Totals up to Integer.MAX_VALUE use unit 1 and show bytes directly.
			pb_download_item_game.setMax((int) (count / unit));
			pb_download_item_game.setProgress((int) (currentSize / unit));

			// 设置icon
			App.mImageLoader.get(downloadItem.getGameIcon(),
					ImageLoader.getImageListener(iv_item_game_download, R.drawable.ic_launcher, R.drawable.game_icon));
			// 每个游戏单独判断状态
			apkStatus = 0;
			// 本地是否已有该游戏
			for (MobileAppInfo appInfo : App.mobileAppInfos) {
				// An installed package sets state 2 and skips the apk check below.
				if (appInfo.getPackageName().equals(downloadItem.getGamePackageName())) {
					downloadItem.setDownloadState(2);
					apkStatus = APK_ALREADY_INSTALLED;
					break;
				}
			}
			// 是否存在未安装apk
			if (apkStatus != APK_ALREADY_INSTALLED) {
				// The apk name is the last path segment of the download URL; ".../files/game.apk"
				// is compared as "game.apk". A match sets state 6.
				for (String apkName : App.allDownloadApkName) {
					// 获取apk名称
					String[] temp = downloadItem.getDownloadUrl().split("/");
					if (apkName.equals(temp[temp.length - 1])) {
						downloadItem.setDownloadState(6);
						apkStatus = APK_ALREADY_DOWNLOADED;
						break;
					}
				}
			}
			// delItems is keyed by the row view, so checking the same row twice keeps one entry.
			// The title bars swap on the first check and swap back only when the map becomes
			// empty.
			cb_item_game_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						App.delItems.put(view, downloadItem);
						if (rl_normal_title.getVisibility() == View.VISIBLE) {
							rl_normal_title.setVisibility(View.GONE);
							rl_download_title.setVisibility(View.VISIBLE);
						}

					} else {
						App.delItems.remove(view);
						if (App.delItems.size() == 0) {
							rl_download_title.setVisibility(View.GONE);
							rl_normal_title.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			// 原来的下载任务继续执行
			new DownloadTask(this, view, downloadItem, true);
			// After a DownloadTask is started for the row, the row view is stored by game name and
			// the item by package name in app-wide maps.
			App.downloadView.put(downloadItem.getGameName(), view);
			App.downloads.getDownloadItems().put(downloadItem.getGamePackageName(), downloadItem);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_del:
				// Created once on first delete, then reused for later deletes on the same list.
				if (deleteTask == null) {
					deleteTask = new DeleteTask(ll_download_listview, this);
				}
				deleteTask.onDelete();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each setChecked that changes a row's state fires that row's listener, which updates
		// delItems and the title bars.
		for (int i = 0; i < ll_download_listview.getChildCount(); i++) {
			CheckBox cb = (CheckBox) ll_download_listview.getChildAt(i).findViewById(R.id.cb_item_game_download);
			cb.setChecked(isChecked);
		}
	}
}
