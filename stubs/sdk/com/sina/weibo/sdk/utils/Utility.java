// Stand-in for the Weibo SDK's Utility: the Weibo SDK cannot be had here; only the member the app
// uses is present.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	private Utility() {
	}

	/**
	 * A new unique id: 32 lowercase hex digits.
	 */
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
