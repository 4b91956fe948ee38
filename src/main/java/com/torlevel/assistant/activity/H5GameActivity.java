package com.torlevel.assistant.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlevel.assistant.R;
import com.torlevel.assistant.jsinterface.JavaScriptinterface;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.util.ViewUtil;

/**
 * WebView host for H5 games, ad pages and the payment pages. Everything comes from the Bundle
 * extra "info": "type" "wallet" (gold recharge) and "mall" (diamond top-up) open the server's
 * payment page built from user, amount, callback and subject; any other type opens "url" under
 * the title "titleName". Pages can close the screen through window.android.goBack().
 */
public class H5GameActivity extends BaseActivity {

    private WebView wv_h5game;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5game);
        Bundle info = getIntent().getBundleExtra("info");
        if (info == null) {
            info = new Bundle();
        }
        String type = info.getString("type", "");
        String title;
        String url;
        if (type.equals("wallet") || type.equals("mall")) {
            title = getString(R.string.h5game_pay_title, info.getString("subject", ""));
            url = payUrl(info);
        } else {
            title = info.getString("titleName", getString(R.string.h5game_title));
            url = info.getString("url", "");
        }
        ViewUtil.titleSizeInit(H5GameActivity.this, getWindow().getDecorView(), 0, title, true, false);

        wv_h5game = (WebView) findViewById(R.id.wv_h5game);
        WebSettings settings = wv_h5game.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this screen instead of opening a browser.
        wv_h5game.setWebViewClient(new WebViewClient());
        wv_h5game.addJavascriptInterface(new JavaScriptinterface(this), "android");
        wv_h5game.loadUrl(url);
    }

    /**
     * server_url + "pay?username=&ticket=&amount=&callback=&subject=", values URL-encoded.
     */
    private String payUrl(Bundle info) {
        Users user = (Users) info.getSerializable("user");
        return Uri.parse(getString(R.string.server_url) + "pay").buildUpon()
                .appendQueryParameter("username", user == null ? "" : nonNull(user.getUsername()))
                .appendQueryParameter("ticket", user == null ? "" : nonNull(user.getTicket()))
                .appendQueryParameter("amount", info.getString("amount", ""))
                .appendQueryParameter("callback", info.getString("callback", ""))
                .appendQueryParameter("subject", info.getString("subject", ""))
                .build().toString();
    }

    private String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Back steps through the page history first, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (wv_h5game.canGoBack()) {
            wv_h5game.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        wv_h5game.destroy();
        super.onDestroy();
    }
}
