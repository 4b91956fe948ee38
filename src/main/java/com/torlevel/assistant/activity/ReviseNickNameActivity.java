/*
 * Sends a new nickname for the selected user to the server; once the server accepts it, the
 * nickname is stored locally and the screen closes. doClick reads the field and the user on every
 * click, then acts only for doBtn.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.network.AppRequest.AppRequestListener;
import com.torlevel.assistant.util.ViewUtil;

public class ReviseNickNameActivity extends BaseActivity {
	private EditText et_nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_nick_name);
		initView();
		initData();
	}

	private void initView() {
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		ViewUtil.titleSizeInit(ReviseNickNameActivity.this, getWindow().getDecorView(), 0, "修改昵称", true, false);
	}

	private void initData() {
		
	}

	public void doClick(View v) {
		final String nickname = et_nickname.getText().toString().trim();
		// Read before the switch so the callback can use the nickname and user as final locals.
		final Users user = App.daoManager.getUserDao().findSelected();
		switch (v.getId()) {
		case R.id.doBtn:
			// Arguments are the username, the "nickname" field, the trimmed text and the ticket.
			new AppRequest(ReviseNickNameActivity.this,new AppRequestListener() {
				
				@Override
				public void appRequestSuccess(Object obj) {
					// The local record changes only after the server confirms, so a failed request
					// leaves the stored nickname as it was.
					App.daoManager.getUserDao().updateByUsernameForNickname(user.getUsername(), nickname);
					Toast.makeText(ReviseNickNameActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void appRequestFailed(String errorMsg) {
					
				}
			}).nickName(user.getUsername(),"nickname",nickname,user.getTicket());
			break;
		default:
			break;
		}
	}
}
