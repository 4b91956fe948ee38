package com.torlevel.assistant.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.torlevel.assistant.App;

/**
 * Common base of every screen. It is an ActivityGroup so that MainActivity can host the tab
 * activities through getLocalActivityManager(). It sets no content: subclasses may still request
 * window features after super.onCreate.
 */
public class BaseActivity extends ActivityGroup {

    /**
     * Opens target with the String extra "type" when a user is selected (logged in); otherwise a
     * toast is shown and the login screen opens instead.
     *
     * @return true when the target was opened
     */
    public boolean isLogin(Class<?> target, String type) {
        if (App.daoManager.getUserDao().findSelected() != null) {
            startActivity(new Intent(this, target).putExtra("type", type));
            return true;
        }
        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    /**
     * Back button of the shared title bar (iv_back), wired with android:onClick.
     */
    public void titleBack(View view) {
        finish();
    }

    /**
     * Registers a receiver for a broadcast the app sends to itself ("download", "downloadType").
     * From Android 13 on the receiver is registered as not exported.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
