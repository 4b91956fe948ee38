/*
 * Forwards the string extra "message" from each broadcast to a new NotificationHandler, which does
 * all the processing.
 */
package com.torlevel.assistant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlevel.assistant.notification.NotificationHandler;

public class NotificationReceiver extends BroadcastReceiver {

	public static final String NAME = "com.torlevel.token.broadcast.NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		// 接收传过来的消息
		String message = intent.getStringExtra("message");

		// A fresh handler is built per broadcast, so none of its state is kept between messages.
		NotificationHandler handler = new NotificationHandler(context);

		handler.process(message);

	}
}
