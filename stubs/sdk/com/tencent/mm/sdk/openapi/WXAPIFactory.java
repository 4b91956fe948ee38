// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI: the WeChat app cannot be had here,
// so this plays both sides. sendReq records the request in lastReq and WeChat "answers" the way
// the real app does once the user has confirmed the share: it starts the app's entry activity
// <app package>.wxapi.WXEntryActivity with the answer (errCode ERR_OK) in the Intent, and
// handleIntent there passes it to the handler's onResp.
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

	/** Intent extra carrying the answer's errCode. */
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		/**
		 * The WeChat here knows every app, so any non-empty id registers.
		 */
		@Override
		public boolean registerApp(String appId) {
			return appId != null && appId.length() > 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null) {
				return false;
			}
			lastReq = req;
			final String pkg = context.getPackageName();
			// WeChat answers later, from its own process; here from the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
					intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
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
