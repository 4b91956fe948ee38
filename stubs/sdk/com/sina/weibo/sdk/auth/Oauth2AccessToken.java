// Stand-in for the Weibo SDK's Oauth2AccessToken: the Weibo SDK cannot be had here; only the
// members the app uses are present (the app reads tokens from what the authorization hands it, and
// AccessTokenKeeper reads them).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * A Weibo OAuth2 token: the user id, the token text and its expiry time (ms since the epoch).
 * A token made with the no-argument constructor is empty: null texts and expiry 0.
 */
public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/**
	 * The token in the values an authorization hands its listener: "uid", "access_token" and
	 * "expires_in" (seconds from now); null for no values.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.uid = values.getString("uid", "");
		t.token = values.getString("access_token", "");
		String expiresIn = values.getString("expires_in", "0");
		t.expiresTime = "0".equals(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		return t;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
