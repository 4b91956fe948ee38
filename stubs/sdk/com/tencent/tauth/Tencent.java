// Stand-in for the QQ SDK's Tencent: the QQ app cannot be had here. shareToQQ records the share
// parameters in lastShareParams and QQ "answers" as the real app does once the user has
// confirmed the share: the listener's onComplete is called on the main thread with QQ's answer
// {"ret":0} (onCancel instead when a test sets userCancels). Only the members the app uses are
// present.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's link to QQ.
 */
public class Tencent {

	/** The parameters of the last share to QQ (for tests). */
	public static volatile Bundle lastShareParams;

	/** Whether the user cancels the share in QQ (for tests). */
	public static volatile boolean userCancels;

	private Context context;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	/**
	 * Shares the message described by params (req_type, title, summary, targetUrl, imageUrl,
	 * appName) to QQ. May be called from any thread; the listener is called on the main thread.
	 */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastShareParams = params == null ? new Bundle() : new Bundle(params);
		final boolean cancel = userCancels;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (cancel) {
					listener.onCancel();
					return;
				}
				JSONObject answer = new JSONObject();
				try {
					answer.put("ret", 0);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(answer);
			}
		});
	}

	/**
	 * Passes a QQ result that came back through onActivityResult to listener. QQ here answers
	 * shareToQQ straight through its listener and starts no activity for a result, so no result
	 * of its own arrives this way: always false (not handled).
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	/**
	 * Lets go of the Context this instance holds.
	 */
	public void releaseResource() {
		context = null;
	}
}
