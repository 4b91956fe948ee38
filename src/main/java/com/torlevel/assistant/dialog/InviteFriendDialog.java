package com.torlevel.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.model.Users;

/**
 * 邀请好友dialog: explains the invite reward and names the inviting account. MyWalletActivity
 * shows it above the invite ShareTypeDialog (share type 0) at the bottom of the screen, where the
 * user picks the channel. This window is not touch-modal, so taps outside it reach the share
 * dialog. Closing it closes the share dialog too; the share dialog closes this one (doDismiss,
 * and the SDK callback activities).
 */
public class InviteFriendDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView tv_invite_account;
	private Button btn_invite_close;

	public InviteFriendDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		window.setWindowAnimations(android.R.style.Animation_Dialog); // 添加窗口动画
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		// Taps outside this window go to the share dialog below it.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (MyWalletActivity.mShareTypeDialog != null) {
					MyWalletActivity.mShareTypeDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_invite_friend);
		tv_invite_account = (TextView) findViewById(R.id.tv_invite_account);
		btn_invite_close = (Button) findViewById(R.id.btn_invite_close);
		btn_invite_close.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The account is read on every show, as the dialog is kept and shown again.
		Users user = App.daoManager.getUserDao().findSelected();
		tv_invite_account.setText(String.format(
				getContext().getResources().getString(R.string.invite_friend_account),
				user == null ? "" : user.getUsername()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_invite_close) {
			dismiss();
		}
	}
}
