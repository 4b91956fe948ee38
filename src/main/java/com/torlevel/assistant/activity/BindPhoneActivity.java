/*
 * Binds a phone number to the selected user in two steps. The send button checks the number and
 * requests an SMS code. On success the first layout is hidden, the code layout shows the number,
 * and a 60-second resend countdown starts. The bind button then sends the code together with the
 * user's name and ticket, saves any ticket that comes back, and closes the screen. phone is set
 * only once the number passes the check in step one, and resend and bind reuse that value. user is
 * read once in onCreate and used without a null check, so the screen expects a selected user.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.ViewUtil;

/**
 * Binds a phone number to the logged-in account in two steps on one screen: the number, for which
 * an SMS code is sent, then the code, which is sent with the bind request.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_bind_phone, et_bind_code;
    private TextView tv_bind_phone_number;
    private Button btn_bind_send, btn_bind_resend, btn_bind;
    private LinearLayout ll_bind_first, ll_bind_code;
    private String phone;
    private Users user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        user = App.daoManager.getUserDao().findSelected();
        initView();
    }

    private void initView() {
        ViewUtil.titleSizeInit(BindPhoneActivity.this, getWindow().getDecorView(), 0, "绑定手机", true, false);
        et_bind_phone = (EditText) findViewById(R.id.et_bind_phone);
        et_bind_code = (EditText) findViewById(R.id.et_bind_code);
        tv_bind_phone_number = (TextView) findViewById(R.id.tv_bind_phone_number);
        btn_bind_send = (Button) findViewById(R.id.btn_bind_send);
        btn_bind_resend = (Button) findViewById(R.id.btn_bind_resend);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        ll_bind_first = (LinearLayout) findViewById(R.id.ll_bind_first);
        ll_bind_code = (LinearLayout) findViewById(R.id.ll_bind_code);
        btn_bind_send.setOnClickListener(this);
        btn_bind_resend.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_bind_send:
            phone = et_bind_phone.getText().toString().trim();
            // A number that is not 11 characters, such as a 10-digit one, fails the check. The
            // screen then stays on step one and sends no request.
            if (phone.length() != 11 || !Utils.isMobileNO(phone)) {
                Toast.makeText(getApplicationContext(), "请填写正确手机号码", Toast.LENGTH_SHORT).show();
                break;
            }
            sendCode();
            break;
        case R.id.btn_bind_resend:
            // Resend reuses the stored phone rather than the hidden input field.
            sendCode();
            break;
        case R.id.btn_bind:
            bindPhone();
            break;
        default:
            break;
        }
    }

    /**
     * Asks the server to send a code to phone; the code step is shown once it reports success.
     */
    private void sendCode() {
        new AppRequest(BindPhoneActivity.this, new AppRequest.AppRequestListener() {

            @Override
            public void appRequestSuccess(Object obj) {
                // These steps run only on success; the empty failure callback leaves the screen on
                // step one.
                ll_bind_first.setVisibility(View.GONE);
                ll_bind_code.setVisibility(View.VISIBLE);
                tv_bind_phone_number.setText(phone);
                countDownTime();
            }

            @Override
            public void appRequestFailed(String errorMsg) {
            }
        }).TextMessageRequest("send", phone, "");
    }

    /**
     * Sends the code with the bind request. The ticket the server returns replaces the stored one.
     */
    private void bindPhone() {
        String code = et_bind_code.getText().toString().trim();
        // An empty code shows a toast and sends no request.
        if (code.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        new AppRequest(BindPhoneActivity.this, new AppRequest.AppRequestListener() {

            @Override
            public void appRequestSuccess(Object obj) {
                String ticket = (String) obj;
                // Only a non-empty ticket replaces the stored one; null or "" keeps the old
                // ticket.
                if (ticket != null && !ticket.equals("")) {
                    App.daoManager.getUserDao().updateByUsernameForTicket(user.getUsername(), ticket);
                }
                Toast.makeText(BindPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                // The screen closes only after the server reports a successful bind.
                finish();
            }

            @Override
            public void appRequestFailed(String errorMsg) {
            }
        }).BindPhone("update", user.getUsername(), "phone", phone, code, user.getTicket());
    }

    /**
     * 60 s countdown on the resend button, which stays disabled while it runs.
     */
    private void countDownTime() {
        // Runs 60000 ms with a tick each 1000 ms. Resend stays disabled until onFinish, so a new
        // timer can start only after the previous one ends.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_bind_resend.setEnabled(false);
                // Integer division gives whole seconds, so 59400 ms remaining shows "59" followed
                // by the hint text.
                btn_bind_resend.setText(millisUntilFinished / 1000 + getString(R.string.forgetpass_code_check_hint));
            }

            @Override
            public void onFinish() {
                // The resend button is re-enabled, and its label goes back to the title text.
                btn_bind_resend.setEnabled(true);
                btn_bind_resend.setText(getString(R.string.forgetpass_code_title));
            }
        }.start();
    }
}
