// Stand-in for the Weibo SDK's WeiboMultiMessage: the Weibo SDK and app cannot be had here; only
// the members the app uses are present (the real mediaObject takes any media; the app shares web
// pages).
package com.sina.weibo.sdk.api;

/**
 * A Weibo message made of a text and a web page.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
	public WebpageObject mediaObject;
}
