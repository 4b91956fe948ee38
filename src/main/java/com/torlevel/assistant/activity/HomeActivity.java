package com.torlevel.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.GameAdapter;
import com.torlevel.assistant.broadcast.DownloadBroadcastReceiver;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

/**
 * Home tab: an ad gallery above the full game list. The list is also saved as the local game
 * table, which search, ads and the game page read. Each game's download state is merged from
 * installed apps, downloaded apks and saved tasks, and kept current through the download
 * broadcasts, whose receiver this tab registers for the whole app.
 */
public class HomeActivity extends BaseActivity {

    private ListView lv_home_game;
    private LinearLayout ll_home_search;
    private GameAdapter gameAdapter;
    private List<GameInfo> gameInfos;
    private FinalDB db;
    private DownloadBroadcastReceiver downloadBroadcastReceiver;

    private int APK_ALREADY_INSTALLED = 1;
    private int APK_ALREADY_DOWNLOADED = 2;

    private int apkStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // One receiver serves the Mp, Home and Game listeners; this tab lives as long as
        // MainActivity.
        downloadBroadcastReceiver = new DownloadBroadcastReceiver(this);
        registerAppReceiver(downloadBroadcastReceiver, "downloadType");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadBroadcastReceiver);
        super.onDestroy();
    }

    private void initView() {
        ViewUtil.titleSizeInit(HomeActivity.this, getWindow().getDecorView(), 0, getString(R.string.main_home), false, false);
        lv_home_game = (ListView) findViewById(R.id.lv_home_game);
        lv_home_game.addHeaderView(getLayoutInflater().inflate(R.layout.adgallery, null));
        ViewUtil.AdGalleryView(HomeActivity.this, getWindow().getDecorView(), "mainActivity");
        // Creates the downloadtask table if needed before initData reads it.
        new FinalDB(this, "download.db", new GameInfo(), "downloadtask", null);
        ll_home_search = (LinearLayout) findViewById(R.id.ll_home_search);
        ll_home_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
            }
        });
    }

    private void initData() {
        db = new FinalDB(this, this.getDatabasePath("download.db").getAbsolutePath());
        new AppRequest(HomeActivity.this, new AppRequest.AppRequestListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void appRequestSuccess(Object obj) {
                gameInfos = (List<GameInfo>) obj;
                // The local game table is the catalogue; pId is the index in this list.
                App.daoManager.getGameDao().saveAll(gameInfos);
                mergeDownloadState(gameInfos);

                DownloadBroadcastReceiver.setListener(new DownloadBroadcastReceiver.HomeDownloadBroadcastListener() {

                    @Override
                    public void homeDownloadStateChange(GameInfo game) {
                        // The broadcast may come from a download started on another screen, so
                        // the row is found by package name.
                        for (int i = 0; i < gameInfos.size(); i++) {
                            if (gameInfos.get(i).getGamePackageName().equals(game.getGamePackageName())) {
                                gameInfos.set(i, game);
                                gameAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });

                // Dialogs of a tab activity need the hosting MainActivity's window.
                Context host = getParent() != null ? getParent() : HomeActivity.this;
                gameAdapter = new GameAdapter(host, 0, gameInfos, "HomeActivity");
                lv_home_game.setAdapter(gameAdapter);
            }

            @Override
            public void appRequestFailed(String errorMsg) {
            }
        }).gameListRequest("gameInfo", "all");
    }

    /**
     * Same precedence as the other lists: installed (2), then a downloaded apk (6), then the live
     * download item or the saved task of the same game.
     */
    private void mergeDownloadState(List<GameInfo> games) {
        List<GameInfo> tasks = db.findItemsByWhereAndWhereValue(null, null, GameInfo.class, "downloadtask", null);
        nextGame: for (int i = 0; i < games.size(); i++) {
            apkStatus = 0;
            for (MobileAppInfo appInfo : App.mobileAppInfos) {
                if (appInfo.getPackageName().equals(games.get(i).getGamePackageName())) {
                    games.get(i).setDownloadState(2);
                    apkStatus = APK_ALREADY_INSTALLED;
                    break;
                }
            }
            if (apkStatus != APK_ALREADY_INSTALLED) {
                String[] temp = games.get(i).getDownloadUrl().split("/");
                for (String apkName : App.allDownloadApkName) {
                    if (apkName.equals(temp[temp.length - 1])) {
                        games.get(i).setDownloadState(6);
                        apkStatus = APK_ALREADY_DOWNLOADED;
                        break;
                    }
                }
            }
            if (apkStatus == 0) {
                for (GameInfo task : tasks) {
                    if (task.getGameName().equals(games.get(i).getGameName())) {
                        GameInfo live = App.downloads.getDownloadItems().get(task.getGamePackageName());
                        if (live != null) {
                            games.set(i, live);
                        } else {
                            games.set(i, task);
                        }
                        continue nextGame;
                    }
                }
            }
        }
    }
}
