// Stand-in for the Weibo SDK's AuthInfo: the Weibo SDK cannot be had here; only the constructor
// the app uses is present.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * What the app asks Weibo to authorize: its app key, redirect URL and permission scope.
 */
public class AuthInfo {
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
