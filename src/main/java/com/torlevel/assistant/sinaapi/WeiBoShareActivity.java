/*
 * Runs a Weibo share and reports a successful share to the server. init creates and registers the
 * Weibo share API, then passes the current intent to handleWeiboResponse, which calls onResponse
 * with the result. onNewIntent replaces the intent and runs init again, so a result delivered to
 * an already running instance is still handled. On ERR_OK the code reads App.WBShare the same way
 * the QQ path does, closes the matching share dialog, and calls shareComplete with channel "4" on
 * a worker thread. Cancel and fail show a toast and finish.
 */
package com.torlevel.assistant.sinaapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.AssignmentActivity;
import com.torlevel.assistant.activity.BaseActivity;
import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.activity.LotteryActivity;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.network.AppRequest;

public class WeiBoShareActivity extends BaseActivity implements IWeiboHandler.Response {

	private IWeiboShareAPI mWeiboShareAPI;
	private String SHARE_GAME = "1";
	private String SHARE_INVITE = "0";
	private String SHARE_LOTTERY = "2";
	private String SHARE_RED = "3";
	/**
	 * Set on the main thread in onResponse before the worker thread starts, and read by that
	 * thread as the server's share type.
	 */
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wei_bo_share);
		init();
	}

	public void init(){
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);                      // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），需要调用此方法。如不调用回调将不会执行
	}
    
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only the three listed error codes finish the activity; any other errCode leaves it open
		// with no toast.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			// For example, "3-7" gives info[0] = "3", so type becomes "tthb" and the dialog in
			// AssignmentActivity is closed; "7" goes to shareComplete.
			String info[] = App.WBShare.split("-");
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
					new AppRequest(WeiBoShareActivity.this,
							new AppRequest.AppRequestListener() {

								@Override
								public void appRequestSuccess(Object obj) {
									Toast.makeText(WeiBoShareActivity.this,
											"新浪微博分享成功", Toast.LENGTH_LONG)
											.show();
								}

								@Override
								public void appRequestFailed(String errorMsg) {
									Toast.makeText(WeiBoShareActivity.this,
											"新浪微博分享失败", Toast.LENGTH_LONG).show();
								}
							}).shareComplete(
							"recommend",
							"share",
							App.daoManager.getUserDao().findSelected()
									.getUsername(), type, info[1],
							"4");
				}
			}).start();
			// finish runs right after the request thread starts, without waiting for the server,
			// so the success and failure toasts may appear after the activity is gone.
			finish();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            Toast.makeText(this, "新浪微博分享取消！", Toast.LENGTH_LONG).show();
            finish();
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            Toast.makeText(this, "新浪微博分享失败" + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            finish();
            break;
    }
		
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);        // 必须调用此句话
        // Running init again makes handleWeiboResponse read the intent just stored by setIntent,
        // not the one that first created the activity.
        init();
    }

    
}
