package com.torlevel.assistant.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.torlevel.assistant.App;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.Utils;

import java.io.File;
import java.util.List;

/**
 * Entry screen. Records the screen size used for all proportional sizing, loads the local state
 * the other screens read (installed apps, downloaded apks, saved download tasks), then opens
 * MainActivity and closes.
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Screen width [0] and height [1] in pixels. Starts with the system display size, so screens
     * restored without this activity having run still get usable sizes.
     */
    public static int[] resolution = new int[] {
            Resources.getSystem().getDisplayMetrics().widthPixels,
            Resources.getSystem().getDisplayMetrics().heightPixels };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        resolution = new int[] { dm.widthPixels, dm.heightPixels };
        App.mobileAppInfos = Utils.getAppPackageList(this);
        loadDownloadedApks();
        loadDownloadTasks();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Collects the names of the finished apks in the download folder, so the lists can show
     * "install" for them.
     */
    private void loadDownloadedApks() {
        App.allDownloadApkName.clear();
        // The folder of finished downloads (an empty file name gives the folder itself).
        File[] files = new File(Utils.getFilePath("", false)).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".apk")) {
                App.allDownloadApkName.add(file.getName());
            }
        }
    }

    /**
     * Maps every saved download task by "package:<name>", the form of a package broadcast's data,
     * for MonitorSysReceiver.
     */
    private void loadDownloadTasks() {
        // Creates the downloadtask table on first run, before MainActivity reads it.
        new FinalDB(this, "download.db", new GameInfo(), "downloadtask", null);
        FinalDB db = new FinalDB(this, getDatabasePath("download.db").getAbsolutePath());
        List<GameInfo> tasks = db.findItemsByWhereAndWhereValue(null, null, GameInfo.class, "downloadtask", null);
        App.installGameMap.clear();
        for (GameInfo task : tasks) {
            App.installGameMap.put("package:" + task.getGamePackageName(), task);
        }
    }
}
