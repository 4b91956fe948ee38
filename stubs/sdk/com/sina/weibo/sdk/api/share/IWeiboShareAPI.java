// Stand-in for the Weibo SDK's IWeiboShareAPI: the Weibo app cannot be had here; only the members
// the app uses are present. WeiboShareSDK makes the instances.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's link to the Weibo client.
 */
public interface IWeiboShareAPI {

	/**
	 * Registers the app with Weibo; needed before sendRequest.
	 */
	boolean registerApp();

	/**
	 * Sends a share request. Weibo answers by starting the app's activity that declares the
	 * action WBConstants.ACTIVITY_REQ_SDK. False if the request could not be sent.
	 */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/**
	 * Hands the Weibo answer carried by intent to handler; false if intent carries none.
	 */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
