// Stand-in for the WeChat SDK's SendMessageToWX: the WeChat SDK and app cannot be had here; only
// the members the app uses are present.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message to WeChat.
 */
public class SendMessageToWX {

	private SendMessageToWX() {
	}

	/**
	 * The share request: the message and the scene it goes to (a chat or the moments).
	 */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
