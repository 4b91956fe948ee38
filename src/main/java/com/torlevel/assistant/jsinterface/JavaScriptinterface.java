/*
 * Exposes a goBack method to web page scripts that finishes the hosting Activity.
 */
package com.torlevel.assistant.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * js调用java方法的类
 * 
 *
 */
public class JavaScriptinterface{
	private Context mContext;
	Activity activity;

	public JavaScriptinterface(Context context){
		mContext=context;
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		activity=(Activity)context;
	}

	@JavascriptInterface
	public void goBack(){
		activity.finish();
	}

}
