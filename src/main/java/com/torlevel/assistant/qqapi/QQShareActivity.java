/*
 * Runs a QQ share and reports a finished share to the server. onCreate takes the launching
 * intent's extras as the share bundle, and init hands that bundle to Tencent.shareToQQ on a new
 * thread with qqShareListener. The SDK reports back through onActivityResult, which passes the
 * result to the same listener. On success the listener reads App.QQShare, closes the share dialog
 * of the screen that started the share, and calls AppRequest.shareComplete with channel "3". Every
 * outcome shows a toast and then finishes the activity.
 */
package com.torlevel.assistant.qqapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.AssignmentActivity;
import com.torlevel.assistant.activity.BaseActivity;
import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.activity.LotteryActivity;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.network.AppRequest;

public class QQShareActivity extends BaseActivity {

	private Tencent mTencent;
	private Bundle params;
	private int shareType;
	private String SHARE_GAME = "1";
	private String SHARE_INVITE = "0";
	private String SHARE_LOTTERY = "2";
	private String SHARE_RED = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qq_share);
		
		// The whole extras bundle goes to shareToQQ unchanged, so the caller must put the SDK's
		// share keys into the intent.
		params = getIntent().getExtras();
		shareType = getIntent().getIntExtra("type", -1);
		init();
	}

	public void init() {
		if (mTencent == null) {
			// The instance is created only once, so calling init again reuses the same Tencent
			// object.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQQ(QQShareActivity.this, params,
						qqShareListener);
			}
		}).start();
	}

	/**
	 * The same listener instance is passed to shareToQQ and to onActivityResultData, so results
	 * from either path reach these callbacks.
	 */
	IUiListener qqShareListener = new IUiListener() {
		private String type;
		@Override
		public void onCancel() {
			Toast.makeText(QQShareActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onComplete(Object response) {
			// App.QQShare has the form "<kind>-<value>". For example, "1-42" gives info[0] = "1",
			// which matches SHARE_GAME, so type becomes "game"; info[1] = "42" is then sent as the
			// fifth argument of shareComplete.
			String info[] = App.QQShare.split("-");
			if (info[0].equals(SHARE_GAME)) {
				type = "game";
				GameActivity.mShareTypeDialog.dismiss();
			} else if (info[0].equals(SHARE_INVITE)) {
				type = "recommendRegister";
				MyWalletActivity.mInviteFriendDialog.dismiss();
				
			} else if(info[0].equals(SHARE_LOTTERY)){
				type = "hoursOfLottery";
				LotteryActivity.mShareTypeDialog.dismiss();
				
			} else if(info[0].equals(SHARE_RED)){
				type = "tthb";
				AssignmentActivity.mShareTypeDialog.dismiss();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The username comes from the selected user in the DAO. The last argument "3"
					// marks the share as coming from QQ; the Weibo path sends "4". The activity
					// finishes only inside these callbacks, after the server has answered.
					new AppRequest(QQShareActivity.this,
							new AppRequest.AppRequestListener() {

								@Override
								public void appRequestSuccess(Object obj) {
									Toast.makeText(QQShareActivity.this,
											"分享成功", Toast.LENGTH_SHORT)
											.show();
									finish();
								}

								@Override
								public void appRequestFailed(String errorMsg) {
									Toast.makeText(QQShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
									finish();
								}
							}).shareComplete(
							"recommend",
							"share",
							App.daoManager.getUserDao().findSelected()
									.getUsername(), type, info[1],
							"3");
				}
			}).start();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(QQShareActivity.this, "分享失败", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Without this forwarding call the SDK cannot deliver the share result to qqShareListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		
		
	}

}
