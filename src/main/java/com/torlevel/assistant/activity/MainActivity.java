/*
 * Hosts five bottom tabs, each one an activity launched inside a TabHost, plus a sliding menu
 * whose header shows the selected user's avatar, nickname and sign-in button. onCreate binds
 * views, starts a version check, resets unfinished download records, builds the tab indicators and
 * adds the tabs, and then asks the server for this month's sign-in dates. setUserInfo redraws the
 * menu header from the user DAO and stored preferences on every resume and after the sign-in
 * query. The back key must be pressed twice within two seconds to end the process.
 */
package com.torlevel.assistant.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.dialog.UpdateDialog;
import com.torlevel.assistant.model.DeviceInfo;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.SignInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.model.Version;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.tools.AssistantPreferences;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.download.ContentValue;
import com.torlevel.assistant.view.CircleImageView;
import com.torlevel.assistant.view.SlidingMenu;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 * 
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener,
		ContentValue {
	/** tab标签的各种实例 */
	public static TabHost main_tabhost;
	/** 滑动 */
	public static SlidingMenu mSlidingMenu;
	/** tab字符串 */
	private String[] mTabTexts;
	/** tab图片的数组 */
	private Drawable[] mTabIcons;

	/** tab 条 */
	private TabWidget tw_tabs;

	/** 底部主要的5个界面 */
	private Class<?>[] mActivitys;
	/**
	 * rl_item_main_tab, textView and intent are scratch fields that updateTab overwrites on each
	 * loop pass.
	 */
	private RelativeLayout rl_item_main_tab;
	/** 切换的时候界面的消失和出现 */
	private View[] mViews = new View[5];
	private Resources resources;
	private Intent intent;
	private TextView textView;
	private AssistantPreferences preferences;
	LayoutInflater inflater;
	private DeviceInfo deviceInfo;

	private CircleImageView primary_avatar;
	private TextView primary_tv_nickname;
	private Button btn_sign;
	public static View view_slideingmenu;
	/**
	 * Opened in initData on the database file download.db.
	 */
	private FinalDB db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences = new AssistantPreferences(MainActivity.this);
		deviceInfo = new DeviceInfo(MainActivity.this);
		initView();
		// initView must run before initData, which uses main_tabhost. initData fills the arrays
		// and views that updateTab reads.
		checkUpdate(false);
		initData();
		updateTab();
		// Its result reaches the screen only through setUserInfo, which onResume also calls, so
		// the header may first draw with the sign flag stored earlier.
		updateState();
	}
	
	/**
	 * Caches today's sign state as the local "sign" flag, and shows it through setUserInfo. Today is taken
	 * as the device-local date in yyyy-MM-dd form and looked up in the month list from the server.
	 * An empty list gives "false"; with no logged-in user nothing is updated.
	 */
	private void updateState() {
		final Users user = App.daoManager.getUserDao().findSelected();
		if (user != null) {
			new AppRequest(MainActivity.this, new AppRequest.AppRequestListener() {
				@Override
				public void appRequestSuccess(Object obj) {
					SignInfo info = (SignInfo) obj;
					// Matching is exact string equality with today's date formatted as yyyy-MM-dd,
					// so the server's entries must use the same zero-padded form.
					List<String> list = info.getTheMonthSignInArray();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date curDate = new Date(System.currentTimeMillis());
					String date = formatter.format(curDate);
					for (int i = 0; i < list.size(); i++) {
						// On the first match the flag is stored as "true" and the method returns;
						// if the loop finishes with no match, "false" is stored.
						if (list.get(i).equals(date)) {
							App.daoManager.getUserDao().updateByUsername(
									user.getUsername(), "sign", "true");
							setUserInfo();
							return;
						}
					}
					App.daoManager.getUserDao().updateByUsername(
							user.getUsername(), "sign", "false");
					setUserInfo();
				}

				@Override
				public void appRequestFailed(String errorMsg) {
				}
			}).QuerySign("takes",
					"myCheckInEveryday", user.getUsername(), user.getTicket());
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.primary_wallet:
			isLogin(MyWalletActivity.class, "MainActivity");
			break;
		case R.id.primary_gifts:
			isLogin(MyPrizeActivity.class, "");
			break;
		case R.id.primary_task:
			isLogin(MyAssignmentActivity.class, "");
			break;
		case R.id.primary_sign:
			isLogin(SignActivity.class, "");
			break;
		case R.id.btn_sign:

			/**
			 * 如果没有登录用户 点击签到 提示用户需要登陆
			 */
			if (App.daoManager.getUserDao().findSelected() == null) {
				Toast.makeText(MainActivity.this, "签到需要登录", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Unlike updateState, this sends the full device-local time down to the second.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String date = formatter.format(curDate);
				final Users u = App.daoManager.getUserDao().findSelected();

				new AppRequest(MainActivity.this, new AppRequest.AppRequestListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void appRequestSuccess(Object obj) {
						Toast.makeText(MainActivity.this, "签到成功",
								Toast.LENGTH_SHORT).show();
						// Stores the flag and relabels the button, but the button stays enabled
						// until setUserInfo runs again on the next resume.
						App.daoManager.getUserDao().updateByUsername(
								u.getUsername(), "sign", "true");
						btn_sign.setText("已签到");
					}

					@Override
					public void appRequestFailed(String errorMsg) {
					}
				}).Sign("takes", "sign_in_everyday",
						u.getUsername(), u.getTicket(), date);
			}
			break;
		case R.id.primary_sscai:
			isLogin(LotteryActivity.class, "MainActivity");
			break;
		case R.id.primary_setting:
			isLogin(UserSettingActivity.class, "");
			break;
		case R.id.primary_check_update:
			checkUpdate(true);
			break;
		case R.id.primary_suggestion:
			isLogin(SuggestionActivity.class, "");
			break;

		default:
			break;
		}
	}

	private void checkUpdate(final boolean show) {
		// show is false at startup, so a current version stays silent; the menu item passes true
		// to add a "latest version" toast.
		new Thread(new Runnable() {

			@Override
			public void run() {
				new AppRequest(MainActivity.this, new AppRequest.AppRequestListener() {

					@Override
					public void appRequestSuccess(Object obj) {
						Version version = (Version) obj;
						int code = Utils.getVersionCode(MainActivity.this);
						// An update is offered only when the server's version code is strictly
						// higher than the installed one; an equal or lower code falls through to
						// the optional toast.
						if (code < version.getVersionCode()) {
							// A forced update is chosen when the flag string ends with "true";
							// cancelling the forced dialog kills the process, so the old version
							// cannot be used. Both dialogs ignore taps outside.
							if (version.getForcedUpdating().endsWith("true")) {
								Toast.makeText(MainActivity.this, "新版本需要强制更新",
										Toast.LENGTH_SHORT).show();
								UpdateDialog dialog = new UpdateDialog(
										MainActivity.this, version, true);
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								});
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							} else {
								Toast.makeText(MainActivity.this, "发现新版本",
										Toast.LENGTH_SHORT).show();
								UpdateDialog dialog = new UpdateDialog(
										MainActivity.this, version, false);
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}
						} else {
							if (show) {
								Toast.makeText(MainActivity.this, "已为最新版本",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void appRequestFailed(String errorMsg) {
					}
				}).version();
			}
		}).start();
	}

	private void setUserInfo() {

		Users user = App.daoManager.getUserDao().findSelected();
		if (user != null) {
			primary_tv_nickname.setText(user.getNickname());
			String image = preferences.getImage();
			// The avatar is stored in preferences as a Base64 string and decoded into a bitmap
			// here; a null or empty string falls back to the launcher icon.
			if (image != null && !image.equals("")) {
				byte[] input = Base64.decode(image, Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(input);
				Bitmap bitmap = BitmapFactory.decodeStream(bais);
				primary_avatar.setImageBitmap(bitmap);
			} else {
				primary_avatar.setImageResource(R.drawable.ic_launcher);
			}

			// Reads the "sign" state that updateState and the sign button write; a signed-in day
			// disables the button.
			if (App.daoManager.getUserDao().queryStateInSign(
					user.getUsername())) {
				btn_sign.setText("已签到");
				btn_sign.setEnabled(false);
			} else {
				btn_sign.setText("签到");
				btn_sign.setEnabled(true);
			}

		} else {
			primary_avatar.setImageResource(R.drawable.ic_launcher);
			primary_tv_nickname.setText("立即登录");
			btn_sign.setText("签到");
			btn_sign.setEnabled(true);
		}
	}

	private void initView() {
		// 滑动
		mSlidingMenu = (SlidingMenu) findViewById(R.id.id_menu);

		main_tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// Setup with the LocalActivityManager must happen before updateTab adds intent-based tabs.
		main_tabhost.setup(getLocalActivityManager());

		tw_tabs = (TabWidget) findViewById(android.R.id.tabs);
		// setting界面
		primary_tv_nickname = (TextView) findViewById(R.id.primary_tv_nickname);
		btn_sign = (Button) findViewById(R.id.btn_sign);
		primary_avatar = (CircleImageView) findViewById(R.id.primary_avatar);
		view_slideingmenu = (View) findViewById(R.id.view_slideingmenu);
		// This overlay view closes the sliding menu when it is tapped.
		view_slideingmenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mSlidingMenu.closeMenu();

			}
		});

		primary_tv_nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (App.daoManager.getUserDao().findSelected() == null) {
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
				}
			}
		});
		primary_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (App.daoManager.getUserDao().findSelected() == null) {
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
				}
			}
		});
	}

	private void initData() {

		inflater = LayoutInflater.from(this);
		/**
		 * 游戏数据库与"我的"中的任务下载数据的同步
		 */
		db = new FinalDB(this, getDatabasePath("download.db").getAbsolutePath());
		List<GameInfo> tasks = db.findItemsByWhereAndWhereValue(null, null,
				GameInfo.class, "downloadtask", null);
		// Every stored task whose downloadState is neither 6 nor 2 is rewritten to 3, matched by
		// gameName.
		for (GameInfo gameInfo : tasks) {
			if (!(gameInfo.getDownloadState() == 6)
					&& !(gameInfo.getDownloadState() == 2)) {
				ContentValues values = new ContentValues();
				values.put("downloadState", 3);
				db.updateValue("downloadtask",
						"gameName=?",
						new String[] { gameInfo.getGameName() }, values);
			}
		}

		// Registered before updateTab adds the tabs, so the setCurrentTab calls there already
		// recolour the labels.
		main_tabhost.setOnTabChangedListener(this);
		main_tabhost.getTabWidget().setStripEnabled(false);
		mTabTexts = new String[] { getString(R.string.main_home),
				getString(R.string.main_category),
				getString(R.string.main_privilege),
				getString(R.string.main_search),
				getString(R.string.main_management) };
		resources = getResources();
		mTabIcons = new Drawable[] {
				resources.getDrawable(R.drawable.slt_main_tab_home),
				resources.getDrawable(R.drawable.slt_main_tab_category),
				resources.getDrawable(R.drawable.slt_main_tab_unicom),
				resources.getDrawable(R.drawable.slt_main_tab_search),
				resources.getDrawable(R.drawable.slt_main_tab_management) };
		mActivitys = new Class<?>[] { HomeActivity.class, MpActivity.class,
				MallActivity.class, AssignmentActivity.class,
				ManagementActivity.class };

		// Five indicator views, index-aligned with mTabTexts, mTabIcons and mActivitys; all four
		// arrays must keep the same order and length.
		for (int i = 0; i < 5; i++) {
			mViews[i] = inflater.inflate(R.layout.item_main_tab, null);
		}
	}

	private void updateTab() {
		for (int j = 0; j < 5; j++) {
			rl_item_main_tab = (RelativeLayout) mViews[j]
					.findViewById(R.id.rl_item_main_tab);
			textView = (TextView) mViews[j].findViewById(R.id.tx_main_tab);
			textView.setText(mTabTexts[j]);
			rl_item_main_tab.setBackground(mTabIcons[j]);

			intent = new Intent(this, mActivitys[j]);
			// The tab tag is the index as a string, and onTabChanged parses it back with
			// Integer.parseInt, so tags must stay numeric, 0 to 4.
			TabHost.TabSpec spec = main_tabhost.newTabSpec("" + j);

			spec.setIndicator(mViews[j]);// 设置选项卡的标签视图
			spec.setContent(intent);// 设置选项卡的内容
			main_tabhost.addTab(spec);
		}
		// The final setCurrentTab(0) leaves the first tab selected and, through onTabChanged, its
		// label white.
		main_tabhost.setCurrentTab(4);
		main_tabhost.setCurrentTab(0);
		// Tab bar height is 8% of LauncherActivity.resolution[1], truncated to an int; for example
		// 1920 × 0.08 = 153.6 becomes 153.
		tw_tabs.getLayoutParams().height = (int) (LauncherActivity.resolution[1] * 0.08);
	}

	@Override
	public void onTabChanged(String tabId) {
		// tabId is the index tag from updateTab; the matching label turns white and the other four
		// take tabwidget_text_bg.
		int id = Integer.parseInt(tabId);
		for (int i = 0; i < 5; i++) {
			if (id == i) {
				((TextView) mViews[i].findViewById(R.id.tx_main_tab))
						.setTextColor(getResources().getColor(
								android.R.color.white));
			} else {
				((TextView) mViews[i].findViewById(R.id.tx_main_tab))
						.setTextColor(getResources().getColor(
								R.color.tabwidget_text_bg));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUserInfo();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every back-key event; only the first ACTION_DOWN, with repeat count 0, counts
		// as a press, so holding the key does not count twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (event.getRepeatCount() == 0) {
					exitByClick();
				}
				break;
			default:
				return true;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Static, so the armed state is shared across instances; a Timer thread clears it after 2000
	 * ms.
	 */
	private static Boolean isExit = false;

	private void exitByClick() {
		// Example: a press at 0 s arms the flag and shows a toast; a second press at 1.5 s
		// finishes and calls System.exit(0); a press at 2.5 s comes after the reset and only
		// re-arms.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			Timer exitTimer = new Timer();
			exitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

}
