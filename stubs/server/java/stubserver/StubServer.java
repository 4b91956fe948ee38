// Stand-in for the app's backend server: an HTTP server on 127.0.0.1:18080 (JDK com.sun.net.httpserver)
// that answers the app's POST requests (form-encoded, one JSON object per reply; see Backend), serves
// generated apk files (with Range support) under /files/, a small picture for each /img/ path, serves the billing
// page /pay (always "未支付", unpaid) and plain pages under /h5/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final int PORT = 18080;

    /** The versionCode the version endpoint offers; a test raises it to make an update available. */
    public static volatile int versionCode = 1;

    /** Whether the offered version is a forced update (sent as "true"/"false"). */
    public static volatile boolean forcedUpdating = false;

    /**
     * While a test sets this latch, an apk transfer sends the first half of its bytes and waits for
     * the latch before the rest (so a download can be paused part-way).
     */
    public static volatile CountDownLatch apkGate;

    /** The Range header of the latest apk request, or null when it had none. */
    public static volatile String lastApkRange;

    /** Hours the lottery clock is moved from now; a test moves it on to have an issue drawn. */
    public static volatile int lotteryHours = 0;

    private static HttpServer server;
    private static Backend backend;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern APK = Pattern.compile("/files/([A-Za-z0-9._]+\\.apk)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private StubServer() {
    }

    /** Starts the server once per JVM on 127.0.0.1:18080; later calls do nothing. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        final Backend state = new Backend();
        final HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("stub server: cannot listen on 127.0.0.1:" + PORT, e);
        }
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", StubServer::serve);
        // The dispatcher thread inherits the daemon flag of the thread that starts the server, so
        // starting it from a daemon thread keeps it from holding the JVM open.
        Thread starter = new Thread(s::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        backend = state;
        server = s;
        System.out.println("[stub-server] listening on http://127.0.0.1:" + PORT + "/");
    }

    /** The last SMS code sent to a phone by textMsg (what the SMS gateway delivered), or null. */
    public static String lastSmsCode(String phone) {
        Backend b;
        synchronized (StubServer.class) {
            b = backend;
        }
        return b == null ? null : b.smsCode(phone);
    }

    /** The text and e-mail of the last feedback a user sent through the comment endpoint, or null. */
    public static String[] lastFeedback(String username) {
        Backend b;
        synchronized (StubServer.class) {
            b = backend;
        }
        return b == null ? null : b.lastComment(username);
    }

    /** The shares recorded for an account (activity/recommend/share), each "shareType channel url"; empty if none. */
    public static List<String> shares(String username) {
        Backend b;
        synchronized (StubServer.class) {
            b = backend;
        }
        return b == null ? new ArrayList<String>() : b.shares(username);
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }

    /** The size of a generated apk: about 200 KB, fixed by the name. */
    static int apkSize(String name) {
        return 200 * 1024 + Math.floorMod(name.hashCode(), 56 * 1024);
    }

    private static byte[] apkBytes(String name) {
        byte[] b = new byte[apkSize(name)];
        new Random(name.hashCode() * 1000003L).nextBytes(b);
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        return b;
    }

    private static byte[] picture;

    /** A 2x2 PNG, the icon and picture of every /img/ path, encoded on the first request. */
    private static byte[] picture() throws IOException {
        if (picture == null) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            picture = out.toByteArray();
        }
        return picture;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveApk(ex, path);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", picture());
            } else if (path.equals("/pay")) {
                Map<String, String> p = params(ex);
                String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                        + "<h3>" + escape(p.getOrDefault("subject", "订单")) + "</h3>"
                        + "<p>金额：" + escape(p.getOrDefault("amount", "0")) + "</p>"
                        + "<p id=\"state\">未支付</p></body></html>";
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/h5/")) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(path.substring(4))
                        + "</title></head><body><p>" + escape(path.substring(4)) + "</p></body></html>";
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                String endpoint = path.replaceAll("^/+|/+$", "");
                Backend.Reply r = backend.handle(endpoint, params(ex));
                if (r == null) {
                    send(ex, 404, "text/plain;charset=utf-8", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject body = new JsonObject();
                body.addProperty("state", r.state);
                body.addProperty("stateDesc", Backend.enc(r.desc));
                body.addProperty("ticket", r.ticket);
                for (Map.Entry<String, com.google.gson.JsonElement> e : r.payload.entrySet()) {
                    body.add(e.getKey(), e.getValue());
                }
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject body = new JsonObject();
            body.addProperty("state", "11");
            body.addProperty("stateDesc", Backend.enc("服务器异常"));
            body.addProperty("ticket", "");
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void serveApk(HttpExchange ex, String path) throws IOException {
        Matcher m = APK.matcher(path);
        if (!m.matches()) {
            send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = m.group(1);
        byte[] data = apkBytes(name);
        int total = data.length, from = 0, to = total - 1;
        boolean partial = false;
        String range = ex.getRequestHeaders().getFirst("Range");
        lastApkRange = range;
        if (range != null) {
            Matcher rm = RANGE.matcher(range.trim());
            boolean ok = rm.matches() && !(rm.group(1).isEmpty() && rm.group(2).isEmpty());
            if (ok) {
                try {
                    if (rm.group(1).isEmpty()) {
                        from = (int) Math.max(0, total - Long.parseLong(rm.group(2)));
                    } else {
                        from = (int) Math.min(Long.parseLong(rm.group(1)), Integer.MAX_VALUE);
                        if (!rm.group(2).isEmpty()) {
                            to = (int) Math.min(Long.parseLong(rm.group(2)), total - 1);
                        }
                    }
                } catch (NumberFormatException e) {
                    ok = false;
                }
            }
            if (!ok || from >= total || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(ex, 416, "text/plain;charset=utf-8", new byte[0]);
                return;
            }
            partial = true;
        }
        if (from == 0 && "GET".equals(ex.getRequestMethod())) {
            backend.countDownload(name);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        byte[] body = new byte[to - from + 1];
        System.arraycopy(data, from, body, 0, body.length);
        CountDownLatch gate = apkGate;
        if (gate == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, partial ? 206 : 200, "application/vnd.android.package-archive", body);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(partial ? 206 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, 0, body.length / 2);
            out.flush();
            try {
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query-string parameters, plus the form-encoded body of a POST. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                p.put(key, value);
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
