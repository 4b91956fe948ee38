// Stand-in for the Weibo SDK's BaseResponse: the Weibo SDK and app cannot be had here; only the
// members the app uses are present. Concrete here, since the stand-in Weibo builds the answer
// itself.
package com.sina.weibo.sdk.api.share;

/**
 * Weibo's answer to a share request: errCode is one of WBConstants.ErrorCode, errMsg says why it
 * failed.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
