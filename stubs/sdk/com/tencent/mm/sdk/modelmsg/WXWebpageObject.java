// Stand-in for the WeChat SDK's WXWebpageObject: the WeChat SDK and app cannot be had here; only
// the members the app uses are present.
package com.tencent.mm.sdk.modelmsg;

/**
 * The web page a shared message links to.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
