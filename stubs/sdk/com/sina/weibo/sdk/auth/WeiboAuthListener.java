// Stand-in for the Weibo SDK's WeiboAuthListener: the Weibo SDK and app cannot be had here; only
// the members the app uses are present.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Told how a Weibo authorization ended.
 */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
