// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI: the WeChat app cannot be had here,
// so this plays both sides. sendReq records the request in lastReq (and the app id it is sent
// under in lastReqAppId; registerApp records registeredAppId) and WeChat "answers" the way the
// real app does once the user has confirmed the share: it starts the app's entry activity
// <app package>.wxapi.WXEntryActivity with the answer (errCode answer, ERR_OK unless a test
// plays a user who cancels) in the Intent, and handleIntent there passes it to the handler's
// onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Makes IWXAPI instances.
 */
public class WXAPIFactory {

	/** The last request sent to WeChat by any instance (for tests). */
	public static volatile BaseReq lastReq;

	/** The app id the last request was sent under (for tests). */
	public static volatile String lastReqAppId;

	/** The app id last registered with WeChat (for tests). */
	public static volatile String registeredAppId;

	/** The errCode WeChat answers with, i.e. what the user does there (for tests). */
	public static volatile int answer = BaseResp.ErrCode.ERR_OK;

	/** Intent extra carrying the answer's errCode. */
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private final String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		/**
		 * The WeChat here knows every app, so any non-empty id registers.
		 */
		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0) {
				return false;
			}
			registeredAppId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null) {
				return false;
			}
			lastReq = req;
			lastReqAppId = appId;
			final int errCode = answer;
			final String pkg = context.getPackageName();
			// WeChat answers later, from its own process; here from the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
					intent.putExtra(EXTRA_ERR_CODE, errCode);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}
	}
}
