/*
 * Turns a pushed text message into a system notification titled with the app's label that opens
 * the app's launch activity when tapped. Only the application context is kept, so the handler can
 * outlive whatever created it. Each process call builds and posts one notification.
 */
package com.torlevel.assistant.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.torlevel.assistant.R;

/**
 * 把推送过来的消息显示为系统通知，点击通知打开应用
 */
public class NotificationHandler {
    private static final String CHANNEL_ID = "push_message";

    private Context context;

    public NotificationHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 显示一条消息通知；消息为空时不显示
     */
    public void process(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        // From Android 8 on, a notification needs a channel. Creating the same channel id again
        // updates the existing one, so doing it on every message still leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent. FLAG_IMMUTABLE must be given when targeting Android 12 and later.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        // The id is the current time masked to a non-negative int, so messages normally get
        // separate notifications. Two messages in the same millisecond share an id, and the later
        // one replaces the earlier.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        manager.notify(id, builder.build());
    }
}
