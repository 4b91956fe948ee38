/*
 * Shows a list of transaction records for the selected user and picks one of two record kinds from
 * the integer "type" intent extra. onCreate reads type first because initView chooses the title
 * from it. initData then sends a query, and on success it wraps the returned list in a
 * TrafficAdapter and attaches that to the ListView. initView runs before initData so the ListView
 * is bound before any callback uses it.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.TrafficAdapter;
import com.torlevel.assistant.model.TrafficInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

public class TrafficActivity extends BaseActivity{

	private TrafficAdapter mAdapter;
	private ListView listview;
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic);
		// Defaults to 0 when the extra is absent; only 1 and 2 trigger a request, so any other
		// value leaves the list empty.
		type = getIntent().getIntExtra("type", 0);
		initView();
		initData();
	}
	private void initData(){
		// Type 1 queries "account" records and type 2 queries "points" records; both pass the
		// username, "all" and the user's ticket.
		if(type == 1){
			new AppRequest(this, new AppRequest.AppRequestListener() {
				@Override
				public void appRequestSuccess(Object obj) {
					List<TrafficInfo> trafficInfos = (List<TrafficInfo>) obj;
					mAdapter = new TrafficAdapter(TrafficActivity.this, trafficInfos);
					listview.setAdapter(mAdapter);
				}
				@Override
				public void appRequestFailed(String errorMsg) {
				}
			}).TrafficRequest("query", "account", App.daoManager.getUserDao().findSelected().getUsername(), "all", App.daoManager.getUserDao().findSelected().getTicket());
		}else if(type == 2){
			new AppRequest(this, new AppRequest.AppRequestListener() {
				@Override
				public void appRequestSuccess(Object obj) {
					List<TrafficInfo> trafficInfos = (List<TrafficInfo>) obj;
					mAdapter = new TrafficAdapter(TrafficActivity.this, trafficInfos);
					listview.setAdapter(mAdapter);
				}
				@Override
				public void appRequestFailed(String errorMsg) {
				}
			}).TrafficRequest("query", "points", App.daoManager.getUserDao().findSelected().getUsername(), "all", App.daoManager.getUserDao().findSelected().getTicket());
		}	
	}
	private void initView(){
		// Type 1 gets the first title; every other value, including the default 0, gets the
		// second.
		ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, type == 1? "元宝交易记录":"钻石交易记录", true, false);	
		listview = (ListView) findViewById(R.id.lv_traffic);
	}
	
}
