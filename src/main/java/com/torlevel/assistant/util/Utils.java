/*
 * Static helpers shared across the app: reacting to server error states, reading device facts,
 * finding and installing downloaded apk files, launching other apps and pages, dragging a floating
 * button, reading the time from a server reply, fetching bitmaps, and building share texts and
 * messages. The drag helper keeps its touch state in static fields, so only one drag is tracked at
 * a time and each gesture must begin with ACTION_DOWN. getBJTime always works on a new thread and
 * posts its result to the main thread; getHttpBitmap uses a worker thread only when called on the
 * main thread. close releases the streams of the reading and copying methods without throwing.
 */
package com.torlevel.assistant.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.H5GameActivity;
import com.torlevel.assistant.dialog.MallDialog;
import com.torlevel.assistant.enums.StateCode;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.model.Response;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.view.SoftLoginActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 公共工具方法
 */
public class Utils {

    /** QQ 群的 key，加群链接用 */
    private static final String QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY";
    /**
     * Eleven digits whose first is 1 and second is 3 to 9, e.g. 13812345678 matches and
     * 12812345678 does not; the anchors make partial matches fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 商城兑换失败时 stateDesc 被改写为 "价格-商品名" */
    private static final Pattern MALL_DESC = Pattern.compile("^\\d+-.*");

    /** 拖动悬浮按钮用的触摸状态 */
    private static float touchDownX, touchDownY, touchLastX, touchLastY;
    /**
     * Set once a move passes the touch slop and kept until the next ACTION_DOWN; it decides
     * whether the gesture is reported as a drag rather than a click.
     */
    private static boolean dragging;

    /**
     * 获取北京时间的回调，在主线程执行
     */
    public interface GetBJTimeListener {
        /** @param seconds 当前小时已经过去的秒数 */
        public void getSuccess(int seconds);

        /**
         * Called when no usable time came back, either because the request failed or because the
         * reply had no Date header.
         */
        public void getFailed();
    }

    /**
     * 处理服务器返回的错误状态：登录超时时重新登录，商城余额不足时提示充值，其他提示服务器给出的原因
     */
    public static void errorCodeDeal(Context context, Response response) {
        // Login timeout is checked first, so it wins even when the description has the mall form.
        String state = response.getState();
        // stateDesc never returns null, so the pattern match below cannot fail on it.
        String desc = stateDesc(response);
        if (StateCode.LOGIN_TIMEOUT.getCode().equals(state)) {
            Toast.makeText(context, TextUtils.isEmpty(desc) ? "登录已超时，正在重连" : desc,
                    Toast.LENGTH_SHORT).show();
            // Starting an activity from a non-Activity context such as the application needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
            Intent intent = new Intent(context, SoftLoginActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        // For example "120-Gift" matches; with NOT_SUFFICIENT_FUNDS it opens the top-up dialog,
        // and with any other state the text is dropped so the generic message with the state code
        // is shown.
        if (MALL_DESC.matcher(desc).matches()) {
            // 商城兑换失败时 stateDesc 被改写成了 "价格-商品名"，服务器的原因已经没有了
            if (StateCode.NOT_SUFFICIENT_FUNDS.getCode().equals(state)) {
                showMallDialog(context, desc);
                return;
            }
            // Clearing the text makes the next check fall through to the generic message.
            desc = "";
        }
        if (TextUtils.isEmpty(desc)) {
            // For example state 1003 with no text gives 操作失败（1003）.
            desc = "操作失败（" + state + "）";
        }
        Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null and any RuntimeException from getStateDesc both become the empty string, so callers can
     * match and test it without null checks.
     */
    private static String stateDesc(Response response) {
        try {
            String desc = response.getStateDesc();
            return desc == null ? "" : desc;
        } catch (RuntimeException e) {
            // 不是合法的 URL 编码时不显示
            return "";
        }
    }

    /**
     * 钻石不足时弹出补差价的对话框
     */
    private static void showMallDialog(Context context, String desc) {
        // desc is known to match MALL_DESC and digits hold no dash, so the first dash splits price
        // from name, e.g. "120-Gift" gives price "120" and name "Gift".
        int dash = desc.indexOf('-');
        String price = desc.substring(0, dash);
        String name = desc.substring(dash + 1);
        // The balance compared with the price comes from the locally stored selected user.
        Users user = App.daoManager.getUserDao().findSelected();
        Context dialogContext = context;
        // 标签页中的子 Activity 不能直接显示对话框，要用外层的 Activity
        while (dialogContext instanceof Activity && ((Activity) dialogContext).getParent() != null) {
            dialogContext = ((Activity) dialogContext).getParent();
        }
        // A toast is shown instead when there is no user or balance, the balance is not 1 to 9
        // digits, the price is longer than 9 digits, the balance already covers the price, or no
        // Activity was found. The 9-digit limits keep Integer.parseInt inside int range, e.g.
        // 999999999 parses but 9999999999 would not. Short-circuit order matters: the regex check
        // runs before the balance is parsed.
        if (user == null || user.getPoint() == null || !user.getPoint().matches("\\d{1,9}")
                || price.length() > 9 || Integer.parseInt(user.getPoint()) >= Integer.parseInt(price)
                || !(dialogContext instanceof Activity)) {
            Toast.makeText(context, "钻石不足，无法兑换" + name, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when the balance is below the price and dialogContext is an Activity.
        new MallDialog(dialogContext, price, user.getPoint(), name).show();
    }

    /**
     * 设备的 MAC 地址，取不到时用 ANDROID_ID 代替
     */
    public static String getMacAddress(Context context) {
        try {
            // Only the wlan0 interface is read. Any exception, or no wlan0 with a non-empty
            // address, falls through to ANDROID_ID.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // With a byte argument %02X prints its unsigned value, so -1 gives FF; the
                        // bytes are joined by colons, e.g. "0A:1B:2C:3D:4E:5F".
                        sb.append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the empty string, so this method never returns null.
        return androidId == null ? "" : androidId;
    }

    /**
     * SIM 卡的运营商
     */
    public static String getOperators(TelephonyManager tm) {
        // A null TelephonyManager or an empty SIM operator code gives the empty string.
        String operator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return "";
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
                || operator.equals("46007") || operator.equals("46008")) {
            return "中国移动";
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return "中国联通";
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return "中国电信";
        }
        // Codes in none of the three lists fall back to the SIM operator name, or to the raw code
        // when that name is null.
        String name = tm.getSimOperatorName();
        return name == null ? operator : name;
    }

    /**
     * CPU 最高频率（kHz），取不到时为空字符串
     */
    public static String getMaxCpuFreq() {
        BufferedReader reader = null;
        try {
            // Reads only the first line of the cpu0 file; a missing or unreadable file gives the
            // empty string.
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on every path including the early returns; close ignores a reader that was
            // never opened.
            close(reader);
        }
    }

    /**
     * 运行内存总量（字节）
     */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Keeps only the digits after the label, e.g. "MemTotal:  3841236 kB" gives
                    // 3841236, times 1024 for bytes. A missing line or number, or a read failure,
                    // gives 0.
                    String kb = line.substring("MemTotal:".length()).replaceAll("[^0-9]", "");
                    return kb.length() == 0 ? 0 : Long.parseLong(kb) * 1024;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }
        return 0;
    }

    /**
     * 机身存储总量（字节）
     */
    public static long getTotalInternalMemorySize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Block count times block size gives total bytes; the long variants keep large storage
            // from overflowing int. Any runtime failure of StatFs gives 0.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 字节数格式化，例如 1.5GB
     */
    public static String formatSize(long size) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        double value = size;
        int unit = 0;
        // Divides by 1024 while at least 1024 remains, stopping at TB; e.g. 1610612736 becomes 1.5
        // after three divisions and prints 1.5GB. "0.##" drops trailing zeros, so 1024 prints 1KB,
        // and negative sizes stay in B.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + units[unit];
    }

    /**
     * 当前网络类型："WIFI"、"2G"、"3G"、"4G"、"5G"、"MOBILE"，无网络时为 "NONE"
     */
    public static String getNetworkType(Context context) {
        // Maps the codes of getCurrentNetWorkType to names; 0 and any code not listed become NONE.
        switch (getCurrentNetWorkType(context)) {
        case 1:
            return "WIFI";
        case 2:
            return "2G";
        case 3:
            return "3G";
        case 4:
            return "4G";
        case 5:
            return "5G";
        case 9:
            return "MOBILE";
        default:
            return "NONE";
        }
    }

    /**
     * 当前网络类型代码：0 无网络，1 WIFI，2 2G，3 3G，4 4G，5 5G，9 其他
     */
    public static int getCurrentNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network, or one that is not connected, counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any type other than wifi and mobile is reported as 9.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 9;
        }
        // Mobile subtypes are grouped by generation; subtypes not listed, including unknown ones,
        // fall to 9.
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return 2;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return 3;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return 4;
        case TelephonyManager.NETWORK_TYPE_NR:
            return 5;
        default:
            return 9;
        }
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * getSystemService may return null, and getActiveNetworkInfo throws SecurityException without
     * the network-state permission; both are treated as no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * 设备是否已 ROOT（系统目录中存在 su）
     */
    public static boolean getRootAuth() {
        // Only checks whether a su binary exists at one of these fixed paths; nothing is run.
        String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
                "/vendor/bin/su", "/su/bin/su" };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * apk 的保存路径
     *
     * @param apkFileName 文件名（下载地址的最后一段）；为空字符串时返回目录
     * @param temp true 为下载中的临时目录，false 为下载完成的目录
     */
    public static String getFilePath(String apkFileName, boolean temp) {
        // The parts are joined without a separator, so savePath must end with one; e.g. temp true
        // and "a.apk" give savePath + "temp/a.apk".
        String dir = App.NetworkConstant.savePath + (temp ? "temp" + File.separator : "");
        File folder = new File(dir);
        if (!folder.exists()) {
            // The folder is created before the path is returned, so callers can open the file
            // directly.
            folder.mkdirs();
        }
        return dir + apkFileName;
    }

    /**
     * 复制文件
     *
     * @return 是否复制成功
     */
    public static boolean copyFile(String from, String to) {
        File source = new File(from);
        // Only regular files are copied; a missing source or a directory gives false.
        if (!source.isFile()) {
            return false;
        }
        File target = new File(to);
        File parent = target.getParentFile();
        // Missing parent folders of the target are created before it is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy deletes the partial target so no half-written file is left.
            target.delete();
            return false;
        } finally {
            // Both streams are closed on every path; close skips whichever was never opened.
            close(in);
            close(out);
        }
    }

    /**
     * 安装下载完成的游戏。安装包在下载完成目录中，没有时用游戏记录的文件路径。
     */
    public static void appInstall(Context context, GameInfo game) {
        // The apk name is the last segment of the download URL, e.g. ".../files/game.apk" gives
        // "game.apk", looked up in the finished-download folder.
        String[] urlParts = game.getDownloadUrl().split("/");
        File apk = new File(getFilePath(urlParts[urlParts.length - 1], false));
        // Falls back to the path stored on the game when the finished copy is missing.
        if (!apk.isFile() && game.getFilePath() != null) {
            apk = new File(game.getFilePath());
        }
        if (!apk.isFile()) {
            Toast.makeText(context, game.getGameName() + "：安装包不存在，请重新下载", Toast.LENGTH_SHORT).show();
            return;
        }
        // 安装完成后 MonitorSysReceiver 按 "package:包名" 找到这个游戏
        App.installGameMap.put("package:" + game.getGamePackageName(), game);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI is handed to the package installer with the apk MIME type.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开已安装的应用
     */
    public static void openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, "无法打开该应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // NEW_TASK lets this be called from a non-Activity context and opens the app in its own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 手机上已安装的应用
     */
    public static List<MobileAppInfo> getAppPackageList(Context context) {
        List<MobileAppInfo> list = new ArrayList<MobileAppInfo>();
        // Only package names are filled in; flags 0 asks for no extra package details.
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
            MobileAppInfo info = new MobileAppInfo();
            info.setPackageName(packageInfo.packageName);
            list.add(info);
        }
        return list;
    }

    /**
     * 打开 H5 游戏专区
     */
    public static void goH5Activity(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "ad");
        bundle.putString("titleName", "H5专区");
        // The address is the server_url resource plus "h5/index", so that resource must end with
        // "/"; all extras travel in one Bundle under "info".
        bundle.putString("url", context.getString(R.string.server_url) + "h5/index");
        context.startActivity(new Intent(context, H5GameActivity.class).putExtra("info", bundle));
    }

    /**
     * 用手机 QQ 加入官方 QQ 群
     */
    public static void joinQQgroup(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The group key is appended as-is to the end of an already encoded link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + QQ_GROUP_KEY));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装手机QQ或版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 悬浮按钮的拖动处理，在按钮的 OnTouchListener 中调用
     *
     * @return true 表示这次触摸是拖动，不再当作点击
     */
    public static boolean QQDragTouch(View v, MotionEvent event, Context context, Button btn) {
        // Raw screen coordinates are used so the values stay stable while the view itself moves.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // DOWN records the start point and resets dragging; returning false lets the button
            // still get the press.
            touchDownX = touchLastX = event.getRawX();
            touchDownY = touchLastY = event.getRawY();
            dragging = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            float x = event.getRawX();
            float y = event.getRawY();
            if (!dragging) {
                // A move counts as a drag only once it goes past the system touch slop from the
                // down point, so small jitters stay clicks.
                int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                dragging = Math.abs(x - touchDownX) > slop || Math.abs(y - touchDownY) > slop;
            }
            if (dragging) {
                // The view is kept inside its parent, or the screen when there is none: e.g.
                // parent width 1080 and view width 120 give maxX 960, and x is clamped to 0..960.
                View parent = (View) v.getParent();
                int maxX = (parent != null ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels)
                        - v.getWidth();
                int maxY = (parent != null ? parent.getHeight() : context.getResources().getDisplayMetrics().heightPixels)
                        - v.getHeight();
                // Moves by the change since the last event rather than since DOWN, so each step
                // adds only the new movement.
                v.setX(Math.max(0, Math.min(maxX, v.getX() + x - touchLastX)));
                v.setY(Math.max(0, Math.min(maxY, v.getY() + y - touchLastY)));
                // Clears the pressed look so the button does not appear held while it is dragged.
                btn.setPressed(false);
            }
            // Updated even before dragging starts, so the first drag step moves only by the change
            // since the previous move.
            touchLastX = x;
            touchLastY = y;
            return dragging;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // UP and CANCEL return whether this gesture was a drag, so the caller can consume it
            // instead of treating it as a click.
            if (dragging) {
                btn.setPressed(false);
            }
            return dragging;
        default:
            return false;
        }
    }

    /**
     * 从服务器的响应时间取北京时间，回调当前小时已经过去的秒数
     */
    public static void getBJTime(final GetBJTimeListener listener) {
        // Bound to the main looper, so this method may be called from any thread and the listener
        // still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = 0;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(App.NetworkConstant.serverUrl).openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    // A HEAD request is enough because only the Date response header is used.
                    connection.setRequestMethod("HEAD");
                    // getResponseCode forces the request to be sent before the header is read.
                    connection.getResponseCode();
                    // getDate gives 0 when the reply has no Date header, which the callback treats
                    // as failure just like an IOException.
                    time = connection.getDate();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final long serverTime = time;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serverTime <= 0) {
                            listener.getFailed();
                            return;
                        }
                        // MINUTE and SECOND in Asia/Shanghai give the seconds past the hour, e.g.
                        // 14:25:30 gives 25*60+30 = 1530.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                        calendar.setTimeInMillis(serverTime);
                        listener.getSuccess(calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND));
                    }
                });
            }
        }).start();
    }

    /**
     * 补足两位，例如 5 显示为 05
     */
    public static String timeFormat(long time) {
        // Locale.US keeps ASCII digits; longer values are printed whole, e.g. 123 stays 123 and -5
        // gives "-5".
        return String.format(Locale.US, "%02d", time);
    }

    /**
     * 本应用的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            // Reads versionCode of this app's own package; NameNotFoundException gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 是否为手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /**
     * 保留 scale 位小数（四舍五入）
     */
    public static double double2Decimal(double value, int scale) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 with scale 2 rounds
        // to 2.68 rather than to 2.67.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 分享的标题和描述
     *
     * @param shareType 0 邀请好友，1 游戏，2 时时彩，3 红包
     * @return [0] 标题，[1] 描述
     */
    public static String[] getShareInfo(Context context, int shareType, String gameName, String downloadUrl) {
        // Type 1 puts gameName in the title and gameName and downloadUrl in the description; 0 and
        // any unknown type give the invite text.
        switch (shareType) {
        case 1:
            return new String[] { context.getString(R.string.share_game_title, gameName),
                    context.getString(R.string.share_game_description, gameName, downloadUrl) };
        case 2:
            return new String[] { context.getString(R.string.share_lottery_title),
                    context.getString(R.string.share_lottery_description) };
        case 3:
            return new String[] { context.getString(R.string.share_red_title),
                    context.getString(R.string.share_red_description) };
        default:
            return new String[] { context.getString(R.string.share_invite_title),
                    context.getString(R.string.share_invite_description) };
        }
    }

    /**
     * 游戏和邀请好友分享用的固定链接（下载本应用）
     *
     * @param channel 1 微信好友，2 朋友圈，3 QQ，4 微博
     */
    public static String getShareUrl(String channel) {
        // channel is appended unencoded, so it must be URL-safe, e.g. "1" gives
        // "...share?type=appDownload&channel=1".
        return App.NetworkConstant.serverUrl + "share?type=appDownload&channel=" + channel;
    }

    /**
     * 下载网络图片，失败时返回 null。在主线程调用时在后台线程下载，最多等待 3 秒。
     */
    public static Bitmap getHttpBitmap(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Off the main thread the download runs directly on the caller's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return loadBitmap(url);
        }
        // A one-element array lets the worker thread hand its bitmap back to this method.
        final Bitmap[] result = new Bitmap[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = loadBitmap(url);
            }
        });
        thread.start();
        try {
            // Waits at most 3 seconds; if the download is slower, null is returned while the
            // worker keeps running and its later result is ignored.
            thread.join(3 * 1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            // Any status other than 200 gives null, as does a stream BitmapFactory cannot decode.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 图片转为分享缩略图的字节数组（缩小到 150 像素以内）
     *
     * @param needRecycle 转换后是否回收原图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        // Scales the longer side down to 150 keeping the aspect ratio, e.g. 600x300 becomes 150x75
        // by integer math.
        int max = Math.max(bmp.getWidth(), bmp.getHeight());
        Bitmap thumb = bmp;
        if (max > 150) {
            thumb = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 150 / max, bmp.getHeight() * 150 / max, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Only the scaled copy made here is always recycled; the original is recycled only when
        // the caller asks.
        if (thumb != bmp) {
            thumb.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 微信请求的唯一标识
     */
    public static String buildTransaction(String type) {
        // The type is prefixed to the current millisecond time; a null type gives the bare time.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微博分享的消息：文字加网页
     */
    public static SendMultiMessageToWeiboRequest sendMultiMessage(TextObject textObject, WebpageObject webpageObject) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        message.mediaObject = webpageObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current millisecond time.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        return request;
    }

    /**
     * Null is ignored and close failures are only logged, so this can run in finally blocks
     * without replacing the method's result.
     */
    public static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
