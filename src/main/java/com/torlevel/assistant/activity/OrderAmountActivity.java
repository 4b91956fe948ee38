/*
 * Takes a recharge amount typed by the user and opens H5GameActivity with it. The button handler
 * reads the text and shows a toast when it is empty. Otherwise it packs the selected user, the
 * amount and fixed type, callback and subject strings into a Bundle sent as the "info" extra.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.util.ViewUtil;

import java.math.BigDecimal;

public class OrderAmountActivity extends BaseActivity implements
View.OnClickListener {

	private EditText et_order_amount;
	
	private Button btn_recharge;
	
	private Users user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_amount);
		
		initView();
		
		
	}
	
	private void initView() {
	    ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "充值", true, false);
	    
	    et_order_amount = (EditText) findViewById(R.id.et_order_amount);
	    
	    btn_recharge = (Button) findViewById(R.id.btn_recharge);
	    
	    btn_recharge.setOnClickListener(this);
	        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:
			
			// Trimming makes input of only spaces count as empty.
			String amount = et_order_amount.getText().toString().trim();
			
			// Empty input only shows a toast. Non-empty input must be a number.
			if (!amount.equals("")) {
				
				//跳转到充值网页
				user = App.daoManager.getUserDao().findSelected();
				// toBigInteger cuts off digits past the second decimal without rounding: "12.345"
				// becomes "1234".
				Bundle b = new Bundle();
				b.putString("type", "wallet");
				b.putSerializable("user", user);
				// The amount is sent multiplied by 100. For example, "12" becomes "1200".
				b.putString("amount", new BigDecimal(amount).movePointRight(2).toBigInteger().toString());
				b.putString("callback", "PAY_LEYWB");
				b.putString("subject", "元宝");
				startActivity(new Intent(this,H5GameActivity.class).putExtra("info", b));
				
			}else{
				
				Toast.makeText(this,  "请先输入金额后再进行充值", Toast.LENGTH_SHORT).show();
				
			}
			
			
			break;
		}
		
	}
	
	
}
