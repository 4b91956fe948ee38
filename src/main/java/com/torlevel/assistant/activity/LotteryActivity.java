/*
 * Shows the current hourly lottery issue for the selected user, lets them choose a ticket count
 * and place a bet, and runs a repeating countdown. onCreate reads the "type" extra, binds views
 * and asks Utils.getBJTime for a seconds value, from which countDown builds a timer that restarts
 * itself with a full 3600 seconds each time it ends. onResume re-fetches the current issue and the
 * next two issues through AppRequest every time the screen comes back, filling info, which buy
 * needs before it can send anything. When opened with type "AssignmentActivity", each successful
 * issue load also opens the share dialog.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.dialog.ShareTypeDialog;
import com.torlevel.assistant.model.LotteryInfo;
import com.torlevel.assistant.model.LotteryList;
import com.torlevel.assistant.model.PrizeInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

/**
 * 时时彩
 * 
 */
public class LotteryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Ticket count for the next bet; the minus button clamps it at 0, the plus button has no upper
	 * bound, and a count of 0 is refused with a toast instead of being sent.
	 */
	private int buy_num = 1; // 购买张数
	/**
	 * Static, so it is shared by every instance; onDestroy dismisses it and sets it back to null
	 * so it does not keep this activity reachable.
	 */
	public static ShareTypeDialog mShareTypeDialog;
	/**
	 * Passed as the type argument whenever showShareTypeDialog builds a ShareTypeDialog.
	 */
	private int SHARE_LOTTERY = 2;
	/**
	 * Always the most recent timer: each countDown call, including the restart from onFinish,
	 * replaces it, so onDestroy cancels the one that is running.
	 */
	private CountDownTimer countDownTimer;

	private String type;

	private TextView tv_ll;
	private TextView tv_ll_num;
	private TextView tv_Issue;
	private TextView tv_state;
	private TextView tv_home_time;
	private TextView tv_join_num;
	private TextView tv_join_info;
	private TextView tv_price;
	private TextView tv_your_info;
	private TextView tv_buy_num;
	private TextView tv_next1;
	private TextView tv_next2;
	private ImageView iv_share;

	/**
	 * Filled by the getLotteryInfo response and null until it arrives; buy takes the issue id from
	 * it.
	 */
	private LotteryInfo info;
	private LotteryInfo lotteryInfo;
	private PrizeInfo prizeInfo;
	private Users user;
	/** Set in onDestroy, so a late time lookup starts no countdown. */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);

		// Caller tag; initData opens the share dialog after each successful load when it equals
		// "AssignmentActivity".
		type = getIntent().getStringExtra("type");

		initView();

		// Started once per creation, not on resume, so returning to the screen keeps the running
		// countdown.
		initTimeData();
	}

	private void initTimeData() {
		Utils.getBJTime(new Utils.GetBJTimeListener() {

			@Override
			public void getSuccess(int seconds) {
				// The time lookup can finish after onDestroy; starting a timer then would leave
				// one running that nothing cancels. Example: seconds = 1200 gives countDown(2400),
				// shown as 40:00.
				if (!destroyed) {
					countDown(60 * 60 - seconds);
				}
			}

			@Override
			public void getFailed() {

			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the join counts and the "bought" total refresh after the user
		// returns from another screen.
		initData();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.ll_rule:
			startActivity(new Intent(LotteryActivity.this,
					LotteryRuleActivity.class));
			break;
		case R.id.ll_allssc:
			startActivity(new Intent(LotteryActivity.this,
					RecordOfLottertActivity.class));
			break;
		case R.id.ll_myssc:
			startActivity(new Intent(LotteryActivity.this, MySSCActivity.class));
			break;
		case R.id.btn_subtract:
			// Decrement, then clamp: pressing minus at 0 leaves 0.
			buy_num--;
			if (buy_num < 0)
				buy_num = 0;
			tv_buy_num.setText(buy_num + "");
			break;
		case R.id.btn_add:
			buy_num++;
			tv_buy_num.setText(buy_num + "");
			break;
		case R.id.btn_buy:
			// Read on each click so the bet goes out with the user who is selected right now.
			Users u = App.daoManager.getUserDao().findSelected();
			if (buy_num == 0) {
				Toast.makeText(LotteryActivity.this, "投注数不能为0", Toast.LENGTH_SHORT)
						.show();
			} else if (info != null) {
				buy(u);
			}
			break;

		default:
			break;
		}
	}

	private void buy(final Users u) {
		
		// Sends action "bet" to "hoursOfLottery" with the issue id and the count as a string;
		// success only shows a toast and failure is silent, so the counts on screen stay stale
		// until the next onResume.
		new AppRequest(LotteryActivity.this,
				new AppRequest.AppRequestListener() {

					@Override
					public void appRequestSuccess(Object obj) {
						Toast.makeText(LotteryActivity.this, "投注成功",
								Toast.LENGTH_SHORT).show();					
					}

					@Override
					public void appRequestFailed(String errorMsg) {

					}
				}).Bet_Lottery("hoursOfLottery", "bet",
				u.getUsername(), u.getTicket(), info.getId(), Integer.toString(buy_num));
	}

	private void initView() {
		ViewUtil.titleSizeInit(LotteryActivity.this, getWindow().getDecorView(), 0, "时时彩",
				true, true);

		ViewUtil.AdGalleryView(LotteryActivity.this, getWindow().getDecorView(),
				"otherActivity");
		tv_home_time = (TextView) findViewById(R.id.tv_home_time);
		tv_ll_num = (TextView) findViewById(R.id.tv_ll_num);
		tv_join_num = (TextView) findViewById(R.id.tv_join_num);
		tv_join_info = (TextView) findViewById(R.id.tv_join_info);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_buy_num = (TextView) findViewById(R.id.tv_buy_num);
		tv_your_info = (TextView) findViewById(R.id.tv_your_info);
		tv_Issue = (TextView) findViewById(R.id.tv_Issue);

		tv_ll = (TextView) findViewById(R.id.tv_ll);
		tv_state = (TextView) findViewById(R.id.tv_state);

		tv_next1 = (TextView) findViewById(R.id.tv_next1_ssc);
		tv_next2 = (TextView) findViewById(R.id.tv_next2_ssc);
		iv_share = (ImageView) findViewById(R.id.iv_share);

		iv_share.setOnClickListener(this);

	}

	private void initData() {
		// The two requests below are independent, and their responses may arrive in either order.
		user = App.daoManager.getUserDao().findSelected();
		new AppRequest(LotteryActivity.this, new AppRequest.AppRequestListener() {

			@Override
			public void appRequestSuccess(Object obj) {
				info = (LotteryInfo) obj;
				setLotteryInfoView(info);
				
				// Because initData runs on every resume, the dialog reopens after each successful
				// load while type matches.
				if (type.equals("AssignmentActivity")) {
					showShareTypeDialog();
				}
			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}
		}).LotteryInfo("hoursOfLottery", "getLotteryInfo",
				user.getUsername(), user.getTicket());

		new AppRequest(LotteryActivity.this, new AppRequest.AppRequestListener() {

			@Override
			public void appRequestSuccess(Object obj) {
				List<LotteryInfo> infos = (List<LotteryInfo>) obj;
				setNextLotteryInfoView(infos);
			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}
		}).LotteryList("hoursOfLottery", "getTheNextIssueLotteryInfo",
				user.getUsername(), user.getTicket());

	}

	/**
	 * Reads entries 0 and 1 of the list, so it needs at least two; each line shows that entry's
	 * issue number and prize value.
	 */
	protected void setNextLotteryInfoView(List<LotteryInfo> infos) {
		tv_next1.setText("[第" + infos.get(0).getTheIssue() + "期] "
				+ infos.get(0).getPrizeInfo().getValue() + "M流量包");
		tv_next2.setText("[第" + infos.get(1).getTheIssue() + "期] "
				+ infos.get(1).getPrizeInfo().getValue() + "M流量包");

	}

	/**
	 * Example: a prize value of 50 is shown as "50M" followed by the prize name in tv_ll, and
	 * "50M流量包" in tv_ll_num.
	 */
	private void setLotteryInfoView(LotteryInfo info) {
		tv_price.setText("奖券价格:" + info.getPrice());
		tv_ll.setText(info.getPrizeInfo().getValue() + "M"
				+ info.getPrizeInfo().getName());
		tv_Issue.setText("[第"+info.getTheIssue()+"期]");
		tv_ll_num.setText(info.getPrizeInfo().getValue() + "M流量包");
		tv_join_info.setText("当前参与次数:" + info.getTheIssueBetNumber()
				+ "  预计中奖人数:" + info.getTheIssueDrawNum());
		tv_your_info.setText("我已购买" + info.getTheIssueMyBetNumber() + "张");
	}

	protected void setView(LotteryList list) {
		tv_Issue.setText(lotteryInfo.getTheIssue());
		tv_price.setText(lotteryInfo.getPrice());
		tv_ll.setText(prizeInfo.getName());
	}

	/**
	 * 倒计时
	 */
	private void countDown(int second) {
		// second is in seconds and is multiplied to milliseconds in int arithmetic; 3600 gives
		// 3,600,000. It ticks once every 1000 ms.
		countDownTimer = new CountDownTimer(second * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Splits the remaining time into minutes and seconds. Example: 125,000 ms gives
				// 125000/60000 = 2 and (125000%60000)/1000 = 5, both passed through
				// Utils.timeFormat into R.string.time and rendered as HTML.
				tv_home_time
						.setText(Html.fromHtml(String.format(
								getResources().getString(R.string.time),
								Utils.timeFormat(millisUntilFinished / (60 * 1000)),
								Utils.timeFormat((millisUntilFinished % (60 * 1000)) / 1000))));
			}

			@Override
			public void onFinish() {
				// Starts a fresh 3600-second cycle and replaces countDownTimer, so the cycles
				// repeat until onDestroy cancels the current one.
				countDown(60 * 60);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Set before cancelling, so a time lookup that finishes later skips countDown.
		destroyed = true;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mShareTypeDialog != null) {
			mShareTypeDialog.dismiss();
			mShareTypeDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			// Tapping the share icon opens the same dialog that a load opens when type is
			// "AssignmentActivity".
			showShareTypeDialog();
			break;

		default:
			break;
		}

	}

	private void showShareTypeDialog() {
		// The three text arguments are passed as empty strings.
		mShareTypeDialog = new ShareTypeDialog(LotteryActivity.this,
				SHARE_LOTTERY, "", "", "");
		mShareTypeDialog.show();
	}

}
