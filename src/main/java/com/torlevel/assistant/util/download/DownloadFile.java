/*
 * Downloads a URL to a file on a background thread, resuming from the bytes already in the file
 * with an HTTP Range request, and reports start, progress, success or failure to an AjaxCallBack
 * on the main thread. startDownloadFileByUrl starts the thread, which holds a per-path lock while
 * download runs, so two downloads of one path never write at once. stopDownload sets the shared
 * volatile stopped flag; the read loop checks it before each read, and post drops any callback
 * that runs after it is set. stopped is never cleared, so a paused object downloads nothing more
 * and a resume needs a new DownloadFile.
 */
package com.torlevel.assistant.util.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import com.torlevel.assistant.App;
import com.torlevel.assistant.callback.AjaxCallBack;
import com.torlevel.assistant.model.GameInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 断点续传下载：已下载的部分保留在文件中，再次下载时用 HTTP Range 请求剩余部分。
 * 每个 DownloadFile 负责一次下载，回调都在主线程执行。
 */
public class DownloadFile {

    /** 进度回调的间隔（毫秒） */
    private static final long PROGRESS_INTERVAL = 1000;
    /**
     * Parses a Content-Range header such as "bytes 1000-4999/5000": group 1 is the first byte sent
     * (1000) and group 2 the full size (5000).
     */
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-\\d+/(\\d+)");
    /** 同一个文件同时只允许一个线程写入 */
    private static final Map<String, Object> FILE_LOCKS = new HashMap<String, Object>();

    /**
     * Every callback and the re-enabling of the paused button run through this main-thread
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AjaxCallBack<File> callBack;
    /**
     * Set by stopDownload on the caller's thread and read by the download thread; volatile makes
     * the write visible there.
     */
    private volatile boolean stopped;
    /**
     * Set before the thread starts, so a pause right after the start still takes effect; cleared
     * only when the thread ends.
     */
    private volatile boolean running;
    /** 暂停时禁用的按钮，下载线程结束后恢复 */
    private Button pausedButton;

    /**
     * 暂停完成的回调
     */
    public interface PauseListener {
        public void pauseSuccess(GameInfo gameInfo);
    }

    /**
     * 开始（或继续）下载
     *
     * @param url 下载地址
     * @param path 保存的文件路径
     * @param callBack 下载回调
     * @return 本对象，用于暂停下载
     */
    public DownloadFile startDownloadFileByUrl(final String url, final String path,
            AjaxCallBack<File> callBack) {
        this.callBack = callBack;
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits while an earlier thread still writes the same path, such as one just
                    // paused; the stopped check after the wait skips the download if a pause came
                    // meanwhile.
                    synchronized (lockFor(path)) {
                        if (!stopped) {
                            download(url, new File(path));
                        }
                    }
                } finally {
                    // Runs after success, failure, pause or an exception, so the paused button is
                    // re-enabled only once this thread has left the lock.
                    running = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pausedButton != null) {
                                pausedButton.setEnabled(true);
                                pausedButton = null;
                            }
                        }
                    });
                }
            }
        }, "DownloadFile").start();
        return this;
    }

    /**
     * 暂停下载。游戏状态改为 3（继续），通知下载状态变化，然后回调 listener。
     * 下载线程退出前按钮不可点击，避免同一个文件被两个线程同时写入。
     */
    public void stopDownload(Context context, int position, GameInfo gameInfo, Button btn,
            PauseListener listener) {
        // Pausing twice or pausing an idle object changes nothing, but the listener below is still
        // called.
        if (running && !stopped) {
            stopped = true;
            if (btn != null) {
                btn.setEnabled(false);
                pausedButton = btn;
            }
            gameInfo.setDownloadState(3);
            if (callBack != null) {
                // Called directly on the caller's thread, because post would drop it now that
                // stopped is set.
                callBack.onPause();
            }
            Intent i = new Intent();
            // State 3 is the interrupted/continue code, sent with action "downloadType".
            i.putExtra("downloadType", 3);
            i.setAction("downloadType");
            App.downloads.setDownloadSuccess(gameInfo);
            context.sendBroadcast(i);
        }
        if (listener != null) {
            listener.pauseSuccess(gameInfo);
        }
    }

    private static Object lockFor(String path) {
        // Synchronizing on the map makes look-up and insert one step, so two threads asking for
        // the same new path get the same lock.
        synchronized (FILE_LOCKS) {
            Object lock = FILE_LOCKS.get(path);
            if (lock == null) {
                lock = new Object();
                FILE_LOCKS.put(path, lock);
            }
            return lock;
        }
    }

    private void download(String url, File file) {
        // Queued before any network work, so onStart reaches the main thread ahead of the progress
        // and result callbacks posted later from this thread.
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection connection = null;
        RandomAccessFile out = null;
        InputStream in = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // A partly written file from a paused or failed run is the resume point.
            long have = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(20 * 1000);
            // Asks for an unencoded body so byte counts match the file and Content-Length.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (have > 0) {
                // With 1000 bytes on disk this sends "Range: bytes=1000-"; an empty or missing
                // file sends no Range and expects the whole body.
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            long offset;
            long total;
            // 206: the server sent only the rest; the offset comes from Content-Range rather than
            // from have, so bytes land where the server says they start.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                Matcher m = CONTENT_RANGE.matcher(String.valueOf(connection.getHeaderField("Content-Range")));
                if (m.find()) {
                    offset = Long.parseLong(m.group(1));
                    total = Long.parseLong(m.group(2));
                } else {
                    offset = have;
                    long length = contentLength(connection);
                    // No usable Content-Range: assume the server began at have; with have 1000 and
                    // Content-Length 4000 the total is 5000, or -1 when the length is unknown.
                    total = length < 0 ? -1 : have + length;
                }
            } else if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持断点续传，从头下载
                offset = 0;
                total = contentLength(connection);
            } else if (code == 416) {
                fail(new IOException("HTTP 416"),
                        "416 Requested Range Not Satisfiable: the file may already be complete");
                return;
            } else {
                String msg = code + " " + connection.getResponseMessage();
                fail(new IOException("HTTP " + msg), msg);
                return;
            }

            out = new RandomAccessFile(file, "rw");
            // Cuts or extends the file to offset before writing, so after a 200 answer (offset 0)
            // the old bytes are discarded and the file is written from the start.
            out.setLength(offset);
            out.seek(offset);
            in = connection.getInputStream();
            byte[] buffer = new byte[8 * 1024];
            long current = offset;
            // Starting at 0 lets the first chunk be reported at once, since uptime is then past
            // the one-second interval.
            long lastReport = 0;
            int len;
            // A pause ends the loop once the read in progress returns.
            while (!stopped && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL) {
                    lastReport = now;
                    progress(total, current);
                }
            }
            // The bytes written so far stay in the file for the next resume, and no callback is
            // sent.
            if (stopped) {
                return;
            }
            // With a known size a stream that ends early fails, e.g. 3000 of 5000 bytes; with an
            // unknown size (-1) any end of stream counts as complete.
            if (total >= 0 && current < total) {
                fail(new IOException("incomplete"), "连接中断，只下载了 " + current + "/" + total + " 字节");
                return;
            }
            // 文件写完并关闭后再回调成功
            out.close();
            out = null;
            // Final report so the last bytes show even if the one-second interval had not yet
            // passed.
            progress(total, current);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(file);
                }
            });
        } catch (IOException e) {
            // Network and file errors end in onFailure with the exception text, unless the
            // download was paused.
            fail(e, e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns -1 when the header is missing or not a number.
     */
    private static long contentLength(HttpURLConnection connection) {
        String length = connection.getHeaderField("Content-Length");
        try {
            return length == null ? -1 : Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void progress(long total, final long current) {
        // 总大小未知时按已下载的大小计算
        final long count = total > 0 ? total : current;
        if (count <= 0) {
            return;
        }
        // With total -1 and 4096 bytes read this calls onLoading(4096, 4096).
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private void fail(final Throwable t, final String msg) {
        // An error raised while a pause is ending the download is not reported.
        if (stopped) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, msg);
            }
        });
    }

    /**
     * 在主线程执行回调；暂停之后不再回调
     */
    private void post(final Runnable runnable) {
        // stopped is checked again when the runnable runs, so callbacks queued before a pause but
        // run after it are dropped too.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped && callBack != null) {
                    runnable.run();
                }
            }
        });
    }
}
