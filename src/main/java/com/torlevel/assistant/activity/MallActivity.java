/*
 * Shows the diamond mall: a grid of prizes fetched from the server, with a header that shows
 * either the selected user's diamond balance and VIP progress or a login prompt. onResume loads
 * the selected user from the local DAO, picks which header panel is visible, then calls initData,
 * so every return to the screen fetches the data again. initData sends the VIP query only when a
 * user name is set, and it always requests the prize list. The prize list's success handler builds
 * the grid adapter and attaches the exchange click handler. A successful exchange calls onResume
 * again to refresh the balance and the list.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.MallAdapter;
import com.torlevel.assistant.model.AccountInfo;
import com.torlevel.assistant.model.MallInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

/**
 * 钻石商城
 * 
 */
public class MallActivity extends BaseActivity implements View.OnClickListener {

	// 标题
	private RelativeLayout rl_normal_title;
	// 钻石
	private TextView tv_diamonds;

	// 有账号时信息
	// 我的奖品
	private Button btn_see;
	// 无账号时信息
	private Button btn_see_nologin;
	private TextView tv_vip_level;
	private TextView tv_vip_level_update;
	private ProgressBar pb_vip_level;
	private TextView tv_diamonds_still_need;
	private Button btn_login;

	private RelativeLayout rl_myprize;
	private RelativeLayout rl_mall_info;

	private GridView gv_mall;
	private List<MallInfo> mallInfos;
	private MallAdapter adapter;
	private AccountInfo accountInfo;

	/**
	 * userName and ticket are set on every onResume. An empty userName is the "no account" marker
	 * that initData and the exchange click test.
	 */
	private Users user;
	private String userName;
	private String ticket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		initView();
	}

	@Override
	protected void onResume() {
		// A null result means no account is selected. The else branch sets userName and ticket to
		// empty strings, so later checks compare strings instead of meeting null.
		user = App.daoManager.getUserDao().findSelected();
		if (user != null) {
			userName = user.getUsername();
			ticket = user.getTicket();
			tv_diamonds.setText(String.format(getResources().getString(R.string.mall_diamonds), user.getPoint()));
			rl_myprize.setVisibility(View.VISIBLE);
			rl_mall_info.setVisibility(View.GONE);
		}
		// 未登陆或未登陆过
		else {
			userName = "";
			ticket = "";
			rl_myprize.setVisibility(View.GONE);
			rl_mall_info.setVisibility(View.VISIBLE);
		}
		// Runs on every resume, so VIP info and prizes are reloaded each time, including after
		// returning from LoginActivity.
		initData();
		super.onResume();
	}

	private void initView() {
		ViewUtil.titleSizeInit(MallActivity.this, getWindow().getDecorView(), 0, "钻石商城", false, false);
		rl_normal_title = (RelativeLayout) findViewById(R.id.rl_normal_title);
		rl_normal_title.setBackgroundResource(R.color.color_pink);
		gv_mall = (GridView) findViewById(R.id.gv_mall);
		tv_diamonds = (TextView) findViewById(R.id.tv_diamonds);
		btn_see = (Button) findViewById(R.id.btn_see);
		btn_see_nologin = (Button) findViewById(R.id.btn_see_nologin);
		tv_vip_level = (TextView) findViewById(R.id.tv_vip_level);
		tv_vip_level_update = (TextView) findViewById(R.id.tv_vip_level_update);
		pb_vip_level = (ProgressBar) findViewById(R.id.pb_vip_level);
		tv_diamonds_still_need = (TextView) findViewById(R.id.tv_diamonds_still_need);
		btn_login = (Button) findViewById(R.id.btn_login);
		rl_myprize = (RelativeLayout) findViewById(R.id.rl_myprize);
		rl_mall_info = (RelativeLayout) findViewById(R.id.rl_mall_info);
		btn_see.setOnClickListener(this);
		btn_see_nologin.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	private void initData() {
		if (!userName.equals("")) {
			new AppRequest(MallActivity.this, new AppRequest.AppRequestListener() {

				@Override
				public void appRequestSuccess(Object obj) {
					accountInfo = (AccountInfo) obj;
					// The point string holds two numbers split by a colon: diamonds still needed,
					// then the total for the level. For example, "30:100" gives needDiamonds 30
					// and allDiamonds 100. Parsing through double and then casting also accepts
					// values such as "30.0".
					String[] info = accountInfo.getPoint().split(":");
					int needDiamonds = (int) Double.parseDouble(info[0]);
					int allDiamonds = (int) Double.parseDouble(info[1]);
					// The returned VIP level is shown as the upgrade target, and one less is shown
					// as the current level; "3" shows 2 and 3.
					tv_vip_level_update.setText(String.format(getResources().getString(R.string.mall_vip_level),
							accountInfo.getVip()));
					tv_vip_level.setText(String.format(getResources().getString(R.string.mall_vip_level),
							Integer.parseInt(accountInfo.getVip()) - 1));
					tv_diamonds_still_need.setText(String.format(getResources()
							.getString(R.string.myprize_diamonds_still_need), needDiamonds));
					pb_vip_level.setMax(allDiamonds);
					// Progress is the diamonds already earned toward the next level. With 30 of
					// 100 still needed, the bar shows 70/100.
					pb_vip_level.setProgress(allDiamonds - needDiamonds);
				}

				@Override
				public void appRequestFailed(String errorMsg) {
				}
			}).vipUpdateRequest("query", "myVIPInfo", user.getUsername(), ticket);
		}
		// Requested whether or not an account is selected; userName may be empty here.
		new AppRequest(MallActivity.this, new AppRequest.AppRequestListener() {

			@Override
			public void appRequestSuccess(Object obj) {
				mallInfos = (List<MallInfo>) obj;
				// A fresh adapter replaces the grid's adapter on every successful response.
				adapter = new MallAdapter(MallActivity.this, 0);
				adapter.setData(mallInfos);
				gv_mall.setAdapter(adapter);
				adapter.setClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// userName is read at click time, so it reflects the latest onResume.
						if (!userName.equals("")) {
							// The clicked view's tag must hold at least three "-"-separated parts.
							// Part 0 goes after the user name, and parts 1 and 2 go after the
							// ticket. The ticket is read again from the DAO instead of from the
							// field.
							new AppRequest(MallActivity.this, new AppRequest.AppRequestListener() {

								@Override
								public void appRequestSuccess(Object obj) {
									Toast.makeText(MallActivity.this, "兑换成功,请去我的奖品中领取兑换物品", Toast.LENGTH_SHORT).show();
									// Calling onResume directly reloads the user's balance, the
									// VIP info and the prize grid after the exchange.
									onResume();
								}

								@Override
								public void appRequestFailed(String errorMsg) {
								}
							}).mallPrizesExchangeRequest("mall", "takeMallInfo", user.getUsername(), v.getTag().toString()
									.split("-")[0], App.daoManager.getUserDao().findSelected().getTicket(), v.getTag().toString()
									.split("-")[1], v.getTag().toString().split("-")[2]);
						} else {
							Toast.makeText(MallActivity.this, "请先登录后再进行兑换", Toast.LENGTH_SHORT).show();
							// After login, returning here runs onResume, which loads the
							// now-selected user.
							startActivity(new Intent(MallActivity.this, LoginActivity.class));
						}
					}
				});
			}

			@Override
			public void appRequestFailed(String errorMsg) {
			}
		}).mallPrizesListRequest("mall", "getPointsMallInfo", userName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				startActivity(new Intent(MallActivity.this, LoginActivity.class));
				break;
			// 我的奖品
			case R.id.btn_see:
			// Both buttons, logged in or not, lead to the same isLogin call for MyPrizeActivity.
			case R.id.btn_see_nologin:
				isLogin(MyPrizeActivity.class, "");
				break;
			default:
				break;
		}
	}
}
