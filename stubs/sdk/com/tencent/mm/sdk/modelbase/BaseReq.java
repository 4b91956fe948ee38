// Stand-in for the WeChat SDK's BaseReq: the WeChat SDK and app cannot be had here; only the
// members the app uses are present.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat. transaction identifies it.
 */
public abstract class BaseReq {
	public String transaction;
}
