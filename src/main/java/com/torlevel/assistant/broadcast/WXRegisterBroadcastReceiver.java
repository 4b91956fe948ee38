/*
 * Registers this app's id with the WeChat API whenever the broadcast arrives.
 */
package com.torlevel.assistant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXRegisterBroadcastReceiver extends BroadcastReceiver {


	@Override
    public void onReceive(Context context, Intent intent) {
		// The API object is created with a null app id; the id is supplied by the registerApp
		// call.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
    	// 将该app注册到微信
    	api.registerApp("YOUR_WX_APP_ID");
    }	
}
