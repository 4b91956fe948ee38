// Stand-in for the Weibo SDK's Oauth2AccessToken: the Weibo SDK cannot be had here; only the
// members the app uses are present (the app creates empty tokens and AccessTokenKeeper reads
// them).
package com.sina.weibo.sdk.auth;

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
