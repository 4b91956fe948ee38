// Stand-in for the WeChat SDK's BaseResp: the WeChat SDK and app cannot be had here; only the
// members the app uses are present. Concrete here, since the stand-in WeChat builds the answer
// itself.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request; errCode is one of ErrCode.
 */
public class BaseResp {

	/**
	 * Result codes, with the values the real SDK uses.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
