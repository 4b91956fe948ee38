// Stand-in for the Weibo SDK's SsoHandler: the Weibo app cannot be had here. authorizeClientSso
// answers as the Weibo client does once the user has confirmed the login: the listener's
// onComplete is called on the main thread with the user's id, a token and its lifetime.
// Only the members the app uses are present.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Authorizes the app through the Weibo client (single sign-on).
 */
public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeClientSso(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					Bundle values = new Bundle();
					values.putString("uid", "5000000001");
					values.putString("access_token", "2.00stand-in-token");
					values.putString("expires_in", "157679999");
					listener.onComplete(values);
				}
			}
		});
	}
}
