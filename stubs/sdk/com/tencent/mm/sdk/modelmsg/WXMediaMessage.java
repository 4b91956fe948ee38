// Stand-in for the WeChat SDK's WXMediaMessage: the WeChat SDK and app cannot be had here; only
// the members the app uses are present (the real constructor takes any media object; the app
// only shares web pages).
package com.tencent.mm.sdk.modelmsg;

/**
 * A message to share: its media (a web page), title, description and thumbnail (image bytes).
 */
public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
