// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: the Weibo SDK and app cannot be
// had here; only the members the app uses are present.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * The request to post a message on Weibo; transaction identifies it.
 */
public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
