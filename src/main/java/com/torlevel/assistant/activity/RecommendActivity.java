/*
 * Lists the signed-in user's invite reward records. initView looks up the list before initData
 * sends the request, since the success callback sets the adapter on that list.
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

public class RecommendActivity extends BaseActivity {

	private RecommendAdapter mAdapter;
	private ListView listview;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		 initView();
		 initData();
	}

	private void initData() {
		
		Users user = App.daoManager.getUserDao().findSelected();
		// With no selected user nothing is requested and the list stays empty; otherwise username
		// and ticket go with the request.
		if(user!=null){
			
			new AppRequest(RecommendActivity.this, new AppRequestListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void appRequestSuccess(Object obj) {
					List<TradeRecordLogArray> array = (List<TradeRecordLogArray>) obj;
					// RecommendInfoActivity builds the same adapter with 2 for its detail records;
					// this summary list passes 1.
					mAdapter = new RecommendAdapter(RecommendActivity.this,array,1);
					listview.setAdapter(mAdapter);
				}
				@Override
				public void appRequestFailed(String errorMsg) {
					
				}
			}).InviteRewardList("recommend", "inviteRewardList", user.getUsername(), user.getTicket());
		}
	}

	private void initView() {
		ViewUtil.titleSizeInit(RecommendActivity.this, getWindow().getDecorView(), 0, "推广记录",
				true, false);
		listview = (ListView) findViewById(R.id.lv_traffic);
		
	}

	
		
}
