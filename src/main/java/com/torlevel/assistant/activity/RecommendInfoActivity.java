/*
 * Shows the detail records of one invite reward entry, chosen by the "data" string extra. onCreate
 * reads the extra before initData, because the request sends it as its last argument. initView
 * runs before initData so the callback has a list to fill.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.RecommendAdapter;
import com.torlevel.assistant.model.TradeRecordLogArray;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.network.AppRequest.AppRequestListener;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

public class RecommendInfoActivity extends BaseActivity {

	private ListView listview;
	private RecommendAdapter mAdapter;
	
	private String data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_info);
		 // Null if the caller put no "data" extra; the value is passed on to the request
		 // unchanged.
		 data = getIntent().getStringExtra("data");
		 initView();
		 initData();
	}


	private void initData() {
		Users user = App.daoManager.getUserDao().findSelected();
		// Needs a selected user for username and ticket; otherwise no request is made and the list
		// stays empty.
		if(user!=null){
			new AppRequest(RecommendInfoActivity.this, new AppRequestListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void appRequestSuccess(Object obj) {
					List<TradeRecordLogArray> mList = (List<TradeRecordLogArray>) obj;
					// Mode 2 on the same lv_traffic list, where the summary screen uses mode 1.
					mAdapter = new RecommendAdapter(RecommendInfoActivity.this, mList, 2);
					listview.setAdapter(mAdapter);
				}
				
				@Override
				public void appRequestFailed(String errorMsg) {
					
				}
			}).inviteRewardDetail("recommend", "inviteRewardDetail", user.getUsername(),user.getTicket(), data);
		}
	}




	private void initView() {
		ViewUtil.titleSizeInit(RecommendInfoActivity.this, getWindow().getDecorView(), 0, "推广记录详情",
				true, false);
		listview = (ListView) findViewById(R.id.lv_traffic);
		
		
	}
}
