/*
 * Drives the app's reward screens end to end under Robolectric against a stub server, checking
 * what each screen shows, the toasts it raises and the balances that follow. Tests create fresh
 * accounts through the request API and log in through the real login screen. They then build
 * activities, click their views and poll with waitUntil until the server's reply is shown. A
 * screen reached by a click is built from the Intent the previous screen started, so a test
 * follows the path a user would. The lottery tests shift the stub server's clock through
 * StubServer.lotteryHours and set it back to zero in a finally block.
 */
package com.torlevel.assistant;

import static com.torlevel.assistant.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.torlevel.assistant.activity.*;
import com.torlevel.assistant.dialog.MallDialog;
import com.torlevel.assistant.dialog.SignPayDialog;
import com.torlevel.assistant.model.MallInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.view.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The reward jobs (sign-in, draws, lottery, mall, wallet, prizes, tasks), each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {
    /**
     * Issue numbers and the countdown are computed in this zone, so the values built here line up
     * with the ones the server sends.
     */
    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");

    @Before
    public void setUp() {
        // Runs before every test, so each test talks to a running stub server; the tests register
        // their own phones instead of reusing another test's account.
        TestSupport.startServer();
    }

    /**
     * Runs one request and blocks until it succeeds: the listener only sets a flag on success, so
     * a failed reply never ends the wait.
     */
    private static void call(Consumer<AppRequest> request) {
        AtomicBoolean done = new AtomicBoolean();
        // The request is built on the application context, so it needs no screen to be open.
        request.accept(new AppRequest(RuntimeEnvironment.getApplication(), new AppRequest.AppRequestListener() {
            @Override
            public void appRequestSuccess(Object object) {
                done.set(true);
            }

            @Override
            public void appRequestFailed(String errorMsg) {
            }
        }));
        waitUntil(done::get);
    }

    /**
     * Registers a new phone number with password secret1 directly through the request API; inviter
     * is an existing account's phone or empty, and the wallet test shows the inviter then earns 10
     * diamonds.
     */
    private static String register(String inviter) {
        String phone = TestSupport.newPhone();
        call(r -> r.RegisterRequest(phone, "secret1", phone, "WIFI", "", "", "register", inviter));
        return phone;
    }

    /** A new account, logged in through LoginActivity. */
    private static String login() {
        String phone = register("");
        // The login screen finishes only after a successful reply, so waiting for isFinishing
        // waits for the login itself; the account then becomes the DAO's selected user, which
        // exchange and the later screens read.
        LoginActivity login = build(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        return phone;
    }

    /** Spends the selected user's 50 diamonds on 100元宝, a step before the job under test. */
    private static void exchange() {
        // Reads the name and ticket stored by the last login, so exchange only works after
        // login().
        String user = App.daoManager.getUserDao().findSelected().getUsername();
        String ticket = App.daoManager.getUserDao().findSelected().getTicket();
        // The bought item lands in My Prizes, which myPrizesClaim claims. Spending all 50 diamonds
        // leaves 0, which is why the later re-sign in signInAndReSignFromTheCalendar is refused.
        call(r -> r.mallPrizesExchangeRequest("mall", "takeMallInfo", user, "302", ticket, "50", "100元宝"));
    }

    private static <T extends Activity> T build(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent when this returns.
        return buildActivity(type).setup().get();
    }

    /** The screen the last one started, built from its Intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each started
        // screen can be taken only once. The class check fails the test if the click opened a
        // different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured Intent hands its extras, such as "type", to the new screen.
        return buildActivity(type, intent).setup().get();
    }

    private static void expectToast(String text) {
        // Resetting after a match keeps a later expectToast with the same text, such as a second
        // 投注成功, from being met by this toast.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(Activity a, int id, String text) {
        waitUntil(() -> text.equals(text(a, id)));
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener is set, so the assert also checks
        // that the view is wired.
        assertTrue(a.findViewById(id).performClick());
    }

    /** The rows of a list or grid once the reply is shown; a tall layout binds them all. */
    private static List<View> rows(Activity a, int id, int count) {
        AbsListView list = a.findViewById(id);
        // Waits until the adapter holds at least count items and at least one row has been laid
        // out.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count && list.getChildCount() > 0);
        // Only when fewer rows are bound than asked for is the list measured and laid out at
        // exactly 720 by 4000 pixels. This makes it create views for the extra items, such as 9
        // task rows or 24 past draws. The views returned are the bound children from the first
        // visible item onward.
        if (list.getChildCount() < count) {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
        }
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts shown, each followed by "|". */
    private static String texts(View v) {
        // Walks depth first: a TextView, including a Button, adds its text and "|", and a
        // ViewGroup adds its children in order. Visibility is not checked, so hidden texts count
        // too. A mall row gives, for example, "30M流量包|30 钻石|已售 3 | 剩余 97|兑换|".
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static int today() {
        // Uses the default time zone, like the Calendar in tapDay, so the day tapped and the day
        // counted agree.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private static String date(Calendar c) {
        // %tF gives the ISO year-month-day form; taking the first seven characters keeps year and
        // month.
        return String.format(Locale.US, "%tF", c);
    }

    /** Taps a day of this month on the sign-in calendar as a finger would. */
    private static void tapDay(SignActivity sign, int day) {
        CalendarView cal = sign.findViewById(R.id.calendar);
        waitUntil(() -> cal.getWidth() > 0);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // The first of the month's weekday offset (0 for Sunday) plus day - 1 gives the cell. For
        // a month starting on a Wednesday the offset is 3, so day 10 is cell 12: column 5
        // (Friday), row 1.
        int i = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1; // cell index below the weekday row
        // Since i - day is offset - 1, this is the rounded-up count of (offset + days in month) /
        // 7. For offset 3 in a 31-day month: (2 + 31 + 7) / 7 = 5 weeks.
        int weeks = (i - day + c.getActualMaximum(Calendar.DAY_OF_MONTH) + 7) / 7;
        // x is the centre of the column. The height is split into weeks + 0.6 units, and the row
        // is hit at row + 1.1 units. With a width of 700, a height of 560 and 5 weeks, cell 12 is
        // tapped at x = 550, y = 210.
        float x = cal.getWidth() / 7f * (i % 7 + 0.5f), y = cal.getHeight() / (weeks + 0.6f) * (i / 7 + 1.1f);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same point and time make a tap, not a drag.
            cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** Re-signs yesterday from the calendar and confirms the dialog. */
    private static void reSignYesterday(SignActivity sign) throws ReflectiveOperationException {
        // From the 2nd of the month on, yesterday is a cell of this month and is tapped like any
        // other day.
        if (today() > 1) {
            tapDay(sign, today() - 1);
        } else { // the calendar shows this month only: its own call for yesterday
            // Reads the listener the screen installed into the calendar by its field name, so
            // renaming the field breaks this branch.
            Field f = CalendarView.class.getDeclaredField("onCalendarClickListener");
            f.setAccessible(true);
            Calendar y = Calendar.getInstance();
            y.add(Calendar.DAY_OF_MONTH, -1);
            ((CalendarView.OnCalendarClickListener) f.get(sign.findViewById(R.id.calendar)))
                    .onCalendarClick_replenish(date(y));
        }
        // The re-sign tap opens SignPayDialog, and confirming it sends the paid re-sign; the
        // balance check in the calendar test shows it costs 10 diamonds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignPayDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_sign_pay_commit).performClick();
    }

    private static MyWalletActivity wallet() {
        // Each call builds a new wallet screen, so the figures are fetched fresh from the server;
        // a non-empty diamond text means the reply has been shown.
        MyWalletActivity w = buildActivity(MyWalletActivity.class, new Intent().putExtra("type", "MainActivity"))
                .setup().get();
        waitUntil(() -> text(w, R.id.diamond).length() > 0);
        return w;
    }

    private static String issue(int hours) {
        // Truncates the Beijing time to the hour and adds the offset plus the server's own shift,
        // then formats it as yyyyMMddHH. issue(0) is the current issue, issue(1) and issue(2) are
        // the next ones and issue(-1) is the last one drawn.
        return ZonedDateTime.now(BEIJING).truncatedTo(ChronoUnit.HOURS).plusHours(hours + StubServer.lotteryHours)
                .format(DateTimeFormatter.ofPattern("yyyyMMddHH"));
    }

    /** The lottery screen opened from the side menu with its issue shown, clear of the turn of the hour. */
    private static ActivityController<LotteryActivity> lottery() throws InterruptedException {
        // The expected issue text below is computed once. Waiting out the last ten seconds of the
        // hour keeps the screen's issue and this one from falling on different sides of the turn.
        while (ZonedDateTime.now(BEIJING).getMinute() == 59 && ZonedDateTime.now(BEIJING).getSecond() > 50) {
            Thread.sleep(1000);
        }
        ActivityController<LotteryActivity> c = buildActivity(LotteryActivity.class,
                new Intent().putExtra("type", "MainActivity")).setup();
        waitText(c.get(), R.id.tv_Issue, "[第" + issue(0) + "期]");
        return c;
    }

    /** The page the screen loads is the billing service's payment page for the order. */
    private static void assertPayPage(H5GameActivity page, String params) {
        // The URL is also the assert message, so a failure shows what was loaded. It must begin
        // with the server URL plus "pay?" and contain the given query part.
        String url = shadowOf((WebView) page.findViewById(R.id.wv_h5game)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page.getString(R.string.server_url) + "pay?") && url.contains(params));
    }

    @Test
    public void signInFromTheSideMenu() {
        // The first click is made while logged out, which only raises the login-required toast.
        ActivityController<MainActivity> c = buildActivity(MainActivity.class).setup();
        click(c.get(), R.id.btn_sign);
        expectToast("签到需要登录");

        String phone = login();
        // The flag left by yesterday's sign-in: start-up takes today's state from the server.
        App.daoManager.getUserDao().updateByUsername(phone, "sign", "true");
        c = buildActivity(MainActivity.class).setup();
        // The flag set above is cleared once start-up has read today's state from the server.
        waitUntil(() -> !App.daoManager.getUserDao().queryStateInSign(phone));
        // The button is checked only after a pause and resume, when the screen shows the refreshed
        // state.
        c.pause().resume();
        Button sign = c.get().findViewById(R.id.btn_sign);
        assertTrue(sign.isEnabled());
        assertEquals("签到", sign.getText().toString());
        click(c.get(), R.id.btn_sign);
        expectToast("签到成功");
        assertEquals("已签到", sign.getText().toString());
        assertEquals("true", App.daoManager.getUserDao().findSelected().getSignInStatus());
        // The button is still enabled after signing, so a second click reaches the server and gets
        // the already-signed reply; it is disabled only after the next resume.
        click(c.get(), R.id.btn_sign);
        expectToast("今天已经签到过了");
        c.pause().resume();
        assertFalse(sign.isEnabled());
    }

    @Test
    public void signInAndReSignFromTheCalendar() throws Exception {
        String phone = login();
        SignActivity sign = build(SignActivity.class);
        // A new account starts with no sign-ins and no streak.
        waitText(sign, R.id.tv_signDay, "已签到0天 连续签到0天");
        tapDay(sign, today());
        expectToast("签到成功");
        waitText(sign, R.id.tv_signDay, "已签到1天 连续签到1天");
        assertTrue(App.daoManager.getUserDao().queryStateInSign(phone));
        reSignYesterday(sign);
        expectToast("补签成功");
        // On the 1st, yesterday falls in last month, so this month's count stays 1 while the
        // streak becomes 2.
        waitText(sign, R.id.tv_signDay, "已签到" + (today() > 1 ? 2 : 1) + "天 连续签到2天");
        assertEquals("45", text(wallet(), R.id.diamond)); // 50 + 5 for the day's sign-in - 10
        AtomicBoolean tapped = new AtomicBoolean(); // both days are now marked: taps on them do nothing
        ((CalendarView) sign.findViewById(R.id.calendar)).setOnCalendarClickListener(new CalendarView.OnCalendarClickListener() {
            @Override
            public void onCalendarClick_replenish(String date) {
                tapped.set(true);
            }

            @Override
            public void onCalendarClick_plenish() {
                tapped.set(true);
            }
        });
        tapDay(sign, today());
        // On the 1st, yesterday is not on the calendar, so today is tapped a second time.
        tapDay(sign, Math.max(1, today() - 1));
        assertFalse(tapped.get());

        login(); // another account, whose diamonds go in the mall first
        exchange();
        sign = build(SignActivity.class);
        waitText(sign, R.id.tv_signDay, "已签到0天 连续签到0天");
        reSignYesterday(sign);
        // After exchange this account has 0 diamonds, below the re-sign price.
        expectToast("钻石不足，去钻石任务看看吧");
    }

    @Test
    public void signInPrizeDrawAndLog() throws ReflectiveOperationException {
        String phone = login();
        ActivityController<SignActivity> c;
        synchronized (TestSupport.serverLock()) { // a gift tapped before the sign state has come does nothing
            c = buildActivity(SignActivity.class).setup();
            click(c.get(), R.id.btn_sign_gift1);
        }
        SignActivity sign = c.get();
        waitText(sign, R.id.tv_signDay, "已签到0天 连续签到0天");
        // The first gift needs a one-day streak and its button shows the highest prize.
        assertEquals("连续签到1天|最高20钻石", text(sign, R.id.tv_sign_gift_name1) + "|" + text(sign, R.id.btn_sign_gift1));
        assertTrue(text(sign, R.id.tv_sign_gift_num3).matches("\\d+人参与"));
        tapDay(sign, today());
        expectToast("签到成功");
        // A one-day streak qualifies for the first gift but not the second, which needs three
        // days.
        click(sign, R.id.btn_sign_gift1);
        expectToast("抽奖成功，请到我的奖品中领取。");
        click(sign, R.id.btn_sign_gift2);
        expectToast("连续签到3天才能参与抽奖");

        c.pause().resume();
        // A draw yields one of these three prizes, and the winners list and My Prizes both show
        // today's date.
        String drawn = "(5钻石|20钻石|50元宝)\\|", day = date(Calendar.getInstance());
        // After resume, the winners list is reloaded until it includes this phone; (?s) lets .*
        // span line breaks in the texts.
        waitUntil(() -> texts(sign.findViewById(R.id.ll_prize)).contains(phone + "|"));
        assertTrue(texts(sign.findViewById(R.id.ll_prize)).matches("(?s).*" + phone + "\\|" + drawn + day + "\\|.*"));
        click(sign, R.id.tv_myprize);
        // The my-prize link finishes the sign screen as it opens My Prizes.
        assertTrue(sign.isFinishing());
        String prize = texts(rows(next(sign, MyPrizeActivity.class), R.id.lv_my_prize, 1).get(0));
        assertTrue(prize, prize.matches("奖品：" + drawn + "获得时间：" + day + "\\|领取\\|"));
    }

    @Test
    public void lotteryIssueCountdownAndBuyingTickets() throws InterruptedException {
        String phone = login();
        // bought when the issue could not be loaded: nothing happens
        String ticket = App.daoManager.getUserDao().findSelected().getTicket();
        // With a bad ticket, loading the screen fails with the login-timeout toast, and the buy
        // click that follows must do nothing; the real ticket is then restored.
        App.daoManager.getUserDao().updateByUsernameForTicket(phone, "expired");
        LotteryActivity failed = buildActivity(LotteryActivity.class, new Intent().putExtra("type", "MainActivity")).setup().get();
        expectToast("登录超时，请重新登录");
        click(failed, R.id.btn_buy);
        App.daoManager.getUserDao().updateByUsernameForTicket(phone, ticket);
        ActivityController<LotteryActivity> c = lottery();
        LotteryActivity l = c.get();
        assertEquals("奖券价格:2|我已购买0张", text(l, R.id.tv_price) + "|" + text(l, R.id.tv_your_info));
        assertTrue(text(l, R.id.tv_ll).matches("\\d+M流量包"));
        waitUntil(() -> text(l, R.id.tv_next2_ssc).matches("\\[第" + issue(2) + "期\\] \\d+M流量包"));
        assertTrue(text(l, R.id.tv_next1_ssc).matches("\\[第" + issue(1) + "期\\] \\d+M流量包"));
        // The countdown runs to the next full hour of the server's clock.
        waitUntil(() -> text(l, R.id.tv_home_time).startsWith("距开奖还有"));
        // Splitting on non-digits leaves an empty first entry for the leading words, so [1] is
        // minutes and [2] seconds. At 47:20 past the hour a countdown of 12:40 gives 760 + 2840 =
        // 3600; five seconds of drift is allowed.
        String[] left = text(l, R.id.tv_home_time).split("\\D+");
        ZonedDateTime now = ZonedDateTime.now(BEIJING);
        int shown = Integer.parseInt(left[1]) * 60 + Integer.parseInt(left[2]) + now.getMinute() * 60 + now.getSecond();
        assertTrue(shown + "s", Math.abs(3600 - shown) <= 5);

        click(l, R.id.btn_subtract);
        click(l, R.id.btn_subtract);
        assertEquals("0", text(l, R.id.tv_buy_num));
        click(l, R.id.btn_buy);
        expectToast("投注数不能为0");
        // Three tickets at 2 diamonds each cost 6.
        for (int i = 0; i < 3; i++) {
            click(l, R.id.btn_add);
        }
        click(l, R.id.btn_buy);
        expectToast("投注成功");
        c.pause().resume();
        waitText(l, R.id.tv_your_info, "我已购买3张");
        assertEquals("46", text(wallet(), R.id.diamond)); // 50 - 3 x 2, + 2 for the betting task
        // 33 tickets would cost 66 diamonds, more than the 46 left.
        for (int i = 0; i < 30; i++) {
            click(l, R.id.btn_add);
        }
        click(l, R.id.btn_buy);
        expectToast("账号余额不足，请做钻石任务赢取");
        click(l, R.id.ll_rule);
        assertEquals(l.getString(R.string.text_activity_lottery_rule), text(next(l, LotteryRuleActivity.class), R.id.tv_text));
    }

    @Test
    public void lotteryDrawsAndMyBetsWithTheirRowActions() throws Exception {
        login();
        LotteryActivity l = lottery().get();
        click(l, R.id.ll_allssc);
        // The past draws are listed newest first, so the top row is the previous hour's issue.
        List<View> draws = rows(next(l, RecordOfLottertActivity.class), R.id.lv_list, 24);
        assertTrue(texts(draws.get(0)).startsWith("【第" + issue(-1) + "期】|"));
        // One ticket at the default count is bought on the current issue; it shows later as
        // 我已购买1张.
        click(l, R.id.btn_buy);
        expectToast("投注成功");
        // About ten years back in hours, so no other bet shares that issue.
        int hours = -24 * 3650; // an hour long ago, all to this bet
        try {
            // issue() and the stub server both apply this shift, so the issue computed here is the
            // one the server uses.
            StubServer.lotteryHours = hours;
            LotteryActivity old = lottery().get();
            click(old, R.id.btn_buy);
            expectToast("投注成功");
            StubServer.lotteryHours = hours + 1; // that hour is over and its issue drawn
            click(old, R.id.ll_myssc);
            MySSCActivity mine = next(old, MySSCActivity.class);
            // Row 0 is the old, now drawn bet and row 1 the current undrawn one.
            List<View> bets = rows(mine, R.id.listview, 2);
            TextView won = bets.get(0).findViewById(R.id.bet), going = bets.get(1).findViewById(R.id.bet);
            assertTrue(texts(bets.get(0)).matches("【第" + issue(-1) + "期】\\|.*\\|已开奖\\|.*\\|中大奖了\\|"));
            assertEquals("继续投注", going.getText().toString());
            assertEquals(mine.getResources().getColor(R.color.red), won.getCurrentTextColor());
            assertEquals(mine.getResources().getColor(R.color.blue), going.getCurrentTextColor());
            // the won row's view rebound to a lost bet (再接再励): a tap on it does nothing
            ListView list = mine.findViewById(R.id.listview);
            // Sets the adapter item's status field directly and rebinds the same row view, so the
            // click checks the lost case without a server round trip.
            Field status = list.getAdapter().getItem(0).getClass().getDeclaredField("myStatusDesc");
            status.setAccessible(true);
            status.set(list.getAdapter().getItem(0), "再接再励");
            list.getAdapter().getView(0, bets.get(0), list);
            won.performClick();
            assertFalse(mine.isFinishing());

            // Back to the present, so the reopened lottery shows the current issue with the one
            // ticket bought earlier.
            StubServer.lotteryHours = 0;
            going.performClick();
            assertTrue(mine.isFinishing());
            LotteryActivity again = next(mine, LotteryActivity.class);
            waitText(again, R.id.tv_Issue, "[第" + issue(0) + "期]");
            assertEquals("我已购买1张", text(again, R.id.tv_your_info));
            mine = build(MySSCActivity.class);
            // A fresh list puts the won bet in row 0, and its button opens My Prizes with a
            // data-pack prize.
            rows(mine, R.id.listview, 2).get(0).findViewById(R.id.bet).performClick();
            String prize = texts(rows(next(mine, MyPrizeActivity.class), R.id.lv_my_prize, 1).get(0));
            assertTrue(prize, prize.matches("奖品：\\d+M流量包\\|.*\\|领取\\|"));
        } finally {
            // Reset even on failure, so later tests see the unshifted clock.
            StubServer.lotteryHours = 0;
        }
    }

    @Test
    public void diamondMall() {
        // Opened while logged out: the goods still load and the info panel is visible.
        MallActivity out = build(MallActivity.class);
        View item = rows(out, R.id.gv_mall, 4).get(0);
        assertEquals(View.VISIBLE, out.findViewById(R.id.rl_mall_info).getVisibility());
        assertTrue(texts(item).matches("30M流量包\\|30 钻石\\|已售 \\d+ \\| 剩余 \\d+\\|兑换\\|"));
        // The sold count is kept to check that a purchase raises it by one and lowers the stock by
        // one.
        int sold = Integer.parseInt(texts(item).replaceAll(".*已售 (\\d+) .*", "$1"));
        item.findViewById(R.id.btn_exchange).performClick();
        expectToast("请先登录后再进行兑换");
        // The refused exchange also opens the login screen.
        next(out, LoginActivity.class);
        // item 0's row recycled for item 1 before item 0's icon is shown: item 1's icon stays
        GridView grid = out.findViewById(R.id.gv_mall);
        // Both icons are cached first, so a late load for item 0 would arrive within the idle
        // period below.
        waitUntil(() -> App.mImageLoader.isCached(((MallInfo) grid.getAdapter().getItem(0)).getIcon(), 0, 0)
                && App.mImageLoader.isCached(((MallInfo) grid.getAdapter().getItem(1)).getIcon(), 0, 0));
        // Rebinding item 0's row view for position 1; after the main looper runs a second's worth
        // of tasks, the same drawable must still be shown.
        ImageView icon = grid.getAdapter().getView(1, item, grid).findViewById(R.id.iv_mall);
        Drawable shown = icon.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, icon.getDrawable());

        login();
        MallActivity mall = build(MallActivity.class);
        // 50 diamonds against the 100 needed for VIP1.
        waitText(mall, R.id.tv_diamonds_still_need, "升级还需 100 钻石");
        assertEquals("我的钻石：50|VIP0|VIP1", text(mall, R.id.tv_diamonds) + "|" + text(mall, R.id.tv_vip_level)
                + "|" + text(mall, R.id.tv_vip_level_update));
        rows(mall, R.id.gv_mall, 4).get(0).findViewById(R.id.btn_exchange).performClick();
        expectToast("兑换成功,请去我的奖品中领取兑换物品");
        // The 30-diamond item leaves 20. The bar shows the 30 spent out of 100, and 100 - 30 = 70
        // are still needed.
        waitText(mall, R.id.tv_diamonds, "我的钻石：20");
        waitText(mall, R.id.tv_diamonds_still_need, "升级还需 70 钻石");
        ProgressBar bar = mall.findViewById(R.id.pb_vip_level);
        assertEquals("30/100", bar.getProgress() + "/" + bar.getMax());
        // The stock before was 100 - sold, so one sale makes it sold + 1 sold and 99 - sold left.
        waitUntil(() -> texts(rows(mall, R.id.gv_mall, 4).get(0)).contains("已售 " + (sold + 1) + " | 剩余 " + (99 - sold)));

        // 100元宝 costs 50 of the 20 left: the dialog offers to pay for the 30 missing.
        rows(mall, R.id.gv_mall, 4).get(1).findViewById(R.id.btn_exchange).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MallDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One diamond is priced at one fen, so 30 missing diamonds cost 0.30 yuan and are sent as
        // amount=30.
        assertEquals("钻石还差 30 个，需支付 0.30 元", ((TextView) dialog.findViewById(R.id.tv_short)).getText().toString());
        dialog.findViewById(R.id.btn_mall_pay).performClick();
        assertFalse(dialog.isShowing());
        assertPayPage(next(mall, H5GameActivity.class), "amount=30&callback=PAY_TAKE_MALL_FLOW");
        assertEquals("20", text(wallet(), R.id.diamond)); // unpaid
    }

    @Test
    public void walletBalancesLedgersInvitesAndRecharge() {
        String phone = login();
        String friend = register(phone);
        MyWalletActivity w = wallet();
        // 60 diamonds are the 50 for registering plus 10 for the friend registered with this phone
        // as inviter.
        assertEquals("100|60|VIP0|" + phone, text(w, R.id.gold) + "|" + text(w, R.id.diamond) + "|"
                + text(w, R.id.tv_vip) + "|" + text(w, R.id.tv_user));

        click(w, R.id.ll_gold_traffic);
        TrafficActivity gold = next(w, TrafficActivity.class);
        View row = rows(gold, R.id.lv_traffic, 1).get(0);
        assertTrue(texts(row).matches("新用户注册赠送\\|.*\\|\\+100\\|"));
        row.performClick();
        TrafficInfoActivity detail = next(gold, TrafficInfoActivity.class);
        assertTrue(texts(detail.findViewById(android.R.id.content))
                .matches(".*\\|100\\|.*\\|收入\\|.*\\|系统赠送\\|.*\\|\\*\\d{5}\\|"));
        click(w, R.id.ll_diamond_traffic);
        // The diamond ledger is newest first: the invite reward, then the registration gift.
        List<View> ledger = rows(next(w, TrafficActivity.class), R.id.lv_traffic, 2);
        assertTrue(texts(ledger.get(0)).matches("邀请好友" + friend + "注册奖励\\|.*\\|\\+10\\|"));
        assertTrue(texts(ledger.get(1)).matches("新用户注册赠送\\|.*\\|\\+50\\|"));

        click(w, R.id.ll_recommend);
        RecommendActivity invites = next(w, RecommendActivity.class);
        row = rows(invites, R.id.lv_traffic, 1).get(0);
        // Invites are grouped by month, shown as year-month.
        assertTrue(texts(row), texts(row).contains(date(Calendar.getInstance()).substring(0, 7) + "|"));
        row.performClick();
        row = rows(next(invites, RecommendInfoActivity.class), R.id.lv_traffic, 1).get(0);
        assertTrue(texts(row).startsWith(friend + "|"));

        click(w, R.id.btn_recharge);
        OrderAmountActivity order = next(w, OrderAmountActivity.class);
        click(order, R.id.btn_recharge);
        expectToast("请先输入金额后再进行充值");
        ((EditText) order.findViewById(R.id.et_order_amount)).setText("12");
        click(order, R.id.btn_recharge);
        assertPayPage(next(order, H5GameActivity.class), "amount=1200&callback=PAY_LEYWB");
        ((EditText) order.findViewById(R.id.et_order_amount)).setText("30000000");
        click(order, R.id.btn_recharge);
        // 3000000000 is above Integer.MAX_VALUE, so this checks that the amount is built without
        // int overflow.
        assertPayPage(next(order, H5GameActivity.class), "amount=3000000000&callback=PAY_LEYWB");
        assertEquals("100", text(wallet(), R.id.gold)); // unpaid
    }

    @Test
    public void myPrizesClaim() {
        MyPrizeActivity out = build(MyPrizeActivity.class);
        // My Prizes finishes at once when nobody is logged in and opens the login screen.
        assertTrue(out.isFinishing());
        next(out, LoginActivity.class);

        login();
        exchange();
        View row = rows(build(MyPrizeActivity.class), R.id.lv_my_prize, 1).get(0);
        Button claim = row.findViewById(R.id.btn_my_prize);
        assertTrue(texts(row).matches("奖品：100元宝\\|获得时间：.*\\|领取\\|"));
        claim.performClick();
        expectToast("领取成功");
        assertEquals("已领", claim.getText().toString());
        assertFalse(claim.isEnabled());
        // The claimed 100元宝 add to the 100 given at registration.
        assertEquals("200", text(wallet(), R.id.gold));
    }

    @Test
    public void tasksListProgressAndGoingToThem() {
        AssignmentActivity out = build(AssignmentActivity.class);
        // Nine tasks are listed while logged out, with no progress.
        View first = rows(out, R.id.lv_assignment, 9).get(0);
        assertEquals("每日签到:每天签到一次|奖励：5|0/1|前往|", texts(first));
        first.findViewById(R.id.btn_assigment).performClick();
        expectToast("请先登录后再做任务");
        next(out, LoginActivity.class);

        login();
        click(build(MainActivity.class), R.id.btn_sign);
        expectToast("签到成功");
        MyAssignmentActivity my = build(MyAssignmentActivity.class);
        List<View> tasks = rows(my, R.id.lv_my_assignment, 9);
        // One task done and its 5 diamonds received, after the sign-in from the side menu.
        assertEquals("1|5", text(my, R.id.tv_myassignment_complete) + "|" + text(my, R.id.tv_diamonds_already_receive));
        assertEquals("每日签到:每天签到一次|奖励：5|1/1|完成|", texts(tasks.get(0)));
        assertFalse(tasks.get(0).findViewById(R.id.btn_assigment).isEnabled());
        // The tasks' buttons lead to their screens; the lottery one passes "type" as
        // AssignmentActivity.
        tasks.get(1).findViewById(R.id.btn_assigment).performClick();
        next(my, SignActivity.class);
        tasks.get(2).findViewById(R.id.btn_assigment).performClick();
        assertEquals("AssignmentActivity", next(my, LotteryActivity.class).getIntent().getStringExtra("type"));
        // 听天由红 opens the red-packet share that the share callbacks dismiss.
        tasks.get(6).findViewById(R.id.btn_assigment).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is the one held in the static field, which the share callbacks use.
        assertEquals(AssignmentActivity.mShareTypeDialog, ShadowDialog.getLatestDialog());

        View share = rows(build(AssignmentActivity.class), R.id.lv_assignment, 9).get(7);
        assertTrue(texts(share).startsWith("分享游戏:"));
        share.findViewById(R.id.btn_assigment).performClick();
        // The share-game task switches the main tab host to its second tab.
        assertEquals(1, MainActivity.main_tabhost.getCurrentTab());
    }
}
