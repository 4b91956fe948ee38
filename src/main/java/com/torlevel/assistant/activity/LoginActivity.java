package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.dao.UserDao;
import com.torlevel.assistant.model.DeviceInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.tools.AssistantPreferences;
import com.torlevel.assistant.util.CodecUtil;
import com.torlevel.assistant.util.ViewUtil;

/**
 * Phone and password login. On success the user is stored as the selected (logged-in) row of
 * user_info, and the phone, password and avatar are cached in preferences, where the logout paths
 * and the avatar views read them. Server errors are shown by AppRequest.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_login_phone;
    private EditText et_login_password;
    private Button btn_login;
    private TextView tv_login_register;
    private TextView tv_login_forget;
    private DeviceInfo deviceInfo;
    private AssistantPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        deviceInfo = new DeviceInfo(this);
        preferences = new AssistantPreferences(this);
        initView();
    }

    private void initView() {
        ViewUtil.titleSizeInit(LoginActivity.this, getWindow().getDecorView(), 0, "登录", true, false);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_login_register = (TextView) findViewById(R.id.tv_login_register);
        tv_login_forget = (TextView) findViewById(R.id.tv_login_forget);
        // The last account that logged in stays saved after a logout, so it is offered again.
        et_login_phone.setText(preferences.getAccount());
        btn_login.setOnClickListener(this);
        tv_login_register.setOnClickListener(this);
        tv_login_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            login();
            break;
        case R.id.tv_login_register:
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            break;
        case R.id.tv_login_forget:
            startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            break;
        default:
            break;
        }
    }

    private void login() {
        final String phone = et_login_phone.getText().toString().trim();
        final String password = et_login_password.getText().toString().trim();
        if (phone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.equals("")) {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        new AppRequest(LoginActivity.this, new AppRequest.AppRequestListener() {

            @Override
            public void appRequestSuccess(Object obj) {
                Users user = (Users) obj;
                if (user.getUsername() == null || user.getUsername().equals("")) {
                    user.setUsername(phone);
                }
                user.setPassword(CodecUtil.passwordDigest(password));
                saveUser(user);
                preferences.setPhoneContent(user.getUsername());
                preferences.setPasswordContent(password);
                preferences.setAccount(user.getUsername());
                preferences.setImage(avatarOf(user));
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void appRequestFailed(String errorMsg) {
            }
        }).LoginRequest("login", phone, password, deviceInfo.getImei(), deviceInfo.getIccid());
    }

    /**
     * Makes user the only selected row. An existing row of the same account is refreshed instead
     * of adding a duplicate, because findSelected returns the first selected row.
     */
    private void saveUser(Users user) {
        UserDao userDao = App.daoManager.getUserDao();
        String username = user.getUsername();
        Users selected = userDao.findSelected();
        if (selected != null && !username.equals(selected.getUsername())) {
            userDao.updateByUsernameForState(selected.getUsername(), false);
        }
        userDao.updateByUsernameForState(username, true);
        if (userDao.findSelected() == null) {
            // New on this device: inserted as logged out (getIsLogin() is false), then selected.
            userDao.save(user);
            userDao.updateByUsernameForState(username, true);
        } else {
            userDao.updateByUsername(username, "password", user.getPassword());
            userDao.updateByUsername(username, "nickname", user.getNickname());
            userDao.updateByUsername(username, "headPortrait", user.getHeadPortrait());
            userDao.updateByUsername(username, "account", user.getAccount());
            userDao.updateByUsername(username, "point", user.getPoint());
            userDao.updateByUsername(username, "vip", user.getVip());
            userDao.updateByUsernameForTicket(username, user.getTicket());
        }
        // The sign column is read as "true"/"false" (queryStateInSign fails on NULL).
        userDao.updateByUsername(username, "sign", "true".equals(user.getSignInStatus()) ? "true" : "false");
    }

    /**
     * The avatar is cached as Base64 image data (as UserSettingActivity stores it after an
     * upload); anything else is not cached.
     */
    private String avatarOf(Users user) {
        String head = user.getHeadPortrait();
        if (head == null || head.equals("")) {
            return "";
        }
        try {
            Base64.decode(head, Base64.DEFAULT);
            return head;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
