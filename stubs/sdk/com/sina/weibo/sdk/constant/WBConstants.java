// Stand-in for the Weibo SDK's WBConstants: the Weibo SDK and app cannot be had here; only the
// constants the app and the stand-in use are present, with the real SDK's values.
package com.sina.weibo.sdk.constant;

public class WBConstants {

	/** The action of the app activity that receives Weibo's answers. */
	public static final String ACTIVITY_REQ_SDK = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

	private WBConstants() {
	}

	/**
	 * Result codes of a share request.
	 */
	public interface ErrorCode {
		int ERR_OK = 0;
		int ERR_CANCEL = 1;
		int ERR_FAIL = 2;
	}
}
