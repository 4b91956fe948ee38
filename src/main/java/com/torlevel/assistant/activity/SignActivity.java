/*
 * Daily sign-in screen that shows a calendar, three lottery gift slots and the user's prize
 * history, all loaded from the server for the user chosen by App.daoManager's user dao. onCreate
 * binds the views, and onResume runs a full sign-state query each time the screen comes back,
 * which fills the calendar and gift slots and then chains the prize list request. Signing today or
 * re-signing a past day posts the user's username and ticket, marks the calendar cell itself and
 * then runs a partial query that only refreshes the month and day-count texts. Gift buttons draw
 * from the slot's lottery id, and tv_myprize opens MyPrizeActivity.
 */
package com.torlevel.assistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.dialog.SignPayDialog;
import com.torlevel.assistant.model.LotteryInfoArray;
import com.torlevel.assistant.model.MyPrize;
import com.torlevel.assistant.model.SignInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;
import com.torlevel.assistant.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SignActivity extends BaseActivity {
	/**
	 * Holds one row per prize and is rebuilt on every full refresh.
	 */
	private LinearLayout layout;
	private TextView tv_num1, tv_num2, tv_num3, tv_name1, tv_name2, tv_name3;
	private CalendarView calendar;
	private Button btn1, btn2, btn3;
	private Users user;
	private TextView tv_month;
	private TextView tv_signDay;
	/**
	 * The three gift slots from the latest full refresh; null until the first one succeeds, which
	 * doClick checks.
	 */
	private List<LotteryInfoArray> lotteryInfo_List;
	private ImageView iv_view1, iv_view2, iv_view3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so sign state and prizes are fetched again after returning from
		// another screen.
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initData() {
		// true asks for the full refresh: calendar, gifts and the prize list.
		querySignState(true);
		/** 日历 **/
		calendar.setOnCalendarClickListener(new CalendarView.OnCalendarClickListener() {
			/**
			 * 点击补签
			 * 
			 * @param date
			 *            日期
			 * */
			@Override
			public void onCalendarClick_replenish(final String date) {
				// A re-sign only goes out after the user confirms in SignPayDialog; the calendar's
				// date string is passed through unchanged.
				new SignPayDialog(SignActivity.this, new SignPayDialog.CommitListener() {

					@Override
					public void Commit() {
						reSign(date);
					}
				}).show();
			}

			/**
			 * 点击签到
			 * */
			@Override
			public void onCalendarClick_plenish() {
				sign();
			}
		});
	}

	private void setMyPrizeInfo() {

		user = App.daoManager.getUserDao().findSelected();
		// Old rows are removed first so repeated resumes do not stack duplicate prize rows.
		layout.removeAllViews();
		AppRequest request = new AppRequest(this, new AppRequest.AppRequestListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void appRequestSuccess(Object obj) {
				List<MyPrize> myPrizes = (List<MyPrize>) obj;
				// Each prize becomes a row of three equal-weight columns: user name, prize name
				// and log time.
				for (int i = 0; i < myPrizes.size(); i++) {
					LinearLayout ll = new LinearLayout(SignActivity.this);
					ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					ll.setLayoutParams(vl);

					LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					vlp.weight = 1;
					LinearLayout.LayoutParams vlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					vlp2.weight = 1;
					LinearLayout.LayoutParams vlp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					vlp3.weight = 1;

					TextView tv1 = new TextView(SignActivity.this);
					TextView tv2 = new TextView(SignActivity.this);
					TextView tv3 = new TextView(SignActivity.this);

					tv1.setLayoutParams(vlp);
					tv2.setLayoutParams(vlp2);
					tv3.setLayoutParams(vlp3);

					tv1.setText(myPrizes.get(i).getUsername());
					tv2.setText(myPrizes.get(i).getName());
					// Keeps the first ten characters of the log time, so the string must be at
					// least ten long.
					tv3.setText(myPrizes.get(i).getLogTime().substring(0, 10));

					tv1.setTextColor(getResources().getColor(R.color.text_color_gray_light));
					tv2.setTextColor(getResources().getColor(R.color.text_color_gray_light));
					tv3.setTextColor(getResources().getColor(R.color.text_color_gray_light));

					ll.addView(tv1);
					ll.addView(tv2);
					ll.addView(tv3);

					layout.addView(ll);

				}
			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}
		});
		// Both the ticket and the username come from the user looked up when this method starts.
		request.myPrizeListRequest("drawOflottery", "mySignInDrawLog", user.getUsername(), user.getTicket());
	}

	private void querySignState(final Boolean isSetCalendar) {
		user = App.daoManager.getUserDao().findSelected();
		AppRequest appRequest = new AppRequest(SignActivity.this, new AppRequest.AppRequestListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void appRequestSuccess(Object obj) {
				SignInfo signInfo = (SignInfo) obj;
				String continueSignInDays = signInfo.getContinueSignInDays();
				String signInDays = signInfo.getSignInDays();
				// Partial refresh after a sign or re-sign: only the month title and the total and
				// streak counts change, and the calendar keeps the cell marked locally.
				if (!isSetCalendar) {
					tv_month.setText(calendar.getCalendarMonth() + "月 连续签到抽大奖");
					tv_signDay.setText("已签到" + signInDays + "天 连续签到" + continueSignInDays + "天");
					return;
				}
				List<String> monthSignList = signInfo.getTheMonthSignInArray();
				// Order matters: the calendar is filled, then the gift slots are set (which also
				// stores lotteryInfo_List for doClick), and only then is the prize list requested.
				setCalendar(monthSignList);
				lotteryInfo_List = signInfo.getLotteryInfoArray();
				setSignInGift(lotteryInfo_List, continueSignInDays, signInDays);
				setMyPrizeInfo();
			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}

		});
		appRequest.QuerySign("takes", "myCheckInEveryday", user.getUsername(), user.getTicket());
	}

	protected void setCalendar(List<String> monthSignList) {
		calendar.setCalendarDaysBgSign(monthSignList, 1);

	}

	/**
	 * Needs at least three entries; slot n shows list entry n-1, with participant count from
	 * getStatus and the button labelled with the prize name.
	 */
	protected void setSignInGift(List<LotteryInfoArray> list, String continueSignInDays, String signInDays) {
		tv_name1.setText(list.get(0).getName());
		tv_name2.setText(list.get(1).getName());
		tv_name3.setText(list.get(2).getName());
		tv_month.setText(calendar.getCalendarMonth() + "月 连续签到抽大奖");
		tv_signDay.setText("已签到" + signInDays + "天 连续签到" + continueSignInDays + "天");
		tv_num1.setText(list.get(0).getStatus() + "人参与");
		tv_num2.setText(list.get(1).getStatus() + "人参与");
		tv_num3.setText(list.get(2).getStatus() + "人参与");

		btn1.setText(list.get(0).getPrizeInfo().getName());
		btn2.setText(list.get(1).getPrizeInfo().getName());
		btn3.setText(list.get(2).getPrizeInfo().getName());

		// Volley's image listener shows ic_launcher while loading and game_icon if the load fails.
		App.mImageLoader.get(list.get(0).getIcon(),
				ImageLoader.getImageListener(iv_view1, R.drawable.ic_launcher, R.drawable.game_icon));
		App.mImageLoader.get(list.get(1).getIcon(),
				ImageLoader.getImageListener(iv_view2, R.drawable.ic_launcher, R.drawable.game_icon));
		App.mImageLoader.get(list.get(2).getIcon(),
				ImageLoader.getImageListener(iv_view3, R.drawable.ic_launcher, R.drawable.game_icon));

	}

	private void initView() {
		// 改变头部显示。
		ViewUtil.titleSizeInit(SignActivity.this, getWindow().getDecorView(), 0, "天天签到抽大奖", true, false);
		// 集成广告控件进入所有界面
		ViewUtil.AdGalleryView(SignActivity.this, getWindow().getDecorView(), "otherActivity");

		layout = (LinearLayout) findViewById(R.id.ll_prize);

		calendar = (CalendarView) findViewById(R.id.calendar);

		tv_name1 = (TextView) findViewById(R.id.tv_sign_gift_name1);
		tv_name2 = (TextView) findViewById(R.id.tv_sign_gift_name2);
		tv_name3 = (TextView) findViewById(R.id.tv_sign_gift_name3);

		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_signDay = (TextView) findViewById(R.id.tv_signDay);

		tv_num1 = (TextView) findViewById(R.id.tv_sign_gift_num1);
		tv_num2 = (TextView) findViewById(R.id.tv_sign_gift_num2);
		tv_num3 = (TextView) findViewById(R.id.tv_sign_gift_num3);

		btn1 = (Button) findViewById(R.id.btn_sign_gift1);
		btn2 = (Button) findViewById(R.id.btn_sign_gift2);
		btn3 = (Button) findViewById(R.id.btn_sign_gift3);

		iv_view1 = (ImageView) findViewById(R.id.iv_sign_gift1);
		iv_view2 = (ImageView) findViewById(R.id.iv_sign_gift2);
		iv_view3 = (ImageView) findViewById(R.id.iv_sign_gift3);

	}

	/** 签到 **/
	public void sign() {

		// The full timestamp of this moment is what the server receives as the sign time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		final String date = formatter.format(curDate);
		final Users user = App.daoManager.getUserDao().findSelected();

		AppRequest request = new AppRequest(SignActivity.this, new AppRequest.AppRequestListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void appRequestSuccess(Object obj) {
				Toast.makeText(SignActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				// The same instant reformatted as date only, so the marked cell is the day that
				// was sent.
				calendar.setCalendarDay(new SimpleDateFormat("yyyy-MM-dd").format(curDate), 1);
				// 把数据库的是否签到改为True,并刷新签到信息
				App.daoManager.getUserDao().updateByUsername(user.getUsername(), "sign", "true");
				// The counts are refreshed without reloading the calendar or the gift slots.
				querySignState(false);
			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}
		});
		request.Sign("takes", "sign_in_everyday", user.getUsername(), user.getTicket(), date);

	}

	public void reSign(final String sign_date) {
		// 补签时间固定为所选日期的中午
		final String date = sign_date + " 12:00:00";
		Users user = App.daoManager.getUserDao().findSelected();

		AppRequest request = new AppRequest(SignActivity.this, new AppRequest.AppRequestListener() {

			@Override
			public void appRequestSuccess(Object obj) {
				Toast.makeText(SignActivity.this, "补签成功", Toast.LENGTH_SHORT).show();
				// The picked cell is marked with the date string exactly as the calendar gave it.
				calendar.setCalendarDay(sign_date, 1);
				querySignState(false);

			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}
		});
		request.reSign("takes", "sign_in_is_replenish", user.getUsername(), user.getTicket(), date);

	}

	/**
	 * 按钮操作
	 */
	public void doClick(View v) {
		// lotteryInfo_List is set only by a full sign-state refresh; before that succeeds the gift
		// buttons do nothing.
		if (lotteryInfo_List == null && v.getId() != R.id.tv_myprize) {
			return;
		}
		// Each gift button draws from its own slot's lottery id, button 1 using index 0.
		switch (v.getId()) {
		// 抽奖。
		case R.id.btn_sign_gift1:
			drawOfLottery(lotteryInfo_List.get(0).getId());
			break;
		case R.id.btn_sign_gift2:
			drawOfLottery(lotteryInfo_List.get(1).getId());
			break;
		case R.id.btn_sign_gift3:
			drawOfLottery(lotteryInfo_List.get(2).getId());
			break;

		case R.id.tv_myprize:
			startActivity(new Intent(this, MyPrizeActivity.class));
			// Finishing means Back from the prize screen does not return here.
			finish();
			break;
		}

	}

	/**
	 * 抽奖
	 * 
	 * @param lotteryId
	 *            id
	 */
	private void drawOfLottery(String lotteryId) {
		Users user = App.daoManager.getUserDao().findSelected();

		AppRequest request = new AppRequest(this, new AppRequest.AppRequestListener() {

			@Override
			public void appRequestSuccess(Object obj) {
				Toast.makeText(SignActivity.this, "抽奖成功，请到我的奖品中领取。", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}
		});
		// The ticket is taken from a second selected-user lookup, and the username from the first.
		request.drawOfLottery("drawOflottery", "randomDraw", user.getUsername(),
				App.daoManager.getUserDao().findSelected().getTicket(), lotteryId);
	}

}
