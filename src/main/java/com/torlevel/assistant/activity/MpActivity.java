/*
 * Main game screen: a ListView under an ad gallery and a header with four category entries.
 * initData requests the new-game list, then requests two more categories from a separate thread.
 * Each response is checked against installed packages, downloaded apk names and saved download
 * tasks, then stored in its category field. Only the new-game response creates the adapter and
 * sets it on the list, so the category clicks swap data in only once the adapter and that
 * category's list both exist. Each response also replaces the DownloadBroadcastReceiver listener,
 * which writes an updated game into its category list and refreshes the adapter.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.GameAdapter;
import com.torlevel.assistant.broadcast.DownloadBroadcastReceiver;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

public class MpActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_mp_game;
	// 新游首发、屌丝大亨、独立分盘、H5专区
	private LinearLayout ll_mp_new_game, ll_mp_vulgar_tycoon, ll_mp_package, ll_mp_h5;
	/**
	 * Type codes are sent with each list request and compared with a game's getGameType to pick
	 * its list.
	 */
	private String TYPE_NEW_GAME = "1";
	private String TYPE_VULGAR_TYCOON = "2";
	private String TYPE_PACKAGE = "4";
	private GameAdapter gameAdapter;
	private List<GameInfo> newGameInfos;
	private List<GameInfo> vulgarTycoonGameInfos, packageGameInfos;

	private Button btn;
	/**
	 * Holds the result of the last QQDragTouch call, which is also what onTouch returns.
	 */
	private boolean isclick;
	private FinalDB db;

	private int APK_ALREADY_INSTALLED = 1;
	private int APK_ALREADY_DOWNLOADED = 2;

	private int apkStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp);
		initView();
		initData();
		initSize();
	}

	private void initView() {
		lv_mp_game = (ListView) findViewById(R.id.lv_mp_game);
		// Both header views are added before any adapter is set on the list.
		lv_mp_game.addHeaderView(getLayoutInflater().inflate(R.layout.adgallery, null));
		lv_mp_game.addHeaderView(getLayoutInflater().inflate(R.layout.mp_head, null));
		ViewUtil.titleSizeInit(MpActivity.this, getWindow().getDecorView(), 1, "", false, false);
		ViewUtil.AdGalleryView(MpActivity.this, getWindow().getDecorView(), "mainActivity");
		// The instance is opened with GameInfo and the downloadtask table before initData reads
		// that table, and it is not kept.
		new FinalDB(this, "download.db", new GameInfo(), "downloadtask", null);

		ll_mp_new_game = (LinearLayout) findViewById(R.id.ll_mp_new_game);
		ll_mp_vulgar_tycoon = (LinearLayout) findViewById(R.id.ll_mp_vulgar_tycoon);
		ll_mp_package = (LinearLayout) findViewById(R.id.ll_mp_package);
		ll_mp_h5 = (LinearLayout) findViewById(R.id.ll_mp_h5);
		ll_mp_new_game.setOnClickListener(this);
		ll_mp_vulgar_tycoon.setOnClickListener(this);
		ll_mp_package.setOnClickListener(this);
		ll_mp_h5.setOnClickListener(this);
		btn = (Button) findViewById(R.id.startBtn);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.joinQQgroup(MpActivity.this);
			}
		});

		btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isclick = Utils.QQDragTouch(v, event, MpActivity.this, btn);
				return isclick;
			}
		});
	}

	private void initData() {
		// The response handlers use this instance to read the saved download tasks.
		db = new FinalDB(this, this.getDatabasePath("download.db").getAbsolutePath());
		// The new-game request is made on the calling thread; the other two requests are made one
		// after another from a new thread.
		gameTypeRequest(0, TYPE_NEW_GAME);
		new Thread(new Runnable() {
			@Override
			public void run() {
				gameTypeRequest(0, TYPE_VULGAR_TYCOON);
				gameTypeRequest(0, TYPE_PACKAGE);
			}
		}).start();
	}

	private void initSize() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A list is shown once the new-game response has built the adapter and its own has come.
			case R.id.ll_mp_new_game:
				if (gameAdapter != null && newGameInfos != null) {
					gameAdapter.setData(newGameInfos);
					gameAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.ll_mp_vulgar_tycoon:
				if (gameAdapter != null && vulgarTycoonGameInfos != null) {
					gameAdapter.setData(vulgarTycoonGameInfos);
					gameAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.ll_mp_package:
				if (gameAdapter != null && packageGameInfos != null) {
					gameAdapter.setData(packageGameInfos);
					gameAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.ll_mp_h5:
				Utils.goH5Activity(MpActivity.this);
				break;
			default:
				break;
		}
	}

	private void gameTypeRequest(final int position, final String gameType) {
		new AppRequest(MpActivity.this, new AppRequest.AppRequestListener() {

			@Override
			public void appRequestSuccess(Object obj) {
				// The response list is changed in place, and its items may be replaced before it
				// is stored.
				List<GameInfo> gameInfos = (List<GameInfo>) obj;

				// 设置下载状态
				List<GameInfo> tasks = db.findItemsByWhereAndWhereValue(null, null, GameInfo.class, "downloadtask", null);
				// Precedence for each game: installed (state 2), then a downloaded apk (state 6),
				// then a saved task with the same game name replaces the item. continue nextGame stops
				// at the first name match.
				nextGame: for (int i = 0; i < gameInfos.size(); i++) {
					// 每个游戏单独判断状态
					apkStatus = 0;
					// 本地是否已有该游戏
					for (MobileAppInfo appInfo : App.mobileAppInfos) {
						// An installed package sets state 2, and the apk and saved-task checks are
						// skipped.
						if (appInfo.getPackageName().equals(gameInfos.get(i).getGamePackageName())) {
							gameInfos.get(i).setDownloadState(2);
							apkStatus = APK_ALREADY_INSTALLED;
							break;
						}
					}
					// 是否存在未安装apk
					if (apkStatus != APK_ALREADY_INSTALLED) {
						apkSearch: for (String apkName : App.allDownloadApkName) {
							// 获取apk名称
							String[] temp = gameInfos.get(i).getDownloadUrl().split("/");
							if (apkName.equals(temp[temp.length - 1])) {
								gameInfos.get(i).setDownloadState(6);
								apkStatus = APK_ALREADY_DOWNLOADED;
								break apkSearch;
							}
						}
					}
					// Only a game with neither an install nor an apk takes a saved task's item.
					// The in-memory item in App.downloads, keyed by package name, is preferred
					// over the database row.
					if (apkStatus == 0) {
						for (GameInfo task : tasks) {
							if (task.getGameName().equals(gameInfos.get(i).getGameName())) {
								if (App.downloads.getDownloadItems().get(task.getGamePackageName()) != null) {
									gameInfos.set(i, App.downloads.getDownloadItems().get(task.getGamePackageName()));
									continue nextGame;
								} else {
									// get(0) finds a row because tasks came from the same table with
									// this package name.
									gameInfos.set(i,
											db.findItemsByWhereAndWhereValue("gamePackageName",
													task.getGamePackageName(), GameInfo.class, "downloadtask", null).get(0));
									continue nextGame;
								}
							}
						}
					}
				}

				// Exactly one field is set, because the codes differ; a response for an unknown
				// type fills none of them.
				if (gameType.equals(TYPE_NEW_GAME)) {
					newGameInfos = gameInfos;
				}
				if (gameType.equals(TYPE_VULGAR_TYCOON)) {
					vulgarTycoonGameInfos = gameInfos;
				}
				if (gameType.equals(TYPE_PACKAGE)) {
					packageGameInfos = gameInfos;
				}

				// 广播状态变化监听器，显示下载进度用
				DownloadBroadcastReceiver.setListener(new DownloadBroadcastReceiver.MPDownloadBroadcastListener() {

					@Override
					public void mpDownloadStateChange(GameInfo gameInfo) {
						// 获取具体下标
						int secondPId = App.daoManager.getGameDao().querySecondPIdByPackageName(gameInfo.getGamePackageName());
						// The index comes from the game DAO by package name and is used directly
						// in the category list. The adapter is switched to the updated game's
						// category, and gameAdapter must already exist when a broadcast arrives.
						if (gameInfo.getGameType().equals(TYPE_NEW_GAME)) {
							newGameInfos.set(secondPId, gameInfo);
							gameAdapter.setData(newGameInfos);
						}
						if (gameInfo.getGameType().equals(TYPE_VULGAR_TYCOON)) {
							vulgarTycoonGameInfos.set(secondPId, gameInfo);
							gameAdapter.setData(vulgarTycoonGameInfos);
						}
						if (gameInfo.getGameType().equals(TYPE_PACKAGE)) {
							packageGameInfos.set(secondPId, gameInfo);
							gameAdapter.setData(packageGameInfos);
						}
						gameAdapter.notifyDataSetChanged();
					}
				});

				// Each new-game response builds a new adapter over newGameInfos and sets it on the
				// list; the other categories only reuse it.
				if (gameType.equals(TYPE_NEW_GAME)) {
					gameAdapter = new GameAdapter(MpActivity.this, 0, newGameInfos, "MpActivity");
					lv_mp_game.setAdapter(gameAdapter);
				}
			}

			@Override
			public void appRequestFailed(String errorMsg) {
			}
		}).gameTypeListRequest("gameInfo", gameType, "gametype");
	}
}
