// Stand-in for the QQ SDK's UiError: the QQ SDK and app cannot be had here; the app uses it only
// as the parameter type of IUiListener.onError, so it has no members.
package com.tencent.tauth;

/**
 * Why a QQ operation failed.
 */
public class UiError {
}
