/*
 * Displays one transaction that arrives as the serializable "info" extra, filling six text fields
 * from it. onCreate reads the extra before initView and initData, and initData fills each field
 * from that object.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.model.TrafficInfo;
import com.torlevel.assistant.util.ViewUtil;

public class TrafficInfoActivity extends BaseActivity {
	
	private TextView tv_money,tv_content,tv_expenses_and_receipts,tv_pay_mode,tv_pay_time,tv_order_ID;
	private TrafficInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_info);
		info = (TrafficInfo) getIntent().getSerializableExtra("info");
		initView();
		initData();
	}
	private void initView(){
		
		ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "交易详情", true, false);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_expenses_and_receipts = (TextView) findViewById(R.id.tv_expenses_receipts);
		tv_pay_mode = (TextView) findViewById(R.id.tv_pay_mode);
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		tv_order_ID = (TextView) findViewById(R.id.tv_order_ID);
	}
	private void initData(){
		tv_money.setText(info.getTotalFee());
		tv_content.setText(info.getSubject());
		// An in/out type of "0" shows the income label; any other value shows the expense label.
		if(info.getInorOutType().equals("0")){
			tv_expenses_and_receipts.setText("收入");
		}else{
			tv_expenses_and_receipts.setText("支出");
		}
		
		tv_pay_mode.setText(info.getModeOfPayment());
		tv_pay_time.setText(info.getLogTime());
		String orderId = info.getOrderId();
		// Only 11-character order IDs are masked. replace(0, 6, "*") collapses the first six
		// characters into a single asterisk, so "ABCDEFGHIJK" becomes "*GHIJK". IDs of any other
		// length are shown unchanged.
		if(orderId.length() == 11){
			StringBuffer buffer = new StringBuffer(orderId);
			buffer.replace(0, 6, "*");
			tv_order_ID.setText(buffer);
		}else{
			tv_order_ID.setText(orderId);
		}
	}
	

}
