/*
 * Shows one gift pack passed in by the caller, lets the signed-in user claim it and copy the
 * returned code, and lists recommended games below it. onCreate runs initView before initData
 * because initData writes into the views that initView looks up. initData reads the pack, fills
 * the text and icon, and starts an async request whose result builds the game grid. Claiming is a
 * second async request started from onClick, and it relies on giftPackInfo having been set by
 * initData.
 */
package com.torlevel.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.LikeGameAdapter;
import com.torlevel.assistant.model.GiftPackInfo;
import com.torlevel.assistant.model.PrizeInfo;
import com.torlevel.assistant.model.RecommendGameInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.network.AppRequest.AppRequestListener;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

public class PackageDetailsActivity extends BaseActivity implements View.OnClickListener{

	private GridView gv_package_like_games;
	/**
	 * Filled by the recommendation callback; grid clicks index into it, so it must stay the same
	 * list that was handed to the adapter.
	 */
	private List<RecommendGameInfo> recommendGameInfos;
	private ImageView iv_package;
	private Button btn_gift_pack;
	private Button btn_copy;
	private TextView tv_package_name;
	private TextView tv_package_content;
	private TextView tv_package_info;
	private LinearLayout ll_activation_code;
	private TextView tv_activation_code;
	private PrizeInfo prizeInfo;
	private LikeGameAdapter adapter;
	private GiftPackInfo giftPackInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_details);
		initView();
		initData();
	}

	
	private void initView() {
		ViewUtil.titleSizeInit(PackageDetailsActivity.this, getWindow()
				.getDecorView(), 0, "礼包详情", true, false);
		gv_package_like_games = (GridView) findViewById(R.id.gv_package_like_games);
		iv_package = (ImageView) findViewById(R.id.iv_package);
		btn_gift_pack = (Button) findViewById(R.id.btn_gift_pack);
		tv_package_name = (TextView) findViewById(R.id.tv_package_name);
		tv_package_content = (TextView) findViewById(R.id.tv_package_content);
		tv_package_info = (TextView) findViewById(R.id.tv_package_info);
		ll_activation_code = (LinearLayout) findViewById(R.id.ll_activation_code);
		tv_activation_code = (TextView) findViewById(R.id.tv_activation_code);
		btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(this);
	}

	
	private void initData() {
		// The caller must put a GiftPackInfo under the "giftPackInfo" extra, because every
		// following line dereferences it.
		giftPackInfo = (GiftPackInfo) getIntent().getSerializableExtra("giftPackInfo");
		// Volley shows ic_launcher while the icon loads and game_icon if loading fails.
		App.mImageLoader.get(giftPackInfo.getIcon(),
				ImageLoader.getImageListener(iv_package,
						R.drawable.ic_launcher, R.drawable.game_icon));

		tv_package_name.setText(giftPackInfo.getName());
		tv_package_content.setText(giftPackInfo.getIntroduction());
		// The format string must take five arguments in this order: introduction, two fixed "无要求"
		// values, "100", and the finish date. The date keeps only the text before the first space,
		// so "A B" yields "A"; with no space the whole string is kept.
		tv_package_info.setText(String.format(
				getResources().getString(R.string.packagedetails_package_info),
				giftPackInfo.getIntroduction(), "无要求", "无要求","100",
				giftPackInfo.getFinishTime().split(" ")[0]));
		// The claim button is wired here rather than in initView, so it cannot fire before
		// giftPackInfo is set.
		btn_gift_pack.setOnClickListener(this);

		// The second argument is resolution[1] as text; a failed request sets no adapter, so the
		// grid stays empty.
		new AppRequest(this, new AppRequestListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void appRequestSuccess(Object obj) {
				recommendGameInfos = (List<RecommendGameInfo>) obj;

				adapter = new LikeGameAdapter(
						PackageDetailsActivity.this, 0);
				adapter.setData(recommendGameInfos);
				gv_package_like_games.setAdapter(adapter);
				adapter.setClick(new OnClickListener() {
					// Expects each item view's tag to hold its index in recommendGameInfos as
					// text, so a tag "3" opens the fourth game; a non-numeric tag makes parseInt
					// throw.
					@Override
					public void onClick(View v) {
						// A recommended game opens its page; the pack is claimed with btn_gift_pack.
						int position = Integer.parseInt(v.getTag().toString());
						startActivity(new Intent(PackageDetailsActivity.this, GameActivity.class).putExtra("gamePackageName",
								recommendGameInfos.get(position).getGameInfo().getGamePackageName()));
					}
				});
			}

			@Override
			public void appRequestFailed(String errorMsg) {

			}
		}).likeGameListRequest("recommendedType",
				LauncherActivity.resolution[1] + "");
		

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gift_pack:
			// A selected user in the local DAO counts as signed in; without one no claim is sent,
			// a toast is shown and the login screen opens.
			Users user = App.daoManager.getUserDao().findSelected();
			if(user!=null){
				new AppRequest(PackageDetailsActivity.this, new AppRequestListener() {
					
					
					@Override
					public void appRequestSuccess(Object obj) {
						
						// The returned value becomes the activation code and its row is made
						// visible; a failed claim changes nothing on screen.
						prizeInfo = (PrizeInfo) obj;
						tv_activation_code.setText(prizeInfo.getValue());
						ll_activation_code.setVisibility(View.VISIBLE);
					}
					@Override
					public void appRequestFailed(String errorMsg) {
						
					}
				}).giftPackReceiveRequest("giftPack", "takeGiftPack", user.getUsername(), giftPackInfo.getId(), giftPackInfo.getGiftPackType());
			}else{
				Toast.makeText(PackageDetailsActivity.this, "请先登录后再执行操作", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(PackageDetailsActivity.this, LoginActivity.class));
			}
			break;
		case R.id.btn_copy:
			// Uses the android.text ClipboardManager, which holds plain text; the toast confirms
			// that something was copied.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(tv_activation_code.getText().toString());
			if (!clipboard.getText().equals("") && clipboard.getText() != null) {
				Toast.makeText(
						PackageDetailsActivity.this,
						getResources().getString(R.string.social_share_content),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
