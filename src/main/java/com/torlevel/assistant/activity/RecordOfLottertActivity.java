/*
 * Fetches the draw log and shows each LotteryRecord in a list. setListView is called from onCreate
 * and again from the success callback. It binds only when lotteryRecords is non-null, so whichever
 * call comes after the data has arrived builds the adapter.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.RecordOfLotteryAdapter;
import com.torlevel.assistant.model.LotteryRecord;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.network.AppRequest.AppRequestListener;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

public class RecordOfLottertActivity extends BaseActivity {
	private ListView listView;
	private List<LotteryRecord> lotteryRecords;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_of_lottert);
		initView();
		initData();
		// Normally does nothing here, because the async request has not answered yet.
		setListView();
	}

	private void setListView() {
		// Skips the first call, made before any data exists; a failed request leaves the list
		// empty.
		if(lotteryRecords!=null){
			RecordOfLotteryAdapter adapter = new RecordOfLotteryAdapter(lotteryRecords,RecordOfLottertActivity.this);
			listView.setAdapter(adapter);
		}
	}

	private void initView() {
		ViewUtil.titleSizeInit(RecordOfLottertActivity.this, getWindow()
				.getDecorView(), 0, "开奖记录", true, false);
		listView = (ListView) findViewById(R.id.lv_list);
	}

	private void initData(){
		new AppRequest(RecordOfLottertActivity.this, new AppRequestListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void appRequestSuccess(Object obj) {
				// Stores the records and binds them to the list.
				lotteryRecords = (List<LotteryRecord>) obj;
				setListView();
			}
			@Override
			public void appRequestFailed(String errorMsg) {
				
			}
		}).allOfLottery("hoursOfLottery", "getLotteryDrawLog");
		
	}
}
