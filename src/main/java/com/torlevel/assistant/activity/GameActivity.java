/*
 * Shows the detail page for one game, identified by the package name passed in the launching
 * intent. The catalogue entry for that package is first replaced or updated by resolveGameInfo
 * from the live download list, installed apps, already-downloaded APK names and saved download
 * tasks. initData then fills the header and download button and sends three requests, for
 * screenshots, gift packs and recommended games. changeBtnState turns the numeric download state
 * into the button label; it runs at setup and whenever a download broadcast arrives for the shown
 * game. Tapping a recommended game reassigns gameInfo and runs resolution and initData again on
 * the same screen.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.GiftPackAdapter;
import com.torlevel.assistant.adapter.LikeGameAdapter;
import com.torlevel.assistant.adapter.PictureAdapter;
import com.torlevel.assistant.broadcast.DownloadBroadcastReceiver;
import com.torlevel.assistant.dialog.ShareTypeDialog;
import com.torlevel.assistant.listener.DownloadClickListener;
import com.torlevel.assistant.model.AdvertisementInfo;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.GiftPackInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.model.PrizeInfo;
import com.torlevel.assistant.model.RecommendGameInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.ViewUtil;
import com.torlevel.assistant.util.download.ContentValue;
import com.torlevel.assistant.view.ExpandableTextView;
import com.torlevel.assistant.view.MyGridView;
import com.torlevel.assistant.view.MyHorizontalScrollView;
import com.torlevel.assistant.view.MyListView;

import java.util.List;

public class GameActivity extends BaseActivity implements View.OnClickListener,
		MyHorizontalScrollView.OnItemClickListener, AdapterView.OnItemClickListener, ContentValue {
	private TextView tv_size_downloadtime, tv_game_content, tv_game_name;
	/**
	 * tv_more and mShareTypeDialog are static and public, so they outlive a single instance;
	 * onDestroy sets both to null.
	 */
	public static TextView tv_more;
	private ImageView iv_game_icon, iv_share;
	private ExpandableTextView tv_introduction_content;
	private MyHorizontalScrollView game_sv;
	private GiftPackAdapter giftPackAdapter;
	private MyGridView gv_like_games;
	private MyListView lv_gift_pack;
	private LikeGameAdapter likeGameAdapter;
	private PictureAdapter adapter;
	private List<RecommendGameInfo> recommendGameInfos;
	private List<AdvertisementInfo> gamePictures;
	private List<GiftPackInfo> giftPackInfos;
	private Button btn_item_download, btn_game_download;
	private GameInfo gameInfo ;
	private FinalDB db;
	private String gamePackageName;
	public static ShareTypeDialog mShareTypeDialog;
	/**
	 * SHARE_GAME is the share type given to the dialog; the other two are apkStatus values, with 0
	 * meaning neither installed nor downloaded.
	 */
	private int SHARE_GAME = 1, APK_ALREADY_INSTALLED = 1,
			APK_ALREADY_DOWNLOADED = 2;
	private int apkStatus;
	private StringRequest picStringRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		// This FinalDB is built with the entity class and table name and then dropped; db is then
		// opened from the absolute path of the same database file.
		new FinalDB(GameActivity.this, "download.db", new GameInfo(),
				"downloadtask", null);
		db = new FinalDB(GameActivity.this, getDatabasePath("download.db").getAbsolutePath());
		gamePackageName = getIntent().getStringExtra("gamePackageName");
		// resolveGameInfo reads this entry's package name, download URL and game name, so it must
		// be loaded before that call.
		gameInfo = App.daoManager.getGameDao().queryByPackageName(gamePackageName);
		resolveGameInfo();
		initView();
		initData();
		initSize();
	}

	/**
	 * Resolves gameInfo, the catalogue entry for gamePackageName, as the device holds it: the live
	 * download item, else the saved task (or the catalogue entry) marked installed or downloaded.
	 */
	private void resolveGameInfo() {
		apkStatus = 0;
		//如果下载列表中没有
		if (App.downloads.getDownloadItems().get(gamePackageName)==null) {
			final List<GameInfo> tasks = db.findItemsByWhereAndWhereValue("gamePackageName",
					gamePackageName, GameInfo.class, "downloadtask", null);
			if (tasks.size() != 0) {
				// A saved task for the package replaces the catalogue entry, keeping its stored
				// fields.
				gameInfo = tasks.get(0);
			}
			/***************做下载状态的判断********************/
			if (App.mobileAppInfos.size() != 0) {
				for (MobileAppInfo mobileAppInfo : App.mobileAppInfos) {
					// A match among installed apps sets state 2, which changeBtnState labels as
					// open.
					if (mobileAppInfo.getPackageName().equals(gameInfo.getGamePackageName())) {
						gameInfo.setDownloadState(2);
						apkStatus = APK_ALREADY_INSTALLED;
						break;
					}
				}
			}
			if (apkStatus!=APK_ALREADY_INSTALLED) {
				if (App.allDownloadApkName.size()!=0) {
					for (final String apkName : App.allDownloadApkName) {
						// Compares only the last URL segment, e.g. a URL ending in /files/game.apk
						// gives game.apk, against each downloaded APK name; a match sets state 6,
						// the install label.
						String[] temp = gameInfo.getDownloadUrl().split("/");
						final String newApkName = temp[temp.length-1];
						if (apkName.equals(newApkName)) {
							gameInfo.setDownloadState(6);
							apkStatus = APK_ALREADY_DOWNLOADED;
							break;
						}
					}
				}
			}
			// Copies the state of the first saved task with the same game name; this is skipped
			// only when a downloaded APK was found.
			if (apkStatus!=APK_ALREADY_DOWNLOADED) {
				if (tasks.size()!=0) {
					for (final GameInfo task : tasks) {
						if (task.getGameName().equals(gameInfo.getGameName())) {
							gameInfo.setDownloadState(task.getDownloadState());
							break;
						}
					}
				}
			}
		}else {
			// A live download item wins over every other source, so its current progress state is
			// shown.
			gameInfo = App.downloads.getDownloadItems().get(gamePackageName);
		}
	}

	private void initSize() {
	}

	private void initView() {
		iv_game_icon = (ImageView) findViewById(R.id.iv_game_icon);
		btn_item_download = (Button) findViewById(R.id.btn_item_download);
		tv_game_name = (TextView) findViewById(R.id.tv_game_name);
		tv_size_downloadtime = (TextView) findViewById(R.id.tv_size_downloadtime);
		tv_game_content = (TextView) findViewById(R.id.tv_game_content);
		game_sv = (MyHorizontalScrollView) findViewById(R.id.game_sv);
		tv_introduction_content = (ExpandableTextView) findViewById(R.id.tv_introduction_content);
		tv_more = (TextView) findViewById(R.id.tv_more);
		gv_like_games = (MyGridView) findViewById(R.id.gv_like_games);
		btn_game_download = (Button) findViewById(R.id.btn_game_download);
		lv_gift_pack = (MyListView) findViewById(R.id.lv_gift_pack);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		lv_gift_pack.setOnItemClickListener(this);
		iv_share.setOnClickListener(this);

		// 游戏下载详情页面，没有下载按钮item
		btn_item_download.setVisibility(View.GONE);
		game_sv.setOnItemClickListener(this);
	}

	private void initData() {
		ViewUtil.titleSizeInit(GameActivity.this,
				getWindow().getDecorView(), 0, gameInfo.getGameName(), true, true);
		// The listener receives the gameInfo object present at this call; a later broadcast
		// reassigns the field but not the listener's reference.
		btn_game_download.setOnClickListener(new DownloadClickListener(
				gameInfo, btn_game_download, gameInfo.getPosition(), 9999,
				GameActivity.this, "GameActivity"));
		changeBtnState();
		tv_introduction_content.setText(gameInfo.getIntroduction());
		App.mImageLoader.get(gameInfo.getGameIcon(),
						ImageLoader.getImageListener(iv_game_icon,
								R.drawable.ic_launcher, R.drawable.game_icon));
		tv_game_name.setText(gameInfo.getGameName());
		tv_size_downloadtime.setText(gameInfo.getSize());
		// The string resource is a format pattern filled with the download count.
		tv_game_content.setText(String.format(getResources().getString(R.string.game_downloader),gameInfo.getDownloadTimes()));
		new AppRequest(this, new AppRequest.AppRequestListener() {
			@Override
			public void appRequestSuccess(Object obj) {
				// The result is cast unchecked to a list; a different type would fail here with
				// ClassCastException.
				gamePictures = (List<AdvertisementInfo>)obj;
				adapter = new PictureAdapter(GameActivity.this);
				adapter.setData(gamePictures);
				game_sv.setAdapter(adapter);
				// The download-state listener is registered only after the picture list succeeds.
				// A broadcast for the shown game replaces gameInfo and relabels the button.
				DownloadBroadcastReceiver.setListener(new DownloadBroadcastReceiver.GameDownloadBroadcastListener() {
					@Override
					public void gameDownloadStateChange(GameInfo info) {
						if (info.getGamePackageName().equals(gameInfo.getGamePackageName())) {
							gameInfo = info;
							changeBtnState();
						}
					}
				});
			}
			
			@Override
			public void appRequestFailed(String errorMsg) {
			}
		}).gamePicListRequest("adPositionId", "gameInfoAd", gameInfo.getId());
		
		new AppRequest(this, new AppRequest.AppRequestListener() {
			
			@Override
			public void appRequestSuccess(Object obj) {
				giftPackInfos = (List<GiftPackInfo>)obj;
				giftPackAdapter = new GiftPackAdapter(GameActivity.this, 0);
				giftPackAdapter.setData(giftPackInfos);
				lv_gift_pack.setAdapter(giftPackAdapter);
				giftPackAdapter.setClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Users user = App.daoManager.getUserDao().findSelected();
						// The adapter tags each clicked view with its row position; it is parsed
						// back to index giftPackInfos.
						int position = Integer.parseInt(v.getTag().toString());
						// Claiming needs a selected user; without one the user is told to log in
						// and LoginActivity opens, with no request sent.
						if (user != null) {
							new AppRequest(GameActivity.this, new AppRequest.AppRequestListener() {
								@Override
								public void appRequestSuccess(Object obj) {
									// The returned PrizeInfo value is shown as the activation
									// code.
									Toast.makeText(GameActivity.this, "激活码：" + ((PrizeInfo) obj).getValue(),
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void appRequestFailed(String errorMsg) {
								}
							}).giftPackReceiveRequest("giftPack", "takeGiftPack", 
									user.getUsername(), giftPackInfos.get(position).getId(), giftPackInfos.get(position).getGiftPackType());
						} else {
							Toast.makeText(GameActivity.this, "请先登录后再执行操作", Toast.LENGTH_SHORT)
									.show();
							 startActivity(new Intent(GameActivity.this,LoginActivity.class));
						}
					}
				});
			}

			@Override
			public void appRequestFailed(String errorMsg) {
			}
		}).gamePackageListRequest("gameInfo",gameInfo.getId());
		new AppRequest(this, new AppRequest.AppRequestListener() {
			
			@Override
			public void appRequestSuccess(Object obj) {
				recommendGameInfos = (List<RecommendGameInfo>)obj;
				likeGameAdapter = new LikeGameAdapter(GameActivity.this, 0);
				likeGameAdapter.setData(recommendGameInfos);
				gv_like_games.setAdapter(likeGameAdapter);
				likeGameAdapter.setClick(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int position = Integer.parseInt(v.getTag().toString());
						// Picking a recommendation swaps gameInfo, resolved as onCreate resolves the
						// opened game, and reruns initData. This sends all three requests again for
						// the new game.
						gameInfo = recommendGameInfos.get(position).getGameInfo();
						gamePackageName = gameInfo.getGamePackageName();
						resolveGameInfo();
						initData();
					}
				});
			}
			
			@Override
			public void appRequestFailed(String errorMsg) {
			}
		}).likeGameListRequest("recommendedType", LauncherActivity.resolution[1] + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			// The dialog gets the name, download URL and icon of the game currently shown, which
			// may be a recommendation picked later.
			mShareTypeDialog = new ShareTypeDialog(
					GameActivity.this, SHARE_GAME,
					gameInfo.getGameName(),gameInfo.getDownloadUrl(), gameInfo.getGameIcon());
			mShareTypeDialog.show();

		default:
			break;
		}
	}

	@Override
	public void onClick(View view, int pos) {

	}

	private void changeBtnState() {
		// States 0 and 8 share one label, 3 and 5 share another, and 4 and 7 a third; any state
		// not listed, such as 1, leaves the previous text unchanged.
		switch (gameInfo.getDownloadState()) {
		case 0:
			btn_game_download.setText("下载");
			break;
		case 2:
			btn_game_download.setText("打开");
			break;
		case 3:
			btn_game_download.setText("继续");
			break;
		case 4:
			btn_game_download.setText("暂停");
			break;
		case 5:
			btn_game_download.setText("继续");
			break;
		case 6:
			btn_game_download.setText("安装");
			break;
		case 7:
			btn_game_download.setText("暂停");
			break;
		case 8:
			btn_game_download.setText("下载");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// giftPackInfos is set only when the gift pack request succeeds, and the tapped item is
		// passed whole as an extra to the details screen.
		startActivity(new Intent(this, PackageDetailsActivity.class).putExtra("giftPackInfo", giftPackInfos.get(position)));
		
	}
	 @Override
	    protected void onDestroy() {
	        // Clears the static dialog and text view so they do not keep this destroyed activity
	        // reachable.
	        if (mShareTypeDialog != null) {
	        	mShareTypeDialog = null;
	        }
	        tv_more = null;
	        super.onDestroy();
	    }
}
