/*
 * Drives the account screens under Robolectric against the StubServer that each test starts.
 * Helpers open an activity, follow the intent it started, type into fields, and click and then
 * wait for the resulting toast. The stored state is checked through the DAO's selected user and
 * through AssistantPreferences. registerAndLogIn fills the main controller, which fromMenu and
 * fromSettings read, so tests must call it before those two. The StubServer's lastSmsCode and
 * lastFeedback expose what the screens sent.
 */
package com.torlevel.assistant;

import static com.torlevel.assistant.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlevel.assistant.activity.BindPhoneActivity;
import com.torlevel.assistant.activity.ForgetPasswordActivity;
import com.torlevel.assistant.activity.LoginActivity;
import com.torlevel.assistant.activity.MainActivity;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.activity.RegisterActivity;
import com.torlevel.assistant.activity.ReviseNickNameActivity;
import com.torlevel.assistant.activity.SuggestionActivity;
import com.torlevel.assistant.activity.UserSettingActivity;
import com.torlevel.assistant.dao.DBHelper;
import com.torlevel.assistant.dialog.AgreementDialog;
import com.torlevel.assistant.dialog.ErrorRegisterDialog;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.tools.AssistantPreferences;
import com.torlevel.assistant.view.SoftLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import stubserver.StubServer;

/** The account jobs from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Used for every account. The registration test shows 5-character and 13-character passwords
     * refused, and this 7-character one accepted.
     */
    private static final String PASSWORD = "secret1";

    /**
     * Set only by registerAndLogIn. Keeping the controller lets main.pause().resume() rerun
     * MainActivity's resume step, so the side menu shows changes made on other screens.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Builds the screen that from started, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes one queued intent per call. The class-name check fails the test if the click
        // opened a different screen. Building from that same intent passes its extras along.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the button and waits for the toast the click leads to. */
    private static void clickFor(Activity a, int id, String toast) {
        // Clearing the last toast first keeps a toast from an earlier click from satisfying the
        // wait. performClick returns true only when a listener is attached.
        ShadowToast.reset();
        assertTrue(a.findViewById(id).performClick());
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String wrongCode(String phone) {
        // Gives a six-digit code that cannot match the last one sent. It returns 111111 when that
        // code is 000000, and 000000 otherwise.
        return StubServer.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
    }

    private static Users selected() {
        // Null when no user is selected. The tests use it as the "nobody logged in" check.
        return App.daoManager.getUserDao().findSelected();
    }

    /** What is kept of a password is a salted PBKDF2 digest of it ("salt:hash" in hex), not the password. */
    private static void assertDigestOf(String password, String kept) {
        // The stored value must split into exactly a salt and a hash.
        String[] parts = kept.split(":");
        assertEquals(2, parts.length);
        try {
            // Re-derives the hash with the same parameters (10000 iterations, a 256-bit key,
            // HMAC-SHA1) from the given password and the stored salt. The hex must then match the
            // stored hash.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), HexFormat.of().parseHex(parts[0]), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            assertEquals(HexFormat.of().formatHex(hash), parts[1]);
        } catch (GeneralSecurityException e) {
            // Checked exceptions are turned into test failures.
            throw new AssertionError(e);
        }
    }

    private static AssistantPreferences prefs() {
        // A new instance per call, so each assertion reads what is stored at that moment.
        return new AssistantPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The agreement box. The field-check test shows registration refused until it is ticked.
     */
    private static void tick(RegisterActivity reg) {
        ((CheckBox) reg.findViewById(R.id.ck_check)).setChecked(true);
    }

    private static void register(RegisterActivity reg, String phone, String password, String toast) {
        type(reg, R.id.et_phone_number, phone);
        type(reg, R.id.et_password, password);
        clickFor(reg, R.id.btn_register, toast);
    }

    private static void logIn(String phone, String password, String toast) {
        logIn(open(LoginActivity.class), phone, password, toast);
    }

    private static void logIn(LoginActivity login, String phone, String password, String toast) {
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        clickFor(login, R.id.btn_login, toast);
    }

    /** A new account, registered from its screen. */
    private static String newAccount() {
        String phone = TestSupport.newPhone();
        RegisterActivity reg = open(RegisterActivity.class);
        tick(reg);
        // Registration alone selects no user, as registerFromTheLoginScreen asserts.
        register(reg, phone, PASSWORD, "注册成功");
        return phone;
    }

    /** A new account, logged in from the side menu; MainActivity stays open. */
    private String registerAndLogIn() {
        String phone = newAccount();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // While nobody is logged in, tapping the nickname opens LoginActivity.
        main.get().findViewById(R.id.primary_tv_nickname).performClick();
        LoginActivity login = follow(main.get(), LoginActivity.class);
        logIn(login, phone, PASSWORD, "登录成功");
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
        // Reruns the resume step so the side menu shows the newly logged-in user.
        main.pause().resume();
        return phone;
    }

    private <T extends Activity> T fromMenu(int item, Class<T> type) {
        main.get().findViewById(item).performClick();
        return follow(main.get(), type);
    }

    private <T extends Activity> T fromSettings(int item, Class<T> type) {
        // Each call opens a fresh settings screen from the menu before tapping the item.
        UserSettingActivity setting = fromMenu(R.id.primary_setting, UserSettingActivity.class);
        setting.findViewById(item).performClick();
        return follow(setting, type);
    }

    @Test
    public void registerFromTheLoginScreen() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        RegisterActivity reg = follow(login, RegisterActivity.class);
        reg.findViewById(R.id.tv_agreement).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog && agreement.isShowing());
        agreement.findViewById(R.id.btn_agreement_ok).performClick();
        tick(reg);
        String phone = TestSupport.newPhone();
        register(reg, phone, PASSWORD, "注册成功");
        assertTrue(reg.isFinishing());
        // Registering does not log the user in.
        assertNull(selected());

        RegisterActivity again = open(RegisterActivity.class);
        tick(again);
        type(again, R.id.et_phone_number, phone);
        type(again, R.id.et_password, PASSWORD);
        again.findViewById(R.id.btn_register).performClick();
        // Registering the same phone again brings up ErrorRegisterDialog, which names the phone.
        // Its login button opens LoginActivity and finishes the register screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorRegisterDialog);
        Dialog taken = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) taken.findViewById(R.id.tv_error_register)).getText().toString().contains(phone));
        taken.findViewById(R.id.btn_error_login).performClick();
        follow(again, LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInFromTheSideMenu() {
        String phone = registerAndLogIn();
        assertEquals(phone, selected().getUsername());
        // Both the user row and the preferences hold a digest of the password, checked against the
        // same password.
        assertDigestOf(PASSWORD, selected().getPassword());
        assertEquals(phone, prefs().getPhoneContent());
        assertDigestOf(PASSWORD, prefs().getPasswordContent());
        assertEquals(selected().getNickname(), text(main.get(), R.id.primary_tv_nickname));
        assertEquals("签到", text(main.get(), R.id.btn_sign));
        assertTrue(main.get().findViewById(R.id.btn_sign).isEnabled());
        // a flag left from an earlier day: the server's answer for today sets the button
        App.daoManager.getUserDao().updateByUsername(phone, "sign", "true");
        MainActivity later = open(MainActivity.class);
        // Waits because the button is re-enabled only after the server's answer arrives.
        waitUntil(() -> later.findViewById(R.id.btn_sign).isEnabled());
        assertEquals("签到", text(later, R.id.btn_sign));
    }

    @Test
    public void silentReLoginAfterTheServerForgetsTheTicket() {
        String phone = registerAndLogIn();
        String ticket = selected().getTicket();
        // The server does not know this ticket, so the next request is refused with the timeout
        // toast and SoftLoginActivity starts.
        App.daoManager.getUserDao().updateByUsernameForTicket(phone, "expired");
        ReviseNickNameActivity nick = open(ReviseNickNameActivity.class);
        type(nick, R.id.et_nickname, "N" + phone.substring(3));
        clickFor(nick, R.id.doBtn, "登录超时，请重新登录");
        SoftLoginActivity soft = follow(nick, SoftLoginActivity.class);
        waitUntil(soft::isFinishing);
        // After the silent re-login, the stored ticket equals the one from the first login. The
        // second click then succeeds.
        assertEquals(ticket, selected().getTicket());
        clickFor(nick, R.id.doBtn, "昵称修改成功");
    }

    @Test
    public void logOutFromAccountSettings() {
        String phone = registerAndLogIn();
        clickFor(main.get(), R.id.btn_sign, "签到成功");
        main.pause().resume();
        // After signing in for the day, the resumed menu disables the button.
        assertFalse(main.get().findViewById(R.id.btn_sign).isEnabled());
        UserSettingActivity setting = fromMenu(R.id.primary_setting, UserSettingActivity.class);
        assertEquals(phone, text(setting, R.id.setting_tv_username));
        clickFor(setting, R.id.setting_button_logout, "登出成功");
        assertTrue(setting.isFinishing());
        // The settings screen finishes with LOGIN_OUT so its caller can react.
        assertEquals(UserSettingActivity.LOGIN_OUT, shadowOf(setting).getResultCode());
        assertNull(selected());
        // An empty concatenation means both the phone and the password were cleared.
        assertEquals("", prefs().getPhoneContent() + prefs().getPasswordContent());
        main.pause().resume();
        assertEquals("立即登录", text(main.get(), R.id.primary_tv_nickname));
        // The old user's sign state goes too: 签到 is offered, and tells to log in.
        assertEquals("签到", text(main.get(), R.id.btn_sign));
        clickFor(main.get(), R.id.btn_sign, "签到需要登录");
        // The server ended the device's login: a silent re-login finds nothing.
        ShadowToast.reset();
        SoftLoginActivity soft = open(SoftLoginActivity.class);
        waitUntil(() -> "该设备没有已登录的账号".equals(ShadowToast.getTextOfLatestToast()));
        // With nothing to log in, the silent re-login screen stays open rather than finishing.
        assertFalse(soft.isFinishing());
    }

    @Test
    public void resetThePasswordBySmsCode() {
        String phone = registerAndLogIn();
        ForgetPasswordActivity forget = fromSettings(R.id.setting_change_password, ForgetPasswordActivity.class);
        // The reset screen opened from settings comes filled with the logged-in phone.
        assertEquals(phone, text(forget, R.id.et_bindphone));
        forget.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> forget.findViewById(R.id.ll_verification).isShown());
        assertEquals(phone, text(forget, R.id.tv_phone_number));
        // After the 60 s countdown the button sends a new code, and the countdown starts again.
        Button resend = forget.findViewById(R.id.btn_resend_verification);
        // Advances the main looper's clock by 60 s so the resend countdown runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", resend.getText().toString());
        resend.performClick();
        // The button turning disabled shows the countdown restarted after the resend.
        waitUntil(() -> !resend.isEnabled());
        // lastSmsCode gives the newest code, which here is the resent one.
        type(forget, R.id.ed_verification, StubServer.lastSmsCode(phone));
        forget.findViewById(R.id.btn_code).performClick();
        type(forget, R.id.et_newPassword, "newpass2");
        clickFor(forget, R.id.btn_finish, "修改成功，请用新密码登陆");
        waitUntil(forget::isFinishing);
        // A successful reset logs the user out and clears the stored phone.
        assertNull(selected());
        assertEquals("", prefs().getPhoneContent());

        LoginActivity login = open(LoginActivity.class);
        // The same login screen is reused: the old password is now refused, and the new one
        // accepted.
        logIn(login, phone, PASSWORD, "密码错误");
        logIn(login, phone, "newpass2", "登录成功");
        assertDigestOf("newpass2", selected().getPassword());
    }

    @Test
    public void anAppUpdateKeepsTheUserRowsAndTakesTheNewColumns() {
        String phone = registerAndLogIn();
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // the table as an older version made it, without most of today's columns
        db.execSQL("ALTER TABLE user_info RENAME TO x");
        // Rebuilds user_info with only three columns and keeps the row. The onUpgrade call from
        // version 1 to 2 must then restore the columns the DAO reads.
        db.execSQL("CREATE TABLE user_info AS SELECT _id, username, islogin FROM x");
        db.execSQL("DROP TABLE x");
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 2);
        db.close();
        assertEquals(phone, selected().getUsername());
    }

    @Test
    public void changeTheNickname() {
        String phone = registerAndLogIn();
        ReviseNickNameActivity nick = fromSettings(R.id.setting_nickname, ReviseNickNameActivity.class);
        // Dropping the first three digits of the phone gives a name that is different for each
        // account.
        String name = "玩家" + phone.substring(3);
        type(nick, R.id.et_nickname, name);
        clickFor(nick, R.id.doBtn, "昵称修改成功");
        assertTrue(nick.isFinishing());
        assertEquals(name, selected().getNickname());
        main.pause().resume();
        assertEquals(name, text(main.get(), R.id.primary_tv_nickname));
        // The server keeps it: a new login brings it back.
        App.daoManager.getUserDao().updateByUsernameForNickname(phone, "");
        logIn(phone, PASSWORD, "登录成功");
        assertEquals(name, selected().getNickname());
    }

    @Test
    public void changeTheAvatarFromTheGallery() {
        String phone = registerAndLogIn();
        UserSettingActivity setting = fromMenu(R.id.primary_setting, UserSettingActivity.class);
        // the camera given up: no crop follows
        setting.findViewById(R.id.setting_button_change_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_take_photo).performClick();
        // Cancelling the camera result must not start a crop. next may be null, which the
        // assertion allows.
        ShadowActivity.IntentForResult camera = shadowOf(setting).getNextStartedActivityForResult();
        shadowOf(setting).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult next = shadowOf(setting).getNextStartedActivityForResult();
        assertFalse(next != null && "com.android.camera.action.CROP".equals(next.intent.getAction()));
        pickAndCrop(setting);
        waitUntil(() -> !prefs().getImage().equals(""));
        String image = prefs().getImage();

        // 64 is the width of the bitmap the crop returned. The settings avatar, the side menu and
        // the wallet all show that bitmap.
        assertEquals(64, avatarWidth(setting, R.id.setting_avatar));
        main.pause().resume();
        assertEquals(64, avatarWidth(main.get(), R.id.primary_avatar));
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
                new Intent().putExtra("type", "MainActivity")).setup().get();
        assertEquals(64, avatarWidth(wallet, R.id.iv_circle));
        // The server stored the same picture: a new login caches it again.
        prefs().setImage("");
        logIn(phone, PASSWORD, "登录成功");
        assertEquals(image, prefs().getImage());
    }

    /** Picks a gallery picture on the avatar panel; the host's gallery and crop hand back their results. */
    private static void pickAndCrop(UserSettingActivity setting) {
        setting.findViewById(R.id.setting_button_change_avatar).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity shadow = shadowOf(setting);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A gallery item URI. The crop intent must carry this same URI.
        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        // The crop hands back a 64 by 64 bitmap under the "data" extra, filled with one colour.
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3366cc);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    private static int avatarWidth(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void bindAPhoneBySmsCode() {
        String phone = registerAndLogIn();
        BindPhoneActivity bind = fromSettings(R.id.setting_bind_phone, BindPhoneActivity.class);
        String other = TestSupport.newPhone();
        // A second number, bound to the account already logged in.
        type(bind, R.id.et_bind_phone, other);
        bind.findViewById(R.id.btn_bind_send).performClick();
        waitUntil(() -> bind.findViewById(R.id.ll_bind_code).isShown());
        assertEquals(other, text(bind, R.id.tv_bind_phone_number));
        type(bind, R.id.et_bind_code, StubServer.lastSmsCode(other));
        clickFor(bind, R.id.btn_bind, "绑定成功");
        assertTrue(bind.isFinishing());
        // The bound phone now names the same account.
        logIn(other, PASSWORD, "登录成功");
        // Logging in with the bound number and the same password selects the original account.
        assertEquals(phone, selected().getUsername());
    }

    @Test
    public void sendFeedback() {
        String phone = registerAndLogIn();
        SuggestionActivity suggestion = fromMenu(R.id.primary_suggestion, SuggestionActivity.class);
        type(suggestion, R.id.et_content, "下载很快");
        // Four characters typed, out of the 600 allowed.
        assertEquals("4/600字", text(suggestion, R.id.tv_number));
        type(suggestion, R.id.et_QQorEmail, "player@example.com");
        clickFor(suggestion, R.id.btn_commit, "意见反馈成功");
        assertTrue(suggestion.isFinishing());
        // The server received the content and the contact exactly as typed.
        assertArrayEquals(new String[] {"下载很快", "player@example.com"}, StubServer.lastFeedback(phone));
    }
    @Test
    public void registerChecksEachFieldInTurnAndSendsNothingUntilAllPass() {
        RegisterActivity reg = open(RegisterActivity.class);
        String phone = TestSupport.newPhone();
        // The checks run in a fixed order: empty phone, empty password, phone format (too short,
        // or 11 digits starting 12), password length (5 and 13 characters refused), then the
        // agreement. Each call retypes both fields.
        register(reg, "", PASSWORD, "手机号不能为空");
        register(reg, phone, "", "密码不能为空");
        register(reg, "13900", PASSWORD, "请填写正确手机号码");
        register(reg, "12345678901", PASSWORD, "请填写正确手机号码");
        register(reg, phone, "12345", "请填写正确的密码");
        register(reg, phone, "1234567890123", "请填写正确的密码");
        register(reg, phone, PASSWORD, "请仔细阅读条款并勾选");
        tick(reg);
        // The last attempt uses the same phone and succeeds, so none of the refused clicks
        // registered it.
        register(reg, phone, PASSWORD, "注册成功");
    }

    @Test
    public void loginRefusalsSelectNobodyAndANewLoginReplacesTheSelectedUser() {
        String first = newAccount();
        MainActivity m = open(MainActivity.class);
        // The settings item also sends a logged-out user to LoginActivity.
        m.findViewById(R.id.primary_setting).performClick();
        LoginActivity login = follow(m, LoginActivity.class);
        logIn(login, first, "wrong99", "密码错误");
        // A fresh phone has no account, so the login is refused with 账号不存在.
        logIn(login, TestSupport.newPhone(), PASSWORD, "账号不存在");
        assertFalse(login.isFinishing());
        assertNull(selected());
        assertEquals("", prefs().getPhoneContent());

        String second = newAccount();
        // Each logIn opens a new login screen. A later login replaces the selected user and the
        // stored phone.
        logIn(first, PASSWORD, "登录成功");
        logIn(second, PASSWORD, "登录成功");
        assertEquals(second, selected().getUsername());
        logIn(first, PASSWORD, "登录成功");
        assertEquals(first, selected().getUsername());
        assertEquals(first, prefs().getPhoneContent());
    }

    @Test
    public void avatarNeedsAUserAndARefusedUploadCachesNothing() {
        UserSettingActivity none = open(UserSettingActivity.class);
        // Without a user, the avatar button only shows a toast and opens the login screen.
        clickFor(none, R.id.setting_button_change_avatar, "请先登录后再执行操作");
        follow(none, LoginActivity.class);

        String phone = registerAndLogIn();
        // With an unknown ticket the upload is refused, so neither the image cache nor the
        // settings avatar takes the 64-pixel crop.
        App.daoManager.getUserDao().updateByUsernameForTicket(phone, "expired");
        UserSettingActivity setting = open(UserSettingActivity.class);
        ShadowToast.reset();
        pickAndCrop(setting);
        waitUntil(() -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getImage());
        assertEquals(48, avatarWidth(setting, R.id.setting_avatar));
    }

    @Test
    public void passwordResetWithAWrongCodeKeepsTheOldPassword() {
        String phone = newAccount();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_login_forget).performClick();
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        // Reached from the login screen, so the phone has to be typed in.
        type(forget, R.id.et_bindphone, phone);
        forget.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> forget.findViewById(R.id.ll_verification).isShown());
        type(forget, R.id.ed_verification, wrongCode(phone));
        forget.findViewById(R.id.btn_code).performClick();
        type(forget, R.id.et_newPassword, "newpass2");
        clickFor(forget, R.id.btn_finish, "验证码错误");
        // A wrong code keeps the screen open, and the old password still logs in.
        assertFalse(forget.isFinishing());
        logIn(login, phone, PASSWORD, "登录成功");
    }

    @Test
    public void aTakenNicknameIsRefusedAndTheLocalNameKept() {
        String first = registerAndLogIn();
        ReviseNickNameActivity nick = open(ReviseNickNameActivity.class);
        String name = "玩家" + first.substring(3);
        type(nick, R.id.et_nickname, name);
        clickFor(nick, R.id.doBtn, "昵称修改成功");
        // A second account logs in and becomes the selected user.
        logIn(newAccount(), PASSWORD, "登录成功");
        ReviseNickNameActivity again = open(ReviseNickNameActivity.class);
        type(again, R.id.et_nickname, name);
        clickFor(again, R.id.doBtn, "该昵称已被使用");
        assertFalse(again.isFinishing());
        // The refused name is not stored locally either, so the second user's nickname stays
        // empty.
        assertEquals("", selected().getNickname());
    }

    @Test
    public void bindPhoneRefusesABadNumberAndAWrongCode() {
        registerAndLogIn();
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        type(bind, R.id.et_bind_phone, "12345678901");
        // 12345678901 fails the phone format check before any code is sent.
        clickFor(bind, R.id.btn_bind_send, "请填写正确手机号码");
        String other = TestSupport.newPhone();
        type(bind, R.id.et_bind_phone, other);
        bind.findViewById(R.id.btn_bind_send).performClick();
        waitUntil(() -> bind.findViewById(R.id.ll_bind_code).isShown());
        type(bind, R.id.et_bind_code, wrongCode(other));
        clickFor(bind, R.id.btn_bind, "验证码错误");
        assertFalse(bind.isFinishing());
        // Because of the wrong code, the number was never bound, so logging in with it finds no
        // account.
        logIn(other, PASSWORD, "账号不存在");
    }

    @Test
    public void emptyFeedbackIsRefusedAndTheCounterFlagsTooLongText() {
        registerAndLogIn();
        SuggestionActivity suggestion = open(SuggestionActivity.class);
        clickFor(suggestion, R.id.btn_commit, "反馈内容不能为空");
        assertFalse(suggestion.isFinishing());
        // 601 'a' characters, one over the 600 limit. The char array starts as zeros, which are
        // replaced with 'a'.
        type(suggestion, R.id.et_content, new String(new char[601]).replace('\0', 'a'));
        assertEquals("已超字数", text(suggestion, R.id.tv_number));
    }
}
