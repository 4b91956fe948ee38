/*
 * Registers a new account from a phone number and password. initListener wires the agreement link,
 * the show-password button and the register button. The register handler checks the input in a
 * fixed order, shows one toast for the first failure, and only then sends the request along with
 * device identifiers from DeviceInfo. Success closes the screen; failure opens a dialog that can
 * send the user to login.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.R;
import com.torlevel.assistant.dialog.AgreementDialog;
import com.torlevel.assistant.dialog.ErrorRegisterDialog;
import com.torlevel.assistant.dialog.ErrorRegisterDialog.LoginListener;
import com.torlevel.assistant.model.DeviceInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.network.AppRequest.AppRequestListener;
import com.torlevel.assistant.tools.AssistantPreferences;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.ViewUtil;

public class RegisterActivity extends BaseActivity {

	private TextView tv_agreement;
	private CheckBox checkBox;
	private EditText et_phone_number;
	private EditText et_password;
	private Button btn_show_pass;
	private Button btn_register;
	private String phone_number;
	private String password;
	private DeviceInfo deviceInfo;
	public static final String INTENT_ACTION_LOGIN_AVATAR = "intent_action_login_avatar";
	public AssistantPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Created before the listeners are set, so the register click can read the IMEI and ICCID.
		deviceInfo = new DeviceInfo(this);
		mPreferences = new AssistantPreferences(this);
		initView();
		initListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void initView() {
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		checkBox = (CheckBox) findViewById(R.id.ck_check);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_show_pass = (Button) findViewById(R.id.btn_show_pass);
		btn_register = (Button) findViewById(R.id.btn_register);
		// 初始化标题栏
		ViewUtil.titleSizeInit(RegisterActivity.this, getWindow()
				.getDecorView(), 0, "乐亿玩账号注册", true, false);
	}

	private void initListener() {
		tv_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgreementDialog dialog = new AgreementDialog(RegisterActivity.this);
				dialog.show();
			}
		});
		//点击查看密码
		btn_show_pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes the password field show its characters as typed.
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				
			}
		});
		//点击注册按钮
		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current network type, sent with the registration as text.
				final String type = String.valueOf(Utils.getCurrentNetWorkType(RegisterActivity.this));
				// Both inputs are trimmed first, so " 123456 " counts as six characters.
				phone_number=et_phone_number.getText().toString().trim();
				password=et_password.getText().toString().trim();
				if(!phone_number.equals("")&&phone_number!=null){
					if(!password.equals("")){
						// Exactly 11 characters are needed before the format check, and both
						// failures give the same toast.
						if(phone_number.length()==11){
							if(Utils.isMobileNO(phone_number)){
								// A valid length is 6 to 12 inclusive: 5 or 13 characters are
								// rejected, while 6 and 12 pass.
								if(password.length()<6||password.length()>12){
									Toast.makeText(getApplicationContext(), "请填写正确的密码", Toast.LENGTH_SHORT).show();
								}else{
									
									// The terms box is checked last, so input errors are reported
									// before the agreement prompt.
									if(checkBox.isChecked()){
										
										// Arguments are phone, password, an empty string, network
										// type, IMEI, ICCID, the "register" action and another
										// empty string.
										new AppRequest(RegisterActivity.this,new AppRequestListener() {
											
											@Override
											public void appRequestSuccess(Object obj) {
												Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
												finish();
											}
											@Override
											public void appRequestFailed(String errorMsg) {
												
												// The dialog gets the phone number; its Login
												// callback opens LoginActivity and closes this
												// screen.
												new ErrorRegisterDialog(RegisterActivity.this, phone_number, new LoginListener() {
													
													@Override
													public void Login() {
														startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
														finish();
													}
												}).show();
												
											}
										}).RegisterRequest(phone_number, password, "", type, deviceInfo.getImei(), deviceInfo.getIccid(), "register", "");
									}else{
										Toast.makeText(RegisterActivity.this, "请仔细阅读条款并勾选", Toast.LENGTH_SHORT).show();
									}
								}
							}else{
								Toast.makeText(getApplicationContext(), "请填写正确手机号码", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), "请填写正确手机号码", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
}
