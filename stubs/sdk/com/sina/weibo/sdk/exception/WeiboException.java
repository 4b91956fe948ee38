// Stand-in for the Weibo SDK's WeiboException: the Weibo SDK cannot be had here; the app uses it
// only as a parameter type.
package com.sina.weibo.sdk.exception;

/**
 * A failure reported by the Weibo SDK.
 */
public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
