// Stand-in for the WeChat SDK's IWXAPI: the WeChat app cannot be had here; only the members the
// app uses are present. WXAPIFactory makes the instances.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {

	/**
	 * Registers the app with WeChat under appId.
	 */
	boolean registerApp(String appId);

	/**
	 * Sends a request to WeChat, which answers by starting the app's wxapi.WXEntryActivity.
	 */
	boolean sendReq(BaseReq req);

	/**
	 * Hands the WeChat answer carried by intent to handler; false if intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
