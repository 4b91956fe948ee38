/*
 * A dialog whose only action is to close itself: the constructor sets up the window, onCreate
 * loads the layout and wires the OK button to onClick, and onClick dismisses.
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
 * 用户注册协议dialog: shows the terms that the register checkbox refers to.
 */
public class AgreementDialog extends Dialog implements android.view.View.OnClickListener {

	private Button btn_agreement_ok;

	public AgreementDialog(Context context) {
		super(context);
		// Window features must be requested before any content is set, which is why this runs in
		// the constructor, ahead of setContentView in onCreate.
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		window.getAttributes().gravity = Gravity.CENTER;
		window.setWindowAnimations(android.R.style.Animation_Dialog); // 添加窗口动画
		// The transparent background leaves only the layout's own shape on screen instead of the
		// default dialog frame.
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The agreement text itself is in the layout (string register_agreement_content).
		setContentView(R.layout.dialog_agreement);
		btn_agreement_ok = (Button) findViewById(R.id.btn_agreement_ok);
		btn_agreement_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id check means only the OK button closes the dialog, even if other views share this
		// listener.
		if (v.getId() == R.id.btn_agreement_ok) {
			dismiss();
		}
	}
}
