// Stand-in for the Weibo SDK's WeiboShareSDK and its IWeiboShareAPI: the Weibo app cannot be had
// here, so this plays both sides. sendRequest records the request in lastRequest and Weibo
// "answers" the way the real client does once the user has confirmed the post: it starts the
// app's activity that declares the action WBConstants.ACTIVITY_REQ_SDK (the manifest gives it to
// sinaapi.WeiBoShareActivity) with the answer (errCode answer, ERR_OK unless a test plays a user
// who cancels) in the Intent, and handleWeiboResponse there passes it to the handler's
// onResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

import java.util.List;

/**
 * Makes IWeiboShareAPI instances.
 */
public class WeiboShareSDK {

	/** The last share request sent to Weibo by any instance (for tests). */
	public static volatile SendMultiMessageToWeiboRequest lastRequest;

	/** The errCode Weibo answers with, i.e. what the user does there (for tests). */
	public static volatile int answer = WBConstants.ErrorCode.ERR_OK;

	/** Intent extras carrying the answer. */
	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI();
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private boolean registered;

		@Override
		public boolean registerApp() {
			registered = true;
			return true;
		}

		@Override
		public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
			if (!registered || activity == null || request == null) {
				return false;
			}
			lastRequest = request;
			final Intent answer = new Intent(WBConstants.ACTIVITY_REQ_SDK);
			answer.setPackage(activity.getPackageName());
			List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(answer, 0);
			if (targets == null || targets.isEmpty()) {
				return false;
			}
			ActivityInfo target = targets.get(0).activityInfo;
			answer.setClassName(target.packageName, target.name);
			answer.putExtra(EXTRA_ERR_CODE, WeiboShareSDK.answer);
			// Weibo answers later, from its own process; here from the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					activity.startActivity(answer);
				}
			});
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(response);
			return true;
		}
	}
}
