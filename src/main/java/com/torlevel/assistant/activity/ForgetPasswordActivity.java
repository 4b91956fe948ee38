/*
 * Walks the user through a password reset in three steps by hiding and showing layout groups:
 * enter a phone number, enter the SMS code, then enter a new password. requestSmsCode sends the
 * phone number and, on success, moves to the code step and starts a 60-second resend countdown.
 * saveCode only stores the typed code and shows the last step. doFinish sends phone, new password
 * and code together, then chains a logout request. The phone and code fields must be filled by
 * those earlier steps before doFinish runs.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.DeviceInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.tools.AssistantPreferences;
import com.torlevel.assistant.util.CodecUtil;
import com.torlevel.assistant.util.ViewUtil;

public class ForgetPasswordActivity extends BaseActivity {
	/**
	 * phone is set only in requestSmsCode and code only in saveCode; doFinish reads both, so
	 * either is null if its step never ran.
	 */
	private String phone;
	private String code;
	private String username;
	private Button btn_resend_verification;
	private EditText et_phone, ed_verification, et_newPass;
	private TextView tv_phone_number;
	/**
	 * Each pair of content and button groups is one step; the step methods switch the screen by
	 * toggling their visibility.
	 */
	private LinearLayout ll_verification, ll_finish, btn_ll_first,
			btn_ll_code, btn_ll_finish, ll_phoneNumber;
	private Users user;
	private AssistantPreferences preferences;
	private DeviceInfo deviceInfo;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		preferences = new AssistantPreferences(this);
		deviceInfo = new DeviceInfo(this);
		initView();
		initData();
	}

	private void initData() {
		// The selected stored user, if any, pre-fills the phone field with its username. With no
		// selected user the field starts empty and doFinish skips the local password update.
		user = App.daoManager.getUserDao().findSelected();
		if (user != null) {
			username = user.getUsername();
			et_phone.setText(username);
		}
	}

	private void initView() {
		ViewUtil.titleSizeInit(ForgetPasswordActivity.this,
				getWindow().getDecorView(), 0, "密码管理", true, false);
		et_phone = (EditText) findViewById(R.id.et_bindphone);
		ll_verification = (LinearLayout) findViewById(R.id.ll_verification);
		ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
		btn_ll_first = (LinearLayout) findViewById(R.id.btn_ll_first);
		btn_ll_code = (LinearLayout) findViewById(R.id.btn_ll_code);
		btn_ll_finish = (LinearLayout) findViewById(R.id.btn_ll_finish);
		ll_phoneNumber = (LinearLayout) findViewById(R.id.ll_first);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		btn_resend_verification = (Button) findViewById(R.id.btn_resend_verification);
		ed_verification = (EditText) findViewById(R.id.ed_verification);
		et_newPass = (EditText) findViewById(R.id.et_newPassword);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:// 获取验证码
		// The first request and a resend both re-read the phone field, so an edited number is what
		// gets sent.
		case R.id.btn_resend_verification:// 重新获取验证码
			requestSmsCode();
			break;
		case R.id.btn_finish:// 修改密码
			doFinish();
			break;
		case R.id.btn_code:// 发送验证码消息
			saveCode();
			break;
		default:
			break;
		}
	}

	/**
	 * The code is not checked here; it is kept as typed, possibly empty, and only the server
	 * judges it inside ForgetPass.
	 */
	private void saveCode() {
		code = ed_verification.getText().toString().trim();
		ll_verification.setVisibility(View.GONE);
		btn_ll_code.setVisibility(View.GONE);
		ll_finish.setVisibility(View.VISIBLE);
		btn_ll_finish.setVisibility(View.VISIBLE);
	}

	/**
	 * Relies on phone from requestSmsCode and code from saveCode. The local
	 * password is changed only if a selected user was found in initData, and it is keyed by that
	 * user's name, not the entered phone. Stored preferences are cleared and the screen closes
	 * only after the follow-up logout also succeeds.
	 */
	private void doFinish() {
		final String newPass = et_newPass.getText().toString().trim();
		new AppRequest(ForgetPasswordActivity.this,
				new AppRequest.AppRequestListener() {
					@Override
					public void appRequestSuccess(Object obj) {
						// 修改该用户在本地的密码
						if (user != null) {
							App.daoManager.getUserDao().updateByUsername(
									username, "password", CodecUtil.passwordDigest(newPass));
						}
						Toast.makeText(ForgetPasswordActivity.this, "修改成功，请用新密码登陆", Toast.LENGTH_SHORT).show();
						new AppRequest(ForgetPasswordActivity.this, new AppRequest.AppRequestListener() {
							@Override
							public void appRequestSuccess(Object obj) {
								// The phone stored in preferences is read to mark that user before
								// it is cleared two lines below; clearing first would pass an
								// empty username.
								App.daoManager.getUserDao().updateByUsername(
										preferences.getPhoneContent(), "islogin", "1");
								preferences.setImage("");
								preferences.setPasswordContent("");
								preferences.setPhoneContent("");
								ForgetPasswordActivity.this.finish();
								
							}

							@Override
							public void appRequestFailed(String errorMsg) {
								
							}
						}).LogoutRequest(deviceInfo.getImei(), deviceInfo.getIccid());
					}

					@Override
					public void appRequestFailed(String errorMsg) {

					}
				}).ForgetPass(phone, newPass, code);
	}

	private void requestSmsCode() {
		phone = et_phone.getText().toString().trim();
		new AppRequest(ForgetPasswordActivity.this,
				new AppRequest.AppRequestListener() {

					@Override
					public void appRequestSuccess(Object obj) {
						// The screen advances only after the server accepts the send request; on
						// failure it stays on the phone step.
						btn_ll_first.setVisibility(View.GONE);
						ll_phoneNumber.setVisibility(View.GONE);
						ll_verification.setVisibility(View.VISIBLE);
						btn_ll_code.setVisibility(View.VISIBLE);
						tv_phone_number.setText(phone);
						countDownTime();
					}

					@Override
					public void appRequestFailed(String errorMsg) {
					}
				}).TextMessageRequest("send", phone, "");
	}

	private void countDownTime() {
		// 60000 ms total with 1000 ms ticks, so the button counts down about 60 times.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_resend_verification.setEnabled(false);
				// Shows whole seconds left, e.g. millisUntilFinished 45300 gives 45 followed by
				// the hint text; the button stays disabled meanwhile.
				btn_resend_verification
						.setText(millisUntilFinished / 1000
								+ getString(R.string.forgetpass_code_check_hint));
			}

			@Override
			public void onFinish() {
				btn_resend_verification.setEnabled(true);
				btn_resend_verification
						.setText(getString(R.string.forgetpass_code_title));
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer from touching the button after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
