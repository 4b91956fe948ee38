/*
 * Shows a loading animation and sends a soft-login request built from the device's IMEI and ICCID.
 * On success it saves the returned ticket against the returned username in the user table and
 * closes. On failure nothing is done, so the loading screen stays open.
 */
package com.torlevel.assistant.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.DeviceInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.tools.AssistantPreferences;

/**
 * @name 该类作用：免登录页面加载
 * 
 */
public class SoftLoginActivity extends Activity {
	private AssistantPreferences preferences;// 本地偏好设置
	private DeviceInfo deviceInfo;// 手机信息
	private Animation animation;// 动画
	private ImageView image;// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_soft_login);
		// Built before initData runs, because initData reads the IMEI and ICCID from it.
		deviceInfo = new DeviceInfo(this);
		preferences = new AssistantPreferences(this);
		// Must run before initData, because initData attaches the animation to the image and both
		// stay null until initView sets them.
		initView();
		initData();
	}

	/**
	 * 逻辑实现
	 */
	private void initData() {
		image.setAnimation(animation);
		new AppRequest(SoftLoginActivity.this,
				new AppRequest.AppRequestListener() {

					@Override
					public void appRequestSuccess(Object response) {
						Users user = (Users) response;
						// The response is cast to Users. Only the row whose username matches the
						// returned name gets the new ticket.
						App.daoManager.getUserDao().updateByUsernameForTicket(user.getUsername(), user.getTicket());
						finish();
					}

					@Override
					public void appRequestFailed(String errorMsg) {
					}
				}).SoftLoginRequest(deviceInfo.getImei(), deviceInfo.getIccid());

	}

	/**
	 * 初始化控件方法
	 */
	private void initView() {
		image = (ImageView) findViewById(R.id.image);
		animation = AnimationUtils.loadAnimation(this, R.anim.loading_dialog);
	}

}
