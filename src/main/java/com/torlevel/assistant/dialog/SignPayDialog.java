/*
 * Asks the user to confirm a make-up sign-in, with commit and cancel buttons. The constructor sets
 * up the window and keeps the listener, and onCreate inflates the layout and wires both buttons to
 * onClick. Commit dismisses the dialog and then calls the CommitListener, while cancel only
 * dismisses, so the listener runs only on commit.
 */
package com.torlevel.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.torlevel.assistant.R;

/**
 * 补签确认dialog: tells the user what a make-up sign-in costs (string sign_pay_content) and
 * calls the CommitListener when the user confirms.
 */
public class SignPayDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Called when the user confirms paying for the make-up sign-in.
	 */
	public interface CommitListener {
		void Commit();
	}

	private CommitListener commitListener;

	private Button btn_sign_pay_commit;
	private Button btn_sign_pay_cancel;

	public SignPayDialog(Context context, CommitListener commitListener) {
		super(context);
		// A touch outside does not close the dialog, so the user must answer through a button.
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		window.getAttributes().gravity = Gravity.CENTER;
		window.setWindowAnimations(android.R.style.Animation_Dialog); // 添加窗口动画
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		this.commitListener = commitListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_pay);
		btn_sign_pay_commit = (Button) findViewById(R.id.btn_sign_pay_commit);
		btn_sign_pay_cancel = (Button) findViewById(R.id.btn_sign_pay_cancel);
		btn_sign_pay_commit.setOnClickListener(this);
		btn_sign_pay_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_pay_commit:
			// The dialog is gone before the listener runs, so any dialog or request the listener
			// starts does not appear under this one.
			dismiss();
			// Without a listener, commit only closes the dialog.
			if (commitListener != null) {
				commitListener.Commit();
			}
			break;
		case R.id.btn_sign_pay_cancel:
			dismiss();
			break;
		}
	}
}
