// Stand-in for the Weibo SDK's IWeiboHandler: the Weibo SDK and app cannot be had here; only the
// members the app uses are present.
package com.sina.weibo.sdk.api.share;

/**
 * Receivers of what Weibo sends back to the app.
 */
public interface IWeiboHandler {

	/**
	 * Receives Weibo's answer to a share request.
	 */
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
