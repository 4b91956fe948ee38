/*
 * Sets up, at process start, the static state that the screens share: the download folder and
 * server address, the DAO manager, one Volley request queue, an ImageLoader backed by an in-memory
 * LRU bitmap cache, and empty collections for download and install state. onCreate fills every
 * static field, so code that reads them has to run after it. LauncherActivity later replaces
 * mobileAppInfos and refills allDownloadApkName and installGameMap, and every screen then reads
 * and changes these same instances.
 */
package com.torlevel.assistant;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.torlevel.assistant.dao.DBHelper;
import com.torlevel.assistant.dao.DaoManager;
import com.torlevel.assistant.model.Downloads;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.MobileAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：保存全局共享的数据库访问、图片加载、下载状态和分享信息
 */
public class App extends Application {

    /** 数据库访问 */
    public static DaoManager daoManager;
    /** 网络请求队列，BaseRequest 与图片加载共用 */
    public static RequestQueue mRequestQueue;
    /** 图片加载 */
    public static ImageLoader mImageLoader;
    /** 下载中的任务 */
    public static Downloads downloads;
    /** 已下载完成的 apk 文件名 */
    public static List<String> allDownloadApkName;
    /** 手机上已安装的应用 */
    public static List<MobileAppInfo> mobileAppInfos;
    /** 安装中的游戏，键为 "package:包名" */
    public static Map<String, GameInfo> installGameMap;
    /** 管理页中每个游戏的下载条目，键为游戏名 */
    public static Map<String, View> downloadView;
    /** 管理页中勾选待删除的条目 */
    public static Map<View, GameInfo> delItems;
    /** 微信分享信息：类型-微信场景-链接 */
    public static String shareInfo;
    /** QQ 分享信息：类型-链接 */
    public static String QQShare;
    /** 微博分享信息：类型-链接 */
    public static String WBShare;

    /**
     * 网络相关的常量
     */
    public static class NetworkConstant {
        /** 下载文件的保存目录，以路径分隔符结尾 */
        public static String savePath;
        /** 服务器地址（R.string.server_url） */
        public static String serverUrl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getExternalFilesDir returns null when shared storage is unavailable, so downloads fall
        // back to the internal files directory.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The trailing separator lets callers append a file name directly, giving
        // "<dir>/download/<name>".
        NetworkConstant.savePath = new File(dir, "download").getAbsolutePath() + File.separator;
        NetworkConstant.serverUrl = getString(R.string.server_url);

        // 数据库帮助类绑定到当前应用
        DBHelper.instance = null;
        daoManager = new DaoManager(this);

        mRequestQueue = Volley.newRequestQueue(this);
        // ImageLoader looks up getBitmap before it queues a request and calls putBitmap with the
        // decoded result, so repeated URLs skip the network.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());

        downloads = new Downloads();
        allDownloadApkName = new ArrayList<String>();
        mobileAppInfos = new ArrayList<MobileAppInfo>();
        installGameMap = new HashMap<String, GameInfo>();
        downloadView = new HashMap<String, View>();
        delItems = new HashMap<View, GameInfo>();
    }

    /**
     * 图片内存缓存，最多占用可用内存的八分之一
     */
    private static class BitmapCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> cache;

        BitmapCache() {
            // maxMemory is a long, and the result is clamped to int for LruCache. For example, a
            // 256 MB heap gives 33554432 bytes.
            int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
            cache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are counted in bytes to match maxSize. Without this override each
                    // entry would count as 1, and the limit would become an entry count.
                    return bitmap.getByteCount();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            // A miss returns null, which makes ImageLoader fetch the image.
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Putting an entry may evict the least recently used bitmaps until the total fits
            // maxSize.
            cache.put(url, bitmap);
        }
    }
}
