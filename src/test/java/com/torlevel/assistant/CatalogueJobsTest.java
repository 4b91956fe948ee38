/*
 * Robolectric tests that drive the app's catalogue screens against the stub server that
 * TestSupport starts before each test. Each test starts a screen, taps its views, then takes the
 * Intent the app started and uses it to start the next screen, so extras pass along as they would
 * on a device. Network answers arrive asynchronously, so every check that depends on them polls
 * with TestSupport.waitUntil. The helpers build on one another: home() loads the catalogue,
 * openGame taps one of its rows, and logIn creates an account through AppRequest before using the
 * login screen. Tests seed static app state, such as App.mobileAppInfos and
 * App.allDownloadApkName, before the first screen reads it.
 */
package com.torlevel.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.activity.H5GameActivity;
import com.torlevel.assistant.activity.HomeActivity;
import com.torlevel.assistant.activity.LoginActivity;
import com.torlevel.assistant.activity.LotteryActivity;
import com.torlevel.assistant.activity.MainActivity;
import com.torlevel.assistant.activity.MallActivity;
import com.torlevel.assistant.activity.MpActivity;
import com.torlevel.assistant.activity.MySSCActivity;
import com.torlevel.assistant.activity.OrderAmountActivity;
import com.torlevel.assistant.activity.PackageDetailsActivity;
import com.torlevel.assistant.activity.SearchActivity;
import com.torlevel.assistant.adapter.GameAdapter;
import com.torlevel.assistant.jsinterface.JavaScriptinterface;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.view.AdGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Game catalogue jobs (home, categories, game page, gift packs, search, ads, H5 pages) from their screens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so the requests the screens make have a server to answer them.
        TestSupport.startServer();
    }

    // ---------------------------------------------------------------- shared steps

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked right away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns from Robolectric's queue of started
        // intents, so two calls read two different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The intent is checked by class name and then returned, so callers can start the expected
        // screen with exactly what the app sent.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Adapter adapterOf(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // A ListView with header or footer views wraps the app's adapter in a
        // HeaderViewListAdapter. Unwrapping it lets callers cast to GameAdapter, and makes
        // position 0 the first data row rather than a header.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i as the list's adapter binds it. */
    private static View row(AdapterView<?> list, int i) {
        // Passing a null convertView makes the adapter inflate and bind a new row. That row is not
        // attached to the list, so clicking its child views runs only the listeners bound to those
        // views, never the list's item-click listener.
        return ((ListAdapter) adapterOf(list)).getView(i, null, (ViewGroup) list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The home tab with its game list loaded (this also saves the catalogue for search, ads, game page). */
    private static HomeActivity home() {
        final HomeActivity home = start(HomeActivity.class, null);
        final ListView list = home.findViewById(R.id.lv_home_game);
        // Waits until the unwrapped adapter is a GameAdapter. Any other adapter, or none, means
        // the game rows are not bound yet.
        TestSupport.waitUntil(() -> list.getAdapter() != null && adapterOf(list) instanceof GameAdapter);
        return home;
    }

    /** A game page opened by tapping row i of the home list. */
    private static GameActivity openGame(HomeActivity home, int i) {
        // Taps the row's rl_item_game view; the intent that tap starts is then used to open the
        // page.
        row((ListView) home.findViewById(R.id.lv_home_game), i).findViewById(R.id.rl_item_game).performClick();
        final GameActivity game = start(GameActivity.class, next(home, GameActivity.class));
        final AdapterView<?> packs = game.findViewById(R.id.lv_gift_pack);
        final AdapterView<?> likes = game.findViewById(R.id.gv_like_games);
        // Both the gift-pack list and the recommendation grid are indexed by tests straight after
        // this returns, so both adapters must be set.
        TestSupport.waitUntil(() -> packs.getAdapter() != null && likes.getAdapter() != null);
        return game;
    }

    /** Registers an account, then logs it in on the login screen the app started. */
    private static String logIn(Intent loginIntent) {
        // A new phone number each time, so registration does not clash with an account made
        // earlier in the same JVM.
        final String phone = TestSupport.newPhone();
        // The one-element array gives the anonymous listener a flag it can set, since a captured
        // local must be effectively final.
        final boolean[] done = new boolean[1];
        new AppRequest(RuntimeEnvironment.getApplication(), new AppRequest.AppRequestListener() {
            public void appRequestSuccess(Object object) {
                done[0] = true;
            }

            // Failure leaves done[0] false, so the wait below does not end on a failed
            // registration.
            public void appRequestFailed(String errorMsg) {
            }
        }).RegisterRequest(phone, "secret1", phone, "WIFI", "", "", "register", "");
        TestSupport.waitUntil(() -> done[0]);
        // A null loginIntent is allowed; logIn(null) starts the login screen directly.
        LoginActivity login = start(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once the user DAO reports a selected user; the gift-pack, lottery
        // and payment steps all rely on that.
        TestSupport.waitUntil(() -> App.daoManager.getUserDao().findSelected() != null);
        return phone;
    }

    /** A paused download task (state 3) saved as the app saves one. */
    private static void saveTask(String name, String pkg) {
        Context app = RuntimeEnvironment.getApplication();
        // Built and then dropped: it is given the database name, a GameInfo prototype and the
        // table name, ahead of the insert through a second instance opened by the database's full
        // path.
        new FinalDB(app, "download.db", new GameInfo(), "downloadtask", null);
        GameInfo task = new GameInfo();
        task.setGameName(name);
        task.setGamePackageName(pkg);
        // State 3 is what homeTabListsTheCatalogueWithMergedButtonsAndOpensSearch expects to show
        // as the btn_continue background.
        task.setDownloadState(3);
        new FinalDB(app, app.getDatabasePath("download.db").getAbsolutePath()).insertObject(task, "downloadtask");
    }

    private static void toast(String expected) {
        // Toasts come from asynchronous callbacks, so this polls. Calling equals on expected first
        // copes with there being no toast yet (null).
        TestSupport.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String loadedUrl(H5GameActivity page) {
        // The shadow WebView records the URL of the last loadUrl call, which is what the page was
        // told to open.
        return shadowOf((WebView) page.findViewById(R.id.wv_h5game)).getLastLoadedUrl();
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, so a field inherited from a
            // superclass is not found.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown as AssertionError, so the test fails and callers
            // need no throws clause.
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void homeTabListsTheCatalogueWithMergedButtonsAndOpensSearch() {
        // Three seeds, one per merged state: starfarm installed, blockquest's apk already
        // downloaded, and cloudracer saved as a paused task.
        MobileAppInfo installed = new MobileAppInfo();
        installed.setPackageName("demo.games.starfarm");
        App.mobileAppInfos.add(installed);
        App.allDownloadApkName.add("demo.games.blockquest.apk");
        saveTask("云端赛车", "demo.games.cloudracer");

        HomeActivity home = home();
        ListView list = home.findViewById(R.id.lv_home_game);
        GameAdapter games = (GameAdapter) adapterOf(list);
        // The catalogue served here has 9 games.
        assertEquals(9, games.getCount());
        // Pairs row i's expected state with its button background. Rows 0–3 read 2 with btn_open,
        // 6 with btn_install, 3 with btn_continue and 0 with btn_download, one row for each seed
        // above plus one with no seed.
        int[] states = { 2, 6, 3, 0 };
        int[] backgrounds = { R.drawable.btn_open, R.drawable.btn_install, R.drawable.btn_continue, R.drawable.btn_download };
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], games.getItem(i).getDownloadState().intValue());
            Button button = row(list, i).findViewById(R.id.btn_item_download);
            assertEquals(backgrounds[i], shadowOf(button.getBackground()).getCreatedFromResId());
        }
        // The home load stored all 9 games in the game DAO.
        assertEquals(9, App.daoManager.getGameDao().loadAll().size());
        // The ad gallery view appears later than the list, so it is waited for separately.
        TestSupport.waitUntil(() -> home.findViewById(R.id.adGallery) != null);

        home.findViewById(R.id.ll_home_search).performClick();
        next(home, SearchActivity.class);
    }

    @Test
    public void categoriesSwitchListsOpenTheH5ZoneAndTheQQGroup() throws ReflectiveOperationException {
        // installed, with a task of it left: it shows installed
        MobileAppInfo installed = new MobileAppInfo();
        installed.setPackageName("demo.games.starfarm");
        App.mobileAppInfos.add(installed);
        saveTask("星河农场", "demo.games.starfarm");
        // a tab tapped before the lists have come does nothing: the server is held till then
        final MpActivity mp;
        synchronized (TestSupport.serverLock()) {
            mp = start(MpActivity.class, null);
            mp.findViewById(R.id.ll_mp_vulgar_tycoon).performClick();
        }
        // Read by reflection because these are private fields. All three must be set before tabs
        // are tapped, since each tab shows one of the lists.
        TestSupport.waitUntil(() -> field(mp, "gameAdapter") != null && field(mp, "vulgarTycoonGameInfos") != null
                && field(mp, "packageGameInfos") != null);
        // The adapter is taken once, before any tab tap; the checks below show that switching tabs
        // changes this same adapter's data rather than setting a new adapter.
        GameAdapter games = (GameAdapter) adapterOf((AdapterView<?>) mp.findViewById(R.id.lv_mp_game));
        int[] heads = { R.id.ll_mp_vulgar_tycoon, R.id.ll_mp_package, R.id.ll_mp_new_game };
        // Game type codes in the same order as the tab ids above; each tab shows 3 games, all of
        // its own type.
        String[] types = { "2", "4", "1" };
        for (int i = 0; i < heads.length; i++) {
            mp.findViewById(heads[i]).performClick();
            assertEquals(3, games.getCount());
            for (GameInfo game : games.getData()) {
                assertEquals(types[i], game.getGameType());
            }
        }
        // The first row after the last switch reads 2, installed.
        assertEquals(2, games.getItem(0).getDownloadState().intValue());
        TestSupport.waitUntil(() -> mp.findViewById(R.id.adGallery) != null);

        mp.findViewById(R.id.ll_mp_h5).performClick();
        Bundle info = next(mp, H5GameActivity.class).getBundleExtra("info");
        // The H5 zone receives its title in a Bundle under the key "info".
        assertEquals("H5专区", info.getString("titleName"));

        mp.findViewById(R.id.startBtn).performClick();
        Intent qq = shadowOf(mp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // The group link is sent as an ACTION_VIEW intent with a QQ-specific URI scheme.
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // Without a QQ app to take the link, the user is told so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mp.findViewById(R.id.startBtn).performClick();
        toast("未安装手机QQ或版本不支持");
    }

    @Test
    public void gamePageShowsTheGameAndAPickedRecommendation() {
        MobileAppInfo installed = new MobileAppInfo();
        installed.setPackageName("demo.games.starfarm");
        // Installing starfarm makes the last recommendation's page offer 打开 further down.
        App.mobileAppInfos.add(installed);
        // Row 0 of the home list is 星河农场, as the name checks below confirm.
        GameActivity game = openGame(home(), 0);
        assertEquals("星河农场", text(game, R.id.tv_game_name));
        assertEquals("星河农场", text(game, R.id.tv_title));
        // Size with two decimals and an M suffix, for example "12.34M".
        assertTrue(text(game, R.id.tv_size_downloadtime).matches("\\d+\\.\\d\\dM"));
        // The catalogue's 1520, plus the downloads other tests made in this JVM.
        assertTrue(text(game, R.id.tv_game_content).matches("15\\d\\d 次下载"));
        assertEquals("在星河边经营属于自己的农场，种植、养殖、交易。", text(game, R.id.tv_introduction_content));
        final ViewGroup shots = game.findViewById(R.id.game_sv);
        // The screenshot strip holds one container child, and that container holds one view per
        // picture: 3 for this game.
        TestSupport.waitUntil(() -> shots.getChildCount() == 1 && ((ViewGroup) shots.getChildAt(0)).getChildCount() == 3);
        // 2 gift packs and 4 recommendations.
        assertEquals(2, adapterOf((AdapterView<?>) game.findViewById(R.id.lv_gift_pack)).getCount());
        AdapterView<?> likes = game.findViewById(R.id.gv_like_games);
        assertEquals(4, adapterOf(likes).getCount());

        // The first recommendation is 剑影江湖: its page replaces this one, download button included.
        row(likes, 0).findViewById(R.id.ll_item_game_like).performClick();
        // The same activity now shows the tapped game: nothing new was started, and the views of
        // game are read again.
        assertEquals("剑影江湖", text(game, R.id.tv_game_name));
        assertEquals("剑影江湖", text(game, R.id.tv_title));
        // The new game's screenshots replace the old ones: 4 pictures instead of 3.
        TestSupport.waitUntil(() -> ((ViewGroup) shots.getChildAt(0)).getChildCount() == 4);
        game.findViewById(R.id.btn_game_download).performClick();
        // Not on WIFI here: the app asks first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button label changes to 暂停 once the download is under way.
        TestSupport.waitUntil(() -> text(game, R.id.btn_game_download).equals("暂停"));
        List<GameInfo> tasks = new FinalDB(game, game.getDatabasePath("download.db").getAbsolutePath())
                .findItemsByWhereAndWhereValue(null, null, GameInfo.class, "downloadtask", null);
        // One task row in download.db, and it is for the tapped recommendation, not for the game
        // the page first showed.
        assertEquals(1, tasks.size());
        assertEquals("demo.games.swordshadow", tasks.get(0).getGamePackageName());

        // The last recommendation, 星河农场, is installed: its page offers 打开.
        row(likes, 3).findViewById(R.id.ll_item_game_like).performClick();
        assertEquals("星河农场", text(game, R.id.tv_game_name));
        assertEquals("打开", text(game, R.id.btn_game_download));
    }

    @Test
    public void giftPackClaimNeedsAUserShowsAndCopiesTheCodeAndRefusesASecondClaim() {
        GameActivity game = openGame(home(), 0);
        ListView packs = game.findViewById(R.id.lv_gift_pack);
        row(packs, 0).findViewById(R.id.btn_gift_pack).performClick();
        // Without a user, the claim button only shows a toast and starts LoginActivity, which the
        // next line consumes.
        assertEquals("请先登录后再执行操作", ShadowToast.getTextOfLatestToast());
        logIn(next(game, LoginActivity.class));

        // The list's item click opens the pack's details page, while the button inside the row
        // claims the pack directly.
        packs.performItemClick(row(packs, 0), 0, 0);
        final PackageDetailsActivity details = start(PackageDetailsActivity.class, next(game, PackageDetailsActivity.class));
        assertEquals("星河农场新手礼包", text(details, R.id.tv_package_name));
        details.findViewById(R.id.btn_gift_pack).performClick();
        // The activation code is shown only after the claim's reply arrives.
        TestSupport.waitUntil(() -> details.findViewById(R.id.ll_activation_code).getVisibility() == View.VISIBLE);
        String code = text(details, R.id.tv_activation_code);
        // Twelve characters from 0–9 and A–F.
        assertTrue(code.matches("[0-9A-F]{12}"));
        details.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("激活码已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.btn_gift_pack).performClick();
        toast("您已经领取过该礼包");
        // Clearing toasts means the next wait for the same text needs a new toast; otherwise the
        // earlier one would satisfy it at once.
        ShadowToast.reset();
        // a recommended game in the grid opens its page
        AdapterView<?> likes = details.findViewById(R.id.gv_package_like_games);
        TestSupport.waitUntil(() -> likes.getAdapter() != null);
        row(likes, 0).findViewById(R.id.ll_item_game_like).performClick();
        // The grid's first recommendation is swordshadow, the same game that comes first on the
        // game page.
        assertEquals("demo.games.swordshadow", next(details, GameActivity.class).getStringExtra("gamePackageName"));
        // The game page's own list claims the pack of the tapped row: the same pack, then the VIP one.
        row(packs, 0).findViewById(R.id.btn_gift_pack).performClick();
        toast("您已经领取过该礼包");
        row(packs, 1).findViewById(R.id.btn_gift_pack).performClick();
        toast("该礼包仅限VIP用户领取");

        // A pack claimed from a game page's list shows its code there.
        ListView otherPacks = openGame(home(), 1).findViewById(R.id.lv_gift_pack);
        row(otherPacks, 0).findViewById(R.id.btn_gift_pack).performClick();
        // String.valueOf turns a missing toast into "null" so matches is never called on null. The
        // claimed code comes back in a toast whose text holds the code.
        TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("激活码：[0-9A-F]{12}"));
    }

    @Test
    public void searchSuggestsFindsAndReportsNoMatch() {
        MobileAppInfo installed = new MobileAppInfo();
        installed.setPackageName("demo.games.realestate");
        // realestate is the game found below through the suggestion 地产风云; being installed, it
        // reads state 2 there.
        App.mobileAppInfos.add(installed);
        HomeActivity home = home();
        home.findViewById(R.id.ll_home_search).performClick();
        final SearchActivity search = start(SearchActivity.class, next(home, SearchActivity.class));
        final ViewGroup hot = search.findViewById(R.id.ll_search_hot);
        // The hot-search row fills in with 6 entries.
        TestSupport.waitUntil(() -> hot.getChildCount() == 6);
        EditText box = search.findViewById(R.id.et_search);
        ListView suggestions = search.findViewById(R.id.lv_search);
        ListView results = search.findViewById(R.id.lv_search_game);

        // setText triggers the box's text listener, so suggestions show without tapping search.
        // Two catalogue names contain 云.
        box.setText("云");
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(2, adapterOf(suggestions).getCount());
        // Picking a suggestion copies its name into the box, runs the search, and swaps the
        // suggestion list for the results.
        row(suggestions, 1).findViewById(R.id.tv_search_name).performClick();
        assertEquals("地产风云", box.getText().toString());
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, suggestions.getVisibility());
        GameAdapter found = (GameAdapter) adapterOf(results);
        assertEquals(1, found.getCount());
        // An installed game offers 打开 here as on the other lists.
        assertEquals(2, found.getItem(0).getDownloadState().intValue());

        hot.getChildAt(0).performClick();
        assertEquals("剑影江湖", box.getText().toString());
        // A hot entry searches too: 剑影江湖 fills the box and becomes the single result in the same
        // adapter.
        assertEquals("剑影江湖", found.getItem(0).getGameName());

        box.setText("zzz");
        // A query with no match shows a toast and hides search_ll.
        assertEquals("没有找到相关游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.search_ll).getVisibility());
        // A matching query comes first, so the GONE seen next comes from the blank input and not
        // from the earlier no-match.
        box.setText("云");
        box.setText("   ");
        assertEquals(View.GONE, search.findViewById(R.id.search_ll).getVisibility());
    }

    @Test
    public void eachAdTypeOpensWhatItNames() {
        // MainActivity must exist because the tab ads below switch MainActivity.main_tabhost.
        start(MainActivity.class, null);
        final HomeActivity home = home();
        // ViewUtil keeps the ad views in static fields: the home tab's ads must arrive first.
        TestSupport.waitUntil(() -> home.findViewById(R.id.adGallery) != null);
        final SearchActivity search = start(SearchActivity.class, null);
        TestSupport.waitUntil(() -> search.findViewById(R.id.adGallery) != null);
        AdGallery gallery = search.findViewById(R.id.adGallery);

        // The catalogue's ads in order: 5 game, 3 lottery, 1 H5 page, 6 tasks tab, 4 mall tab, 2 H5 zone.
        gallery.performItemClick(null, 0, 0);
        GameActivity game = start(GameActivity.class, next(search, GameActivity.class));
        // Ad 0 opens the game page of 剑影江湖.
        assertEquals("剑影江湖", text(game, R.id.tv_game_name));

        // The lottery ad needs a user: the first tap starts LoginActivity, and after logIn the
        // same tap reaches LotteryActivity.
        gallery.performItemClick(null, 1, 1);
        logIn(next(search, LoginActivity.class));
        gallery.performItemClick(null, 1, 1);
        next(search, LotteryActivity.class);

        gallery.performItemClick(null, 2, 2);
        H5GameActivity page = start(H5GameActivity.class, next(search, H5GameActivity.class));
        // The H5-page ad loads its URL and sets its title, 介绍.
        assertEquals("http://127.0.0.1:18080/h5/guide", loadedUrl(page));
        assertEquals("介绍", text(page, R.id.tv_title));

        gallery.performItemClick(null, 3, 3);
        // A tab ad finishes the search screen and switches the main tab bar: tasks at index 3,
        // then mall at index 2.
        assertTrue(search.isFinishing());
        assertEquals(3, MainActivity.main_tabhost.getCurrentTab());
        gallery.performItemClick(null, 4, 4);
        assertEquals(2, MainActivity.main_tabhost.getCurrentTab());

        gallery.performItemClick(null, 5, 5);
        assertEquals("H5专区", next(search, H5GameActivity.class).getBundleExtra("info").getString("titleName"));
    }

    @Test
    public void lotteryScreenIsToldItsCallerFromTheAdAndFromMyBets() {
        // Logs in before the ad tap, so the lottery ad opens LotteryActivity straight away.
        logIn(null);
        SearchActivity search = start(SearchActivity.class, null);
        TestSupport.waitUntil(() -> search.findViewById(R.id.adGallery) != null);
        ((AdGallery) search.findViewById(R.id.adGallery)).performItemClick(null, 1, 1);
        Intent fromAd = next(search, LotteryActivity.class);
        // LotteryActivity compares this extra without a null check.
        assertNotNull(fromAd.getStringExtra("type"));
        final LotteryActivity lottery = start(LotteryActivity.class, fromAd);
        // The price label is filled once the lottery data arrives; buying before that is not
        // attempted.
        TestSupport.waitUntil(() -> text(lottery, R.id.tv_price).startsWith("奖券价格:"));
        lottery.findViewById(R.id.btn_buy).performClick();
        toast("投注成功");
        lottery.findViewById(R.id.ll_myssc).performClick();
        MySSCActivity bets = start(MySSCActivity.class, next(lottery, MySSCActivity.class));
        final ListView list = bets.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // The first bet row's 继续投注 view leads back to the lottery, which must also receive its
        // type extra.
        TextView again = row(list, 0).findViewById(R.id.bet);
        assertEquals("继续投注", again.getText().toString());
        again.performClick();
        assertNotNull(next(bets, LotteryActivity.class).getStringExtra("type"));
    }

    @Test
    public void h5PagesLoadTheNamedPageAndCloseFromJavaScript() {
        String phone = logIn(null);
        OrderAmountActivity order = start(OrderAmountActivity.class, null);
        ((EditText) order.findViewById(R.id.et_order_amount)).setText("12");
        order.findViewById(R.id.btn_recharge).performClick();
        H5GameActivity wallet = start(H5GameActivity.class, next(order, H5GameActivity.class));
        String url = loadedUrl(wallet);
        // The payment URL carries the logged-in phone number as username, followed by a ticket.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/pay?username=" + phone + "&ticket="));
        assertTrue(url, url.endsWith("&amount=1200&callback=PAY_LEYWB&subject=%E5%85%83%E5%AE%9D"));

        // Mall top-up: 100M流量包 costs 80 diamonds, a new account has 50.
        final MallActivity mall = start(MallActivity.class, null);
        final AdapterView<?> goods = mall.findViewById(R.id.gv_mall);
        TestSupport.waitUntil(() -> goods.getAdapter() != null);
        // Row 2 of the mall grid is the pack described above. Lacking diamonds, its exchange opens
        // a dialog whose pay button starts the top-up.
        row(goods, 2).findViewById(R.id.btn_exchange).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_mall_pay).performClick();
        H5GameActivity topUp = start(H5GameActivity.class, next(mall, H5GameActivity.class));
        // The top-up asks for the shortfall: 80 − 50 = 30.
        assertTrue(loadedUrl(topUp).endsWith("&amount=30&callback=PAY_TAKE_MALL_FLOW&subject=%E9%92%BB%E7%9F%B3"));

        MpActivity mp = start(MpActivity.class, null);
        mp.findViewById(R.id.ll_mp_h5).performClick();
        H5GameActivity zone = start(H5GameActivity.class, next(mp, H5GameActivity.class));
        assertEquals("http://127.0.0.1:18080/h5/index", loadedUrl(zone));
        JavaScriptinterface js = (JavaScriptinterface) shadowOf((WebView) zone.findViewById(R.id.wv_h5game))
                .getJavascriptInterface("android");
        js.goBack();
        assertTrue(zone.isFinishing());
    }
}
