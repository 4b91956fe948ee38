// Stand-in for the Weibo SDK's WebpageObject: the Weibo SDK and app cannot be had here; only the
// members the app uses are present.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The web page part of a Weibo message: id, title, description, default text, link and thumbnail.
 */
public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String defaultText;
	public String actionUrl;
	/** The thumbnail as JPEG bytes. */
	public byte[] thumbData;

	/**
	 * Sets the thumbnail from bitmap (JPEG, quality 85); null clears it.
	 */
	public void setThumbImage(Bitmap bitmap) {
		if (bitmap == null) {
			thumbData = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
