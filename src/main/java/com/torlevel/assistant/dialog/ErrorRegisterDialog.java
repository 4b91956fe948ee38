/*
 * Tells the user that a phone number is already registered and offers two choices. The constructor
 * stores the number and the listener, and onCreate puts the number into the message and wires both
 * buttons to onClick. Login dismisses the dialog and then calls the LoginListener; cancel only
 * dismisses.
 */
package com.torlevel.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torlevel.assistant.R;

/**
 * 注册失败dialog: the phone number is already registered; offers to go to the login screen.
 */
public class ErrorRegisterDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Called when the user chooses to log in with the registered number.
	 */
	public interface LoginListener {
		/**
		 * Runs after the dialog has already been dismissed.
		 */
		void Login();
	}

	private Context context;
	// 已注册的手机号
	private String phoneNumber;
	private LoginListener loginListener;

	private TextView tv_error_register;
	private Button btn_error_login;
	private Button btn_error_cancel;

	public ErrorRegisterDialog(Context context, String phoneNumber, LoginListener loginListener) {
		super(context);
		// A touch outside does not close the dialog, so the user has to pick one of the two
		// buttons.
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		window.getAttributes().gravity = Gravity.CENTER;
		window.setWindowAnimations(android.R.style.Animation_Dialog); // 添加窗口动画
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		// The context is kept because onCreate needs its resources to format the message.
		this.context = context;
		this.phoneNumber = phoneNumber;
		this.loginListener = loginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_error_register);
		tv_error_register = (TextView) findViewById(R.id.tv_error_register);
		btn_error_login = (Button) findViewById(R.id.btn_error_login);
		btn_error_cancel = (Button) findViewById(R.id.btn_error_cancel);
		btn_error_login.setOnClickListener(this);
		btn_error_cancel.setOnClickListener(this);
		// error_register_content needs one placeholder, which receives the phone number passed to
		// the constructor.
		tv_error_register.setText(String.format(
				context.getResources().getString(R.string.error_register_content), phoneNumber));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_error_login:
			// Dismissed first: the listener may finish the activity that hosts this dialog.
			dismiss();
			// Without a listener, the login button acts just like cancel.
			if (loginListener != null) {
				loginListener.Login();
			}
			break;
		case R.id.btn_error_cancel:
			dismiss();
			break;
		}
	}
}
