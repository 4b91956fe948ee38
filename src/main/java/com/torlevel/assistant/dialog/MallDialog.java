/*
 * Confirmation dialog for buying a store item with the user's points. It shows the item name, its
 * price and how far the user's points fall short, and the pay button passes that shortfall to
 * H5GameActivity as a payment amount. The constructor sets up the window and stores the values.
 * onCreate inflates the layout and then runs initView before initData, because initData fills the
 * views that initView looks up.
 */
package com.torlevel.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.H5GameActivity;
import com.torlevel.assistant.model.Users;

/**
 * 兑换商品dialog
 * 
 */
public class MallDialog extends Dialog implements android.view.View.OnClickListener{
	
	private Context context;
	//商品名字
	private String name;
	//商品价格
	private String price;
	//用户拥有的积分
	private String point;
	
	private Users user;
	
	private TextView tv_mall_name;
	private TextView tv_mall_price;
	private TextView tv_short;
	private Button btn_mall_pay;
	private Button btn_close;
	
	public MallDialog(Context context
			,String price,String point,String name) {
		super(context);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		// Window features must be requested before any content is set, and the constructor runs
		// before onCreate calls setContentView.
		window.requestFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		WindowManager.LayoutParams p = window.getAttributes(); 
		p.gravity = Gravity.CENTER;
		window.setWindowAnimations(android.R.style.Animation_Dialog); // 添加窗口动画
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		this.context = context;
		this.price = price;
		this.point = point;
		this.name = name;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mall);
		initView();
		initData();
	}

	private void initView(){
		tv_mall_name = (TextView) findViewById(R.id.tv_mall_name);
		tv_mall_price = (TextView) findViewById(R.id.tv_mall_price);
		tv_short = (TextView) findViewById(R.id.tv_short);
		btn_mall_pay = (Button) findViewById(R.id.btn_mall_pay);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_mall_pay.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}
	
	private void initData(){
		tv_mall_name.setText(name);
		tv_mall_price.setText(String.format(
				context.getResources().getString(R.string.dialog_mall_price)
				, price));
		// price and point must be integer strings, or parseInt throws. The shortfall fills both
		// placeholders: price 500 and point 200 give 300 and 3.0, the second being the shortfall
		// divided by 100 as a double.
		tv_short.setText(String.format(
				context.getResources().getString(R.string.dialog_mall_short)
				, Integer.parseInt(price) - Integer.parseInt(point)				
				, (double)((Integer.parseInt(price) - Integer.parseInt(point))) / 100));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.btn_mall_pay:
			// Looks up the logged-in user at click time; the bundle carries it as user and holds
			// null if nobody is logged in.
			user = App.daoManager.getUserDao().findSelected();
			Bundle b = new Bundle();
			b.putString("type", "mall");
			b.putSerializable("user", user);
			// Uses the same shortfall the dialog shows, sent as a decimal string, e.g. 300 for
			// price 500 and point 200.
			b.putString("amount", new StringBuilder().append(Integer.parseInt(price) - Integer.parseInt(point)).toString());
			b.putString("callback", "PAY_TAKE_MALL_FLOW");
			b.putString("subject","钻石");
			// The whole bundle travels as the single info extra, and the dialog closes right after
			// the activity starts.
			context.startActivity(new Intent(context,H5GameActivity.class).putExtra("info",b));
			dismiss();
			break;
		}
		
	}
	
	/**
	 * 关闭本窗口
	 * 
	 * @param view
	 */
	public void dialogFinish(View view) {
		// Has the same effect as the close button, for callers that pass a View.
		this.dismiss();
	}
}
