// Stand-in for the WeChat SDK's IWXAPIEventHandler: the WeChat SDK and app cannot be had here;
// only the members the app uses are present.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what WeChat sends to the app's entry activity: requests from WeChat and answers to
 * the app's own requests.
 */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
