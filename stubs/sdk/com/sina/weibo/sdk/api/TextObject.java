// Stand-in for the Weibo SDK's TextObject: the Weibo SDK and app cannot be had here; only the
// members the app uses are present.
package com.sina.weibo.sdk.api;

/**
 * The text part of a Weibo message.
 */
public class TextObject {
	public String text;
}
