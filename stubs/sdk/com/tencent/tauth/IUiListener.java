// Stand-in for the QQ SDK's IUiListener: the QQ SDK and app cannot be had here; only the members
// the app uses are present (exactly these three, as the app's anonymous listener implements).
package com.tencent.tauth;

/**
 * Told how a QQ operation ended: completed (with QQ's answer), failed, or cancelled by the user.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
