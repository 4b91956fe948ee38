/*
 * Robolectric tests of the download lifecycle: start, pause, continue, failure, finish, install,
 * launch, delete and the app's own update. The stub server is steered through static fields
 * (apkGate, versionCode, forcedUpdating), and the Range header of its last apk request is read
 * back from lastApkRange; tearDown resets the fields after each test. Each test opens the Home and
 * Management tabs, then checks the same download in three places: the game page or row button's
 * label and background, the rows ManagementActivity keeps in static views, and the downloadtask
 * table in download.db. A CountDownLatch holds a transfer half-way so a pause lands at a known
 * point. Package installs and removals are sent straight to MonitorSysReceiver.
 */
package com.torlevel.assistant;

import static com.torlevel.assistant.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.activity.HomeActivity;
import com.torlevel.assistant.activity.LauncherActivity;
import com.torlevel.assistant.activity.MainActivity;
import com.torlevel.assistant.activity.ManagementActivity;
import com.torlevel.assistant.activity.SearchActivity;
import com.torlevel.assistant.broadcast.MonitorSysReceiver;
import com.torlevel.assistant.dialog.UpdateDialog;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Two catalogue games, used as the download subjects throughout.
     */
    private static final String A = "demo.games.starfarm", B = "demo.games.blockquest";
    private Application app;
    /**
     * Both controllers are kept so restart can take the activities through destroy, and so tests
     * can reach ManagementActivity's delete controls.
     */
    private ActivityController<HomeActivity> homeC;
    private ActivityController<ManagementActivity> manageC;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The StubServer fields are static and outlive a test, so each is set back: no gate,
        // version 1, no forced update.
        StubServer.apkGate = null;
        StubServer.versionCode = 1;
        StubServer.forcedUpdating = false;
    }

    @Test
    public void downloadFromHomeRowAsksOffWifiThenFillsFileRowAndTask() throws IOException {
        // A mobile network, so the app asks before downloading.
        openTabs(ConnectivityManager.TYPE_MOBILE);
        // another game's page stays open throughout, and is not taken over
        Button other = gameButton(B);
        // Read before the download, because the completion toast is built from this name.
        String name = text(homeRow(A), R.id.tv_game_name);
        homeButton(A).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前未处于WIFI环境下，是否继续下载？", shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        // Declining changes nothing: the button is unchanged, no task is saved and Management has
        // no row.
        assertEquals(R.drawable.btn_download, background(homeButton(A)));
        assertTrue(tasks(A).isEmpty());
        assertEquals(0, rowCount());

        // The apk as the server serves it, fetched directly for the byte-for-byte comparison
        // below.
        byte[] bytes = serverBytes(A + ".apk");
        holdTransfer();
        // Clears earlier starts, so the installer intent checked at the end is the first one
        // started after this point.
        clearStarted();
        homeButton(A).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The gate lets about half the file through, so the part file reaching half the size means
        // the transfer is now waiting.
        waitUntil(() -> apk(A, true).length() >= bytes.length / 2);
        assertEquals(R.drawable.btn_pause, background(homeButton(A)));
        // While the transfer runs, the task row reads 7 and the home button shows btn_pause.
        assertEquals(7, taskState(A));
        View row = row(A);
        waitUntil(() -> text(row, R.id.tv_download_state).endsWith("%"));
        StubServer.apkGate.countDown();
        waitUntil(() -> (name + "：下载完成").equals(ShadowToast.getTextOfLatestToast()));

        // Once finished, the part file is gone and the final apk matches the server's bytes.
        assertArrayEquals(bytes, Files.readAllBytes(apk(A, false).toPath()));
        assertFalse(apk(A, true).exists());
        assertEquals(R.drawable.btn_install, background(homeButton(A)));
        assertEquals("下载完成", text(row, R.id.tv_download_state));
        ProgressBar bar = row.findViewById(R.id.pb_download_item_game);
        // The progress bar counts bytes, so progress and max both equal the file length; the task
        // reads 6.
        assertEquals(bytes.length, bar.getProgress());
        assertEquals(bytes.length, bar.getMax());
        assertEquals(6, taskState(A));
        // the finished download goes straight to the installer
        assertInstaller(shadowOf(app).getNextStartedActivity(), apk(A, false));
        assertEquals("下载", other.getText().toString());
    }

    @Test
    public void searchRowOfADownloadingGamePausesIt() {
        openTabs(ConnectivityManager.TYPE_WIFI);
        holdTransfer();
        homeButton(A).performClick();
        // A non-empty part file shows the transfer has started and is held at the gate.
        waitUntil(() -> apk(A, true).length() > 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("星河");
        search.findViewById(R.id.iv_search).performClick();
        ListView results = search.findViewById(R.id.lv_search_game);
        // The first result for 星河 is starfarm, and its row shows the pause background because the
        // download is running.
        Button btn = results.getAdapter().getView(0, null, results).findViewById(R.id.btn_item_download);
        assertEquals(R.drawable.btn_pause, background(btn));
        btn.performClick();
        // The tap asks for a pause; releasing the gate lets the held thread see it and end.
        releaseTransfer(btn, A);
        // App.downloads maps package names to download items, and the paused item reads 3.
        assertEquals(3, App.downloads.getDownloadItems().get(A).getDownloadState().intValue());
    }

    @Test
    public void pauseKeepsPartAndContinueFetchesTheRest() throws IOException {
        openTabs(ConnectivityManager.TYPE_WIFI);
        byte[] bytes = serverBytes(B + ".apk");
        Button btn = gameButton(B);
        // The page button reads 下载, then 暂停 while running, 继续 when paused and 安装 when finished.
        assertEquals("下载", btn.getText().toString());
        holdTransfer();
        btn.performClick();
        assertEquals("暂停", btn.getText().toString());
        waitUntil(() -> apk(B, true).length() >= bytes.length / 2);
        tapUntil(btn, "继续");
        long part = releaseTransfer(btn, B);
        // The pause kept a part smaller than the whole file, and no final apk exists yet.
        assertTrue(part < bytes.length);
        assertFalse(apk(B, false).exists());

        tapUntil(btn, "安装");
        // The continue request asks only for the rest. For example, a 40000-byte part gives
        // "bytes=40000-".
        assertEquals("bytes=" + part + "-", StubServer.lastApkRange);
        assertArrayEquals(bytes, Files.readAllBytes(apk(B, false).toPath()));
    }

    @Test
    public void installHandsApkToSystemAndPackageEventsRelabel() {
        openTabs(ConnectivityManager.TYPE_WIFI);
        Button btn = gameButton(A);
        tapUntil(btn, "安装");
        // Tapping 安装 starts the system installer on the finished apk.
        assertInstaller(startedBy(btn), apk(A, false));
        packageAdded(A);
        assertEquals("打开", btn.getText().toString());
        // After the install event, the page button reads 打开, and the Management row's button is
        // tagged "open" with the btn_open background; the task reads 2.
        Button rowBtn = row(A).findViewById(R.id.btn_item_game_download);
        assertEquals("open", rowBtn.getTag());
        assertEquals(R.drawable.btn_open, background(rowBtn));
        assertEquals(2, taskState(A));

        // Both buttons start an activity in the installed package, the launcher activity
        // packageAdded registered.
        assertLaunches(A, btn);
        assertLaunches(A, rowBtn);

        // uninstalled again: the apk is still there, so both offer to install it
        shadowOf(app.getPackageManager()).deletePackage(A);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, A);
        assertEquals("安装", btn.getText().toString());
        assertEquals(R.drawable.btn_install, background(rowBtn));
        // With the apk still on disk, removal sends the task back to 6.
        assertEquals(6, taskState(A));
        // B installed, its apk deleted, then B removed: no apk is left, so it offers the download
        Button btnB = gameButton(B);
        tapUntil(btnB, "安装");
        startedBy(btnB);
        packageAdded(B);
        row(B).findViewById(R.id.cb_item_game_download).performClick();
        // Deleting B's apk from Management asks for confirmation first; after that, removal leaves
        // nothing to install.
        manageC.get().findViewById(R.id.btn_del).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(app.getPackageManager()).deletePackage(B);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, B);
        assertEquals("下载", btnB.getText().toString());
    }

    @Test
    public void managementListsSavedTasksAfterRestart() throws IOException {
        openTabs(ConnectivityManager.TYPE_WIFI);
        byte[] bytesB = serverBytes(B + ".apk");
        tapUntil(gameButton(A), "安装");
        pausePart(B);

        restart();
        // Both tasks come back from download.db as Management rows after the restart.
        assertEquals(2, rowCount());
        View rowA = row(A);
        long size = apk(A, false).length();
        assertEquals("下载完成", text(rowA, R.id.tv_download_state));
        String sz = Formatter.formatFileSize(app, size);
        // Both sides of the size text use Formatter.formatFileSize on the full length, so a
        // finished row reads the same value twice, separated by /.
        assertEquals(sz + "/" + sz, text(rowA, R.id.tv_download_size));
        assertEquals(size, ((ProgressBar) rowA.findViewById(R.id.pb_download_item_game)).getProgress());
        assertEquals(R.drawable.btn_install, background(rowA.findViewById(R.id.btn_item_game_download)));
        View rowB = row(B);
        // The part-way row shows a percentage and the continue background.
        assertTrue(text(rowB, R.id.tv_download_state).endsWith("%"));
        Button btnB = rowB.findViewById(R.id.btn_item_game_download);
        assertEquals(R.drawable.btn_continue, background(btnB));

        btnB.performClick();
        // Continuing from the Management row finishes the download; the full bytes confirm nothing
        // was lost across the restart.
        waitUntil(() -> "下载完成".equals(text(rowB, R.id.tv_download_state)));
        assertArrayEquals(bytesB, Files.readAllBytes(apk(B, false).toPath()));
        assertEquals(R.drawable.btn_install, background(btnB));

        Button btnA = rowA.findViewById(R.id.btn_item_game_download);
        // The Management row's install button starts the installer, then launches the game once
        // the install event has relabelled it.
        assertInstaller(startedBy(btnA), apk(A, false));
        packageAdded(A);
        assertEquals(R.drawable.btn_open, background(btnA));
        assertLaunches(A, btnA);
    }

    @Test
    public void deleteRemovesRowsFilesAndTasks() {
        openTabs(ConnectivityManager.TYPE_WIFI);
        tapUntil(gameButton(A), "安装");
        tapUntil(gameButton(B), "安装");
        CheckBox tickA = row(A).findViewById(R.id.cb_item_game_download);
        // Ticking one row shows the delete bar, and unticking it hides the bar again.
        tickA.performClick();
        assertDeleteBar(true);
        tickA.performClick();
        assertDeleteBar(false);
        // The title's check-all box ticks every row, including A's.
        manageC.get().findViewById(R.id.cb_title_checkedall).performClick();
        assertTrue(tickA.isChecked());
        assertDeleteBar(true);
        manageC.get().findViewById(R.id.btn_del).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除已选游戏安装包?", shadowOf(ask).getMessage().toString());
        // Cancelling the confirmation keeps both rows and the files.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rowCount());
        assertTrue(apk(A, false).exists());

        manageC.get().findViewById(R.id.btn_del).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rowCount());
        // Confirming removes every row, both apks and both tasks, and the bar goes back to the
        // normal title.
        assertFalse(apk(A, false).exists() || apk(B, false).exists());
        assertTrue(tasks(A).isEmpty() && tasks(B).isEmpty());
        assertDeleteBar(false);
        // the game page opened afresh offers the download again, not the deleted apk
        assertEquals("下载", gameButton(A).getText().toString());
    }

    @Test
    public void newerVersionDownloadsAndInstallsUpdate() throws IOException {
        // The server now reports version 2, so the check at start-up offers an update.
        StubServer.versionCode = 2;
        startMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("发现新版本", ShadowToast.getTextOfLatestToast());
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        View d = dialog.getWindow().getDecorView();
        // The dialog shows the server's version code.
        assertEquals("版本2:", text(d, R.id.tv_code));
        // a directory where the apk belongs: the download fails, and update and cancel are back
        File file = new File(App.NetworkConstant.savePath, "update.apk");
        assertTrue(file.mkdirs());
        d.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());
        // With the directory gone, a second tap downloads the update.
        assertTrue(file.delete());
        d.findViewById(R.id.btn_update).performClick();
        assertEquals("开始更新", ShadowToast.getTextOfLatestToast());
        View open = d.findViewById(R.id.btn_open);
        // The open button appears and the installer is started after the download finishes.
        waitUntil(() -> open.getVisibility() == View.VISIBLE && shadowOf(app).peekNextStartedActivity() != null);
        assertArrayEquals(serverBytes("update.apk"), Files.readAllBytes(file.toPath()));
        // The size in MB with one decimal; for example, 1572864 bytes is 1572864 / 1048576 = 1.5,
        // so the text reads "1.5MB/1.5MB".
        String mb = Utils.double2Decimal(file.length() / 1048576.0, 1) + "MB";
        assertEquals(mb + "/" + mb, text(d, R.id.tv_progress));
        assertInstaller(shadowOf(app).getNextStartedActivity(), file);
    }

    @Test
    public void forcedUpdateAndEqualVersion() {
        MainActivity main = startMain();
        // With equal versions, a manual check shows 已为最新版本.
        main.findViewById(R.id.primary_check_update).performClick();
        waitUntil(() -> "已为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        int[] rounds = { 0 };
        waitUntil(() -> ++rounds[0] > 25); // the start-up check has answered too, silently
        // Only one toast in all, and no dialog, shows that the start-up check at equal versions
        // stayed silent.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        StubServer.versionCode = 3;
        // A newer version marked as forced: cancelling the dialog kills the app's process.
        StubServer.forcedUpdating = true;
        main.findViewById(R.id.primary_check_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("新版本需要强制更新", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void failedDownloadAndPausedRowContinueWithOneTap() throws IOException {
        openTabs(ConnectivityManager.TYPE_WIFI);
        // a directory where the part file belongs makes the transfer fail (state 5, 继续)
        File blocker = apk(A, true);
        assertTrue(blocker.mkdirs());
        // a full directory where the finished apk belongs makes the copy after the transfer fail
        File keep = new File(apk(A, false), "keep");
        assertTrue(keep.mkdirs());
        Button btn = gameButton(A);
        // The first try fails on the blocked part file: the task reads 5 and the button 继续.
        tapUntil(btn, "继续");
        assertEquals(5, taskState(A));
        assertTrue(blocker.delete());
        // Now the transfer can run, but moving the file into place fails, so the task stays at 5.
        tapUntil(btn, "继续");
        assertEquals(5, taskState(A));
        // Both the inner and the outer directory must go before the final path is free for the
        // apk.
        assertTrue(keep.delete() && keep.getParentFile().delete());
        // the part file is whole, so the server answers 416: it is moved over and the task is done
        tapUntil(btn, "安装");
        assertEquals(6, taskState(A));
        assertFalse(apk(A, true).exists());
        assertArrayEquals(serverBytes(A + ".apk"), Files.readAllBytes(apk(A, false).toPath()));

        byte[] bytesB = serverBytes(B + ".apk");
        pausePart(B);
        restart();
        View rowB = row(B);
        Button btnB = rowB.findViewById(R.id.btn_item_game_download);
        // Size of B's part before it is continued from the Management row after the restart.
        long part = apk(B, true).length();
        holdTransfer();
        btnB.performClick();
        // The part grows, which shows the continue took effect; the next tap pauses again and the
        // release lets that thread end.
        waitUntil(() -> apk(B, true).length() > part);
        btnB.performClick();
        releaseTransfer(btnB, B);
        btnB.performClick();
        // A third single tap finishes B, which shows each tap on the restored row acts on its own.
        waitUntil(() -> "下载完成".equals(text(rowB, R.id.tv_download_state)));
        assertArrayEquals(bytesB, Files.readAllBytes(apk(B, false).toPath()));
    }

    /** Tabs 0 (registers "downloadType") and 4 (registers "download"), which the TabHost starts on a device. */
    private void openTabs(int networkType) {
        // The network type is set before the activities start, so their first network check sees
        // it.
        network(networkType);
        homeC = Robolectric.buildActivity(HomeActivity.class).setup();
        // Management opens only after Home's list has an adapter.
        waitUntil(() -> ((ListView) homeC.get().findViewById(R.id.lv_home_game)).getAdapter() != null);
        manageC = Robolectric.buildActivity(ManagementActivity.class).setup();
    }

    private static int rowCount() {
        // ManagementActivity keeps its row container in a static field, so rows can be counted
        // without going through the controller.
        return ManagementActivity.ll_download_listview.getChildCount();
    }

    private static View row(String pkg) {
        // Rows are found by a tag of the form "package:" + package name.
        return ManagementActivity.ll_download_listview.findViewWithTag("package:" + pkg);
    }

    private MainActivity startMain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Main is started with the intent the launcher started, as it would be on a device.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** A new process: the Application starts again (files and databases stay), then launcher, main screen and tabs. */
    private void restart() {
        // The old activities go through destroy before App.onCreate runs again, then the launcher,
        // main screen and tabs start as in a new process.
        homeC.pause().stop().destroy();
        manageC.pause().stop().destroy();
        ((App) app).onCreate();
        startMain();
        openTabs(ConnectivityManager.TYPE_WIFI);
    }

    private View homeRow(String pkg) {
        ListView lv = homeC.get().findViewById(R.id.lv_home_game);
        // Measuring and laying out at 8000 px in each direction gives the ListView room to create
        // a child view for every row, since it creates children only for positions that fit.
        int exactly = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY);
        lv.measure(exactly, exactly); // all rows laid out
        lv.layout(0, 0, 8000, 8000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Child i shows position firstVisible + i. The instanceof check skips header or footer
            // positions, whose items are not GameInfo.
            Object item = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
            if (item instanceof GameInfo && pkg.equals(((GameInfo) item).getGamePackageName())) {
                return lv.getChildAt(i);
            }
        }
        // No laid-out row belongs to pkg.
        throw new AssertionError("no row for " + pkg);
    }

    private View homeButton(String pkg) {
        return homeRow(pkg).findViewById(R.id.btn_item_download);
    }

    /** Taps the game's row on Home and opens the game page it starts. */
    private GameActivity openGame(String pkg) {
        // startedBy clears earlier starts, so the intent returned is the one this tap started.
        Intent page = startedBy(homeRow(pkg).findViewById(R.id.rl_item_game));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, page).setup().get();
        // the page follows the download broadcasts once its pictures have loaded
        waitUntil(() -> ((ViewGroup) game.findViewById(R.id.game_sv)).getChildCount() > 0);
        return game;
    }

    private Button gameButton(String pkg) {
        return openGame(pkg).findViewById(R.id.btn_game_download);
    }

    /** Taps the button and runs the looper until it reads the label. */
    private static void tapUntil(Button btn, String label) {
        btn.performClick();
        // Polls because the label changes only after the background work reports back.
        waitUntil(() -> label.equals(btn.getText().toString()));
    }

    /** Starts the game from its page and pauses it part-way; the page is left paused. */
    private void pausePart(String pkg) {
        Button btn = gameButton(pkg);
        holdTransfer();
        btn.performClick();
        // The row's percentage shows that progress has reached Management before the pausing tap.
        waitUntil(() -> text(row(pkg), R.id.tv_download_state).endsWith("%"));
        btn.performClick();
        releaseTransfer(btn, pkg);
    }

    /** Makes the next apk transfer stop half-way until released; progress is reported once a second. */
    private static void holdTransfer() {
        // Advancing the main looper's clock by two seconds runs the work already posted for that
        // span before the gate is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StubServer.apkGate = new CountDownLatch(1);
    }

    /** Lets a held transfer go on after a pause; returns the size of the part kept once its thread has ended. */
    private long releaseTransfer(Button btn, String pkg) {
        StubServer.apkGate.countDown();
        // Set to null so later transfers are not held.
        StubServer.apkGate = null;
        // Polls until the button is enabled again, which the shown comment ties to the transfer
        // thread having ended; only then is the part's size stable.
        waitUntil(btn::isEnabled);
        long part = apk(pkg, true).length();
        // A pause must keep some bytes.
        assertTrue(part > 0);
        return part;
    }

    private void packageAdded(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Installs the package with a launcher activity, so a MAIN/LAUNCHER query for the package
        // finds one; assertLaunches relies on this.
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    private void packageBroadcast(String action, String pkg) {
        // Robolectric drops the manifest filter's <data> scheme, so the system's broadcast is handed over
        BroadcastReceiver monitor = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)).findFirst().get().broadcastReceiver;
        // That receiver must be the app's MonitorSysReceiver, and it gets both the added and the
        // removed event.
        assertTrue(monitor instanceof MonitorSysReceiver);
        // The package name goes in a package: URI, the form the system uses for these broadcasts.
        monitor.onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
        waitUntil(() -> true);
    }

    private void network(int type) {
        // Connected and available, with type set to WIFI or MOBILE and subtype 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private static void assertDeleteBar(boolean shown) {
        // The delete bar and the normal title are never shown together.
        assertEquals(shown, ManagementActivity.rl_download_title.getVisibility() == View.VISIBLE);
        assertEquals(!shown, ManagementActivity.rl_normal_title.getVisibility() == View.VISIBLE);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Waits for the dialog to close, so the work its button started has run before the next
        // check.
        waitUntil(() -> !dialog.isShowing());
    }

    private static File apk(String pkg, boolean temp) {
        // Utils.getFilePath gives the part-file path when temp is true, and the final apk's path
        // otherwise.
        return new File(Utils.getFilePath(pkg + ".apk", temp));
    }

    private int taskState(String pkg) {
        // Throws if pkg has no task; a test calls this only after a task has been saved.
        return tasks(pkg).get(0).getDownloadState();
    }

    private List<GameInfo> tasks(String pkg) {
        // Opens download.db by its full path and selects downloadtask rows whose gamePackageName
        // equals pkg.
        return new FinalDB(app, app.getDatabasePath("download.db").getAbsolutePath())
                .findItemsByWhereAndWhereValue("gamePackageName", pkg, GameInfo.class, "downloadtask", null);
    }

    private void clearStarted() {
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent startedBy(View tap) {
        clearStarted();
        tap.performClick();
        // Returns null if the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertLaunches(String pkg, View tap) {
        // The check is on the package of the started component, not on its activity class.
        assertEquals(pkg, startedBy(tap).getComponent().getPackageName());
    }

    private static void assertInstaller(Intent intent, File apk) {
        // The installer intent is ACTION_VIEW on the apk's file URI, with the Android package MIME
        // type.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    private static int background(View v) {
        // The drawable resource the background was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static byte[] serverBytes(String name) throws IOException {
        // Reads the same /files/ path the app downloads from, so the bytes compared are the ones
        // the server sends.
        try (InputStream in = new URL("http://127.0.0.1:18080/files/" + name).openStream()) {
            return in.readAllBytes();
        }
    }
}
