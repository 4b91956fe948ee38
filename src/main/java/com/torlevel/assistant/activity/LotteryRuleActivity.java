/*
 * Shows the lottery rules text from R.string.text_activity_lottery_rule under a title bar, with
 * initView binding the TextView before initData fills it.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.util.ViewUtil;

/**
 * 时时彩规则
 * 
 */
public class LotteryRuleActivity extends BaseActivity{

	private TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_rule);
		
		initView();
		initData();
	}

	private void initView() {
		text = (TextView) findViewById(R.id.tv_text);
		
		ViewUtil.titleSizeInit(LotteryRuleActivity.this, getWindow().getDecorView(), 0,
				"时时彩规则", true, false);

	}
	private void initData() {
		text.setText(getResources().getString(R.string.text_activity_lottery_rule));
	}
}
