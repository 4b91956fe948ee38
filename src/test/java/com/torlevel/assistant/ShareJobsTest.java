/*
 * Drives whole user flows across activities under Robolectric: registering and logging in through
 * LoginActivity, going from LauncherActivity to MainActivity, then opening the lottery, game,
 * wallet or task screen and picking a target in ShareTypeDialog. The WXAPIFactory, Tencent and
 * WeiboShareSDK classes expose static fields that hold the last request and the answer to give.
 * setUp resets these fields and the activities' static dialogs before each test, and tests read
 * them once the callback activity has finished. assertRewarded then checks a share from three
 * sides: the server's record, the task row on AssignmentActivity, and the matching ledger row on
 * TrafficActivity. Other tests cover the login gate and disabled SMS option, cancelled shares, a
 * push notification and the double-back exit.
 */
package com.torlevel.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.torlevel.assistant.activity.AssignmentActivity;
import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.activity.HomeActivity;
import com.torlevel.assistant.activity.LauncherActivity;
import com.torlevel.assistant.activity.LoginActivity;
import com.torlevel.assistant.activity.LotteryActivity;
import com.torlevel.assistant.activity.MainActivity;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.activity.TrafficActivity;
import com.torlevel.assistant.broadcast.NotificationReceiver;
import com.torlevel.assistant.dialog.ShareTypeDialog;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.qqapi.QQShareActivity;
import com.torlevel.assistant.sinaapi.WeiBoShareActivity;
import com.torlevel.assistant.util.CodecUtil;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** Sharing through WeChat, QQ and Weibo from its four screens, push notifications, exit. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Statics live as long as the sandbox, across tests.
        WXAPIFactory.lastReq = null;
        WXAPIFactory.registeredAppId = null;
        WXAPIFactory.answer = BaseResp.ErrCode.ERR_OK;
        Tencent.lastShareParams = null;
        Tencent.userCancels = false;
        WeiboShareSDK.lastRequest = null;
        WeiboShareSDK.answer = WBConstants.ErrorCode.ERR_OK;
        // The share dialogs are static fields on the activities. Clearing them stops a dialog left
        // by an earlier test from satisfying a later test's isShowing or findViewById checks.
        GameActivity.mShareTypeDialog = null;
        LotteryActivity.mShareTypeDialog = null;
        AssignmentActivity.mShareTypeDialog = null;
        MyWalletActivity.mShareTypeDialog = null;
        MyWalletActivity.mInviteFriendDialog = null;
    }

    // ------------------------------------------------------------------ shared steps

    /** Registers a new account and logs it in on LoginActivity; returns the phone (user name). */
    private String login() {
        // Registration goes straight through AppRequest; only the login is driven through the UI.
        // The failure callback leaves the flag false, so a failed registration stalls this wait
        // instead of going on to log in an account that does not exist.
        final String phone = TestSupport.newPhone();
        final AtomicBoolean registered = new AtomicBoolean();
        new AppRequest(app, new AppRequest.AppRequestListener() {
            @Override
            public void appRequestSuccess(Object obj) {
                registered.set(true);
            }

            @Override
            public void appRequestFailed(String errorMsg) {
            }
        }).RegisterRequest(phone, "secret1", phone, "WIFI", "", "", "register", "");
        TestSupport.waitUntil(registered::get);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // LoginActivity finishing itself is the only sign of a successful login that this helper
        // relies on; the returned phone is the user name later tests pass to StubServer.shares.
        TestSupport.waitUntil(login::isFinishing);
        return phone;
    }

    /** LauncherActivity, then the MainActivity it opens. */
    private MainActivity main() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // MainActivity is built from the exact Intent the launcher started, taken from the
        // launcher's shadow, so it receives whatever extras the launcher puts on it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
    }

    /** Waits for the app (or an SDK on its behalf) to start an activity, and builds it from that Intent. */
    private <T extends Activity> T next(Class<T> type) {
        final AtomicReference<Intent> started = new AtomicReference<Intent>();
        // getNextStartedActivity removes the Intent from the application's queue, so the first
        // non-null one is kept. The null check stops a later poll from replacing it.
        TestSupport.waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && started.get() == null) {
                started.set(i);
            }
            return started.get() != null;
        });
        // Comparing the component's class name makes the test fail when the app starts a different
        // activity from the one expected.
        assertEquals(type.getName(), started.get().getComponent().getClassName());
        return Robolectric.buildActivity(type, started.get()).setup().get();
    }

    private static ListView loaded(Activity activity, int listId) {
        final ListView list = activity.findViewById(listId);
        // The lists are filled from server responses after setup, so this waits until the adapter
        // exists and has at least one row.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The row of the task list whose name is task. */
    private static View taskRow(ListView tasks, String task) {
        // Each row is built fresh with getView and a null convertView. A row matches when its name
        // starts with the task plus ":", so "分享时时彩" matches "分享时时彩:…" but not another task whose
        // name only begins with those words.
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            View row = tasks.getAdapter().getView(i, null, tasks);
            if (text(row, R.id.tv_assigment_name).startsWith(task + ":")) {
                return row;
            }
        }
        // fail throws, so the null return is reached only to satisfy the compiler.
        fail("no task " + task);
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private GameActivity openFirstGame() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView games = loaded(home, R.id.lv_home_game);
        // Position 0 is the ad header.
        games.getAdapter().getView(1, null, games).findViewById(R.id.rl_item_game).performClick();
        return next(GameActivity.class);
    }

    /**
     * The server recorded exactly this share; the task list shows the task done and the diamond
     * ledger its reward.
     */
    private void assertRewarded(final String phone, String record, String task, String prize) {
        // The wait ends on the first recorded share. The equality then requires exactly one record
        // equal to record, so a duplicate report or a different page, type or URL fails.
        TestSupport.waitUntil(() -> !StubServer.shares(phone).isEmpty());
        assertEquals(Collections.singletonList(record), StubServer.shares(phone));
        AssignmentActivity tasks = Robolectric.buildActivity(AssignmentActivity.class).setup().get();
        assertEquals("完成", text(taskRow(loaded(tasks, R.id.lv_assignment), task), R.id.btn_assigment));
        // TrafficActivity opened with type 2 is read as the ledger. Its rows are searched for the
        // subject "完成任务：" plus the task, and that row's fee must be "+" plus prize, e.g. prize "3"
        // gives "+3".
        TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class,
                new Intent(app, TrafficActivity.class).putExtra("type", 2)).setup().get();
        ListView ledger = loaded(traffic, R.id.lv_traffic);
        for (int i = 0; i < ledger.getAdapter().getCount(); i++) {
            View row = ledger.getAdapter().getView(i, null, ledger);
            if (text(row, R.id.tv_traffic_subject).equals("完成任务：" + task)) {
                assertEquals("+" + prize, text(row, R.id.tv_traffic_fee));
                return;
            }
        }
        fail("no ledger row for " + task);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void shareTheLotteryToWeChatFriends() {
        String phone = login();
        // WeChat asks the app to register itself; WXRegisterBroadcastReceiver answers.
        shadowOf(app).grantPermissions("com.tencent.mm.plugin.permission.SEND");
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
                .setPackage(app.getPackageName()));
        // Running the main looper delivers the broadcast, so the receiver has registered the app
        // id before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(WXAPIFactory.registeredAppId);

        main().findViewById(R.id.primary_sscai).performClick();
        LotteryActivity lottery = next(LotteryActivity.class);
        lottery.findViewById(R.id.iv_share).performClick();
        ShareTypeDialog dialog = LotteryActivity.mShareTypeDialog;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_wx_friend).performClick();
        // WXEntryActivity is started on the app's behalf to deliver WeChat's answer, which is
        // ERR_OK after setUp. The toast, the dialog dismissal and the finish checked below follow
        // from that answer.
        WXEntryActivity entry = next(WXEntryActivity.class);

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // Sent under the app id the app registered with WeChat.
        assertEquals(WXAPIFactory.registeredAppId, WXAPIFactory.lastReqAppId);
        // The expected URL is rebuilt from the shareType_url format using the page name, the phone
        // DES-encoded by CodecUtil, and share type "1". The same URL must appear in the server
        // record "hoursOfLottery 1 <url>".
        String url = app.getString(R.string.shareType_url, "hoursOfLottery", CodecUtil.DES(phone, true), "1");
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(url, req.message.mediaObject.webpageUrl);
        assertEquals(app.getString(R.string.share_lottery_title), req.message.title);
        assertNotNull(req.message.thumbData);
        assertFalse(dialog.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertRewarded(phone, "hoursOfLottery 1 " + url, "分享时时彩", "3");
    }

    @Test
    public void shareAGameToQQ() {
        String phone = login();
        main();
        GameActivity game = openFirstGame();
        // The game is looked up in the local DAO by the package name passed in GameActivity's
        // Intent, so the expected title and icon belong to the game actually opened.
        GameInfo info = App.daoManager.getGameDao()
                .queryByPackageName(game.getIntent().getStringExtra("gamePackageName"));
        game.findViewById(R.id.iv_share).performClick();
        ShareTypeDialog dialog = GameActivity.mShareTypeDialog;
        dialog.findViewById(R.id.ll_qq).performClick();
        final QQShareActivity qq = next(QQShareActivity.class);
        // QQShareActivity finishes itself once the Tencent call answers, and that happens after
        // setup, so the test waits for it before reading the captured params.
        TestSupport.waitUntil(qq::isFinishing);

        Bundle params = Tencent.lastShareParams;
        assertEquals(1, params.getInt("req_type"));
        assertEquals(app.getString(R.string.share_game_title, info.getGameName()), params.getString("title"));
        // Game shares use the fixed share URL for type "3". The same URL, prefixed with "game 3 ",
        // is the server record assertRewarded expects.
        assertEquals(Utils.getShareUrl("3"), params.getString("targetUrl"));
        assertEquals(info.getGameIcon(), params.getString("imageUrl"));
        assertFalse(dialog.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertRewarded(phone, "game 3 " + Utils.getShareUrl("3"), "分享游戏", "2");
    }

    @Test
    public void inviteFriendsThroughWeibo() {
        String phone = login();
        main().findViewById(R.id.primary_wallet).performClick();
        MyWalletActivity wallet = next(MyWalletActivity.class);
        wallet.findViewById(R.id.btn_invite_friends).performClick();
        // The invite button opens both the invite dialog and the share-type dialog at once; both
        // must be closed after the Weibo share.
        assertTrue(MyWalletActivity.mInviteFriendDialog.isShowing());
        assertTrue(MyWalletActivity.mShareTypeDialog.isShowing());
        MyWalletActivity.mShareTypeDialog.findViewById(R.id.ll_weibo).performClick();
        // Weibo answers the activity the manifest declares for its action: WeiBoShareActivity.
        WeiBoShareActivity weibo = next(WeiBoShareActivity.class);

        SendMultiMessageToWeiboRequest req = WeiboShareSDK.lastRequest;
        assertEquals("趣玩盒好友分享", req.multiMessage.textObject.text);
        assertEquals(Utils.getShareUrl("4"), req.multiMessage.mediaObject.actionUrl);
        assertEquals(app.getString(R.string.share_invite_title), req.multiMessage.mediaObject.title);
        assertNotNull(req.multiMessage.mediaObject.thumbData);
        assertFalse(MyWalletActivity.mInviteFriendDialog.isShowing());
        assertFalse(MyWalletActivity.mShareTypeDialog.isShowing());
        assertTrue(weibo.isFinishing());
        // the token the Weibo login handed over is kept, with its lifetime
        assertEquals("2.00stand-in-token", app.getSharedPreferences("com_weibo_sdk_android", 0).getString("access_token", null));
        // expires_in is stored as an absolute time in milliseconds, so it must lie after the
        // current clock instead of being a short lifetime in seconds.
        assertTrue(app.getSharedPreferences("com_weibo_sdk_android", 0).getLong("expires_in", 0) > System.currentTimeMillis());
        // The Weibo success toast arrives after the activity has finished, so it is waited for
        // rather than asserted immediately as in the other tests.
        TestSupport.waitUntil(() -> "新浪微博分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertRewarded(phone, "recommendRegister 4 " + Utils.getShareUrl("4"), "邀请分享", "3");
    }

    @Test
    public void shareTheRedPacketToWeChatMoments() {
        String phone = login();
        main();
        AssignmentActivity tasks = Robolectric.buildActivity(AssignmentActivity.class).setup().get();
        // Here the share starts from the task list's own button on the "听天由红" row, not from a game
        // or lottery screen. It is sent to Moments (the WXSceneTimeline scene) with page "tthb"
        // and type "2".
        taskRow(loaded(tasks, R.id.lv_assignment), "听天由红").findViewById(R.id.btn_assigment).performClick();
        ShareTypeDialog dialog = AssignmentActivity.mShareTypeDialog;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_wx_friend_circle).performClick();
        WXEntryActivity entry = next(WXEntryActivity.class);

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        String url = app.getString(R.string.shareType_url, "tthb", CodecUtil.DES(phone, true), "2");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url, req.message.mediaObject.webpageUrl);
        assertEquals(app.getString(R.string.share_red_title), req.message.title);
        assertNotNull(req.message.thumbData);
        assertFalse(dialog.isShowing());
        assertTrue(entry.isFinishing());
        assertRewarded(phone, "tthb 2 " + url, "听天由红", "3");
    }

    @Test
    public void shareDialogNeedsALoginAndHasNoSms() {
        // No login happens before opening the game, so the first share attempt runs without a
        // logged-in user.
        main();
        GameActivity game = openFirstGame();
        game.findViewById(R.id.iv_share).performClick();
        ShareTypeDialog dialog = GameActivity.mShareTypeDialog;
        dialog.findViewById(R.id.ll_wx_friend).performClick();
        // Without a login, choosing WeChat only shows the login prompt and dismisses the dialog;
        // nothing is sent.
        assertEquals("请先登录后再进行分享", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        login();
        game.findViewById(R.id.iv_share).performClick();
        // The static is read again after the new click, because the previous dialog was dismissed.
        dialog = GameActivity.mShareTypeDialog;
        dialog.findViewById(R.id.ll_message).performClick();
        // The SMS option only shows a "not yet available" toast and, unlike the other options,
        // leaves the dialog open.
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Running the main looper lets any posted work happen first. The null checks then show
        // that cancel and the disabled options sent nothing to any SDK and started no activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WXAPIFactory.lastReq);
        assertNull(Tencent.lastShareParams);
        assertNull(WeiboShareSDK.lastRequest);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelledSharesShowTheCancelTextAndReportNothing() {
        String phone = login();
        main().findViewById(R.id.primary_sscai).performClick();
        LotteryActivity lottery = next(LotteryActivity.class);

        // Each SDK's answer is switched to its cancel code just before that SDK's share. The
        // toasts are checked in turn, each read right after its own callback activity finishes.
        WXAPIFactory.answer = BaseResp.ErrCode.ERR_USER_CANCEL;
        lottery.findViewById(R.id.iv_share).performClick();
        LotteryActivity.mShareTypeDialog.findViewById(R.id.ll_wx_friend).performClick();
        assertTrue(next(WXEntryActivity.class).isFinishing());
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());

        Tencent.userCancels = true;
        lottery.findViewById(R.id.iv_share).performClick();
        LotteryActivity.mShareTypeDialog.findViewById(R.id.ll_qq).performClick();
        final QQShareActivity qq = next(QQShareActivity.class);
        TestSupport.waitUntil(qq::isFinishing);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());

        WeiboShareSDK.answer = WBConstants.ErrorCode.ERR_CANCEL;
        lottery.findViewById(R.id.iv_share).performClick();
        LotteryActivity.mShareTypeDialog.findViewById(R.id.ll_weibo).performClick();
        assertTrue(next(WeiBoShareActivity.class).isFinishing());
        assertEquals("新浪微博分享取消！", ShadowToast.getTextOfLatestToast());

        // Nothing was reported: a later request still finds the lottery share task open.
        AssignmentActivity tasks = Robolectric.buildActivity(AssignmentActivity.class).setup().get();
        // "前往" is the task button before completion, as opposed to "完成" after it. Together with
        // the empty server record, this shows that none of the three cancelled shares was
        // reported.
        assertEquals("前往", text(taskRow(loaded(tasks, R.id.lv_assignment), "分享时时彩"), R.id.btn_assigment));
        assertTrue(StubServer.shares(phone).isEmpty());
    }

    @Test
    public void pushMessageShowsANotification() {
        // As a push would: the receiver's action, addressed to this app.
        app.sendBroadcast(new Intent(NotificationReceiver.NAME).setPackage(app.getPackageName())
                .putExtra("message", "今晚8点时时彩加开一期"));
        // Running the main looper delivers the broadcast to NotificationReceiver before the
        // notification manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, with the pushed message as its content text.
        assertEquals(1, shown.size());
        assertEquals("今晚8点时时彩加开一期", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    @SuppressWarnings("removal") // the SecurityManager stops System.exit (allowed by the pom's argLine)
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = main();
        // The same ACTION_DOWN event is dispatched for all three presses; only the time between
        // presses differs.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After the 2-second window a press only warns again.
        Thread.sleep(3000);
        // Resetting the toasts makes sure the next assertion sees a new warning, not the first one
        // read again.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Resetting here lets the final assertNull show that the exiting press shows no toast.
        ShadowToast.reset();

        // The second press within the window finishes and ends the process: the exit is
        // intercepted so that this JVM survives it.
        final AtomicReference<Integer> exitStatus = new AtomicReference<Integer>();
        SecurityManager previous = System.getSecurityManager();
        // Every permission check is allowed except exit. checkExit records the status and throws,
        // so System.exit comes back out of dispatchKeyEvent as a SecurityException instead of
        // stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus.set(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // Reached only if the third press returned without calling System.exit.
            fail("no exit");
        } catch (SecurityException expected) {
            // The exit must request status 0.
            assertEquals(Integer.valueOf(0), exitStatus.get());
        } finally {
            // The previous manager is restored in finally, so later tests run without the exit
            // interception even when an assertion fails.
            System.setSecurityManager(previous);
        }
        // finish must run before System.exit is called, since the exit throws here and nothing
        // after it in the back handler runs.
        assertTrue(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
