// Stand-in for the app's backend server: the in-memory state (accounts, sessions, SMS codes, sign-ins,
// gift packs, mall, tasks, lottery, prizes, ledgers, invites, feedback) and the answer to every
// (endpoint, action, type) request of the protocol. The catalogue comes from stubserver/catalogue.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

final class Backend {

    /** What one request is answered with: the envelope fields plus the payload keys. */
    static final class Reply {
        String state = "00";
        String desc = "成功";
        String ticket = "";
        JsonObject payload = new JsonObject();
    }

    /** A refusal with a protocol state code (StateCode.java). */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String state;

        Refusal(String state, String desc) {
            super(desc, null, false, false);
            this.state = state;
        }
    }

    private static final class Account {
        String userId, username, password, phone;
        String nickname = "", sex = "", headPortrait = "", birthday = "", realname = "", signature = "";
        long gold, diamonds, spent;
        int failures;
        long lockedUntil;
        final TreeSet<String> signDays = new TreeSet<String>();
        final List<Ledger> goldLog = new ArrayList<Ledger>();
        final List<Ledger> pointLog = new ArrayList<Ledger>();
        final List<String[]> shares = new ArrayList<String[]>(); // {shareType, channel, url, day}
        final java.util.Set<String> rewardedTasks = new java.util.HashSet<String>();
        final java.util.Set<String> signDraws = new java.util.HashSet<String>(); // drawId@yyyy-MM
    }

    private static final class Session {
        String ticket, username, device;
    }

    private static final class Ledger {
        String orderId, subject, time, mode;
        long fee;
        boolean income;
    }

    private static final class Prize {
        String id, type, name, icon, time, status, username, kind, value;
    }

    private static final class Bet {
        String issue, username, time;
        int count;
        long cost;
    }

    private static final class Invite {
        String inviter, invitee, time;
        long reward;
    }

    static final String OK = "00", NO_ACCOUNT = "02", BAD_PASSWORD = "03", BAD_PARAM = "05",
            TOO_MANY = "07", LOCKED = "08", NO_DATA = "12", ILLEGAL = "26", EXISTS = "71",
            NICK_EXISTS = "72", NICK_ILLEGAL = "82", LOGIN_TIMEOUT = "88", PACK_NONE = "0300",
            PACK_TAKEN = "0301", PACK_VIP = "0302", PACK_NO_DATA = "0304", NO_FUNDS = "0305",
            PACK_ALL_TAKEN = "0308", PRIZE_ISSUED = "0309", DRAW_NOT_ALLOWED = "0601",
            DRAW_DONE = "0602", CANNOT_BET = "0603", SOLD_OUT = "0701", SMS_LIMIT = "0802",
            BAD_CODE = "0807", PHONE_BOUND = "0809";

    static final String BASE = "http://127.0.0.1:" + StubServer.PORT;
    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISSUE = DateTimeFormatter.ofPattern("yyyyMMddHH");

    private final SecureRandom random = new SecureRandom();
    private final JsonObject config;
    private final JsonObject gameTypes;
    private final Map<String, JsonObject> games = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> packs = new LinkedHashMap<String, JsonObject>();
    private final JsonArray recommended, hotSearches, ads, tasks, signInDraws;
    private final Map<String, JsonObject> mall = new LinkedHashMap<String, JsonObject>();
    private final JsonObject versionInfo;

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> deviceTickets = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Integer> smsSent = new HashMap<String, Integer>(); // phone@day -> count
    private final Map<String, Map<String, String>> packClaims = new HashMap<String, Map<String, String>>();
    private final Map<String, Integer> mallSold = new HashMap<String, Integer>();
    private final Map<String, Integer> downloads = new HashMap<String, Integer>(); // package -> count
    private final Map<String, Integer> drawParticipants = new HashMap<String, Integer>();
    private final List<Prize> prizes = new ArrayList<Prize>();
    private final List<Bet> bets = new ArrayList<Bet>();
    private final java.util.Set<String> settledIssues = new java.util.HashSet<String>();
    private final Map<String, List<String>> issueWinners = new HashMap<String, List<String>>();
    private final List<Invite> invites = new ArrayList<Invite>();
    private final List<String[]> comments = new ArrayList<String[]>();
    private int userSeq = 10000, orderSeq = 0, prizeSeq = 0;
    private String replyTicket = "";

    Backend() {
        InputStream in = Backend.class.getResourceAsStream("/stubserver/catalogue.json");
        if (in == null) {
            throw new IllegalStateException("stubserver/catalogue.json is not on the class path");
        }
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        config = root.getAsJsonObject("config");
        gameTypes = root.getAsJsonObject("gameTypes");
        for (JsonElement e : root.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            games.put(str(g, "id"), g);
            for (JsonElement p : g.getAsJsonArray("giftPacks")) {
                packs.put(str(p.getAsJsonObject(), "id"), p.getAsJsonObject());
            }
        }
        for (JsonElement e : root.getAsJsonArray("mall")) {
            mall.put(str(e.getAsJsonObject(), "mallInfoId"), e.getAsJsonObject());
        }
        recommended = root.getAsJsonArray("recommended");
        hotSearches = root.getAsJsonArray("hotSearches");
        ads = root.getAsJsonArray("ads");
        tasks = root.getAsJsonArray("tasks");
        signInDraws = root.getAsJsonArray("signInDraws");
        versionInfo = root.getAsJsonObject("version");
    }

    // ------------------------------------------------------------------ dispatch

    /** Answers one request; null when the endpoint is not part of the protocol. */
    synchronized Reply handle(String endpoint, Map<String, String> p) {
        replyTicket = "";
        Reply r = new Reply();
        try {
            String desc;
            switch (endpoint) {
                case "register": desc = register(p, r); break;
                case "login": desc = login(p, r); break;
                case "softLogin": desc = softLogin(p, r); break;
                case "softLogout": desc = softLogout(p); break;
                case "textMsg": desc = textMsg(p); break;
                case "password": desc = password(p); break;
                case "userInfo": desc = userInfo(p, r); break;
                case "imageUpload": desc = imageUpload(p); break;
                case "getAppInfo": desc = appInfo(p, r); break;
                case "appTypeInfo": desc = recommendList(p, r); break;
                case "gameInfo": desc = gameInfo(p, r); break;
                case "search": desc = search(p, r); break;
                case "advertisement": desc = advertisement(p, r); break;
                case "activity": desc = activity(p, r); break;
                case "lotteryInfo": desc = lottery(p, r); break;
                case "traffic": desc = traffic(p, r); break;
                case "version": desc = version(r); break;
                case "comment": desc = comment(p); break;
                default: return null;
            }
            r.desc = desc;
        } catch (Refusal f) {
            r.state = f.state;
            r.desc = f.getMessage();
            r.payload = new JsonObject();
        }
        if (r.ticket.isEmpty()) {
            r.ticket = replyTicket;
        }
        return r;
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String[] lastComment(String username) {
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i)[0].equals(username)) {
                return new String[] {comments.get(i)[1], comments.get(i)[2]};
            }
        }
        return null;
    }

    synchronized List<String> shares(String username) {
        List<String> out = new ArrayList<String>();
        Account a = find(username);
        if (a != null) {
            for (String[] s : a.shares) {
                out.add(s[0] + " " + s[1] + " " + s[2]);
            }
        }
        return out;
    }

    synchronized void countDownload(String apkName) {
        for (JsonObject g : games.values()) {
            if ((str(g, "gamePackageName") + ".apk").equals(apkName)) {
                downloads.merge(apkName, 1, Integer::sum);
            }
        }
    }

    // ------------------------------------------------------------------ accounts

    private String register(Map<String, String> p, Reply r) {
        expect(p, "action", "register");
        String username = p.getOrDefault("username", "").trim();
        String password = p.getOrDefault("password", "");
        if (username.isEmpty() || username.contains(" ") || password.isEmpty()) {
            throw new Refusal(BAD_PARAM, "用户名和密码不能为空");
        }
        if (find(username) != null) {
            throw new Refusal(EXISTS, "该账号已存在");
        }
        Account a = new Account();
        a.userId = String.valueOf(++userSeq);
        a.username = username;
        a.password = password;
        String phone = p.getOrDefault("regMobliePhone", "").trim();
        a.phone = !phone.isEmpty() ? phone : username.matches("1\\d{10}") ? username : null;
        accounts.put(username, a);
        earnGold(a, integer(config, "initialAccount"), "新用户注册赠送", "系统赠送");
        earnPoints(a, integer(config, "initialPoint"), "新用户注册赠送", "系统赠送");
        Account inviter = find(p.getOrDefault("channelUsername", "").trim());
        if (inviter != null) {
            Invite inv = new Invite();
            inv.inviter = inviter.username;
            inv.invitee = username;
            inv.time = now();
            inv.reward = integer(config, "inviteReward");
            invites.add(inv);
            earnPoints(inviter, inv.reward, "邀请好友" + username + "注册奖励", "推广奖励");
            checkTasks(inviter);
        }
        r.ticket = openSession(a, p);
        r.payload.add("user", userJson(a));
        return "注册成功";
    }

    private String login(Map<String, String> p, Reply r) {
        expect(p, "action", "login");
        Account a = find(p.getOrDefault("username", "").trim());
        if (a == null) {
            throw new Refusal(NO_ACCOUNT, "账号不存在");
        }
        long t = System.currentTimeMillis();
        if (a.lockedUntil > t) {
            throw new Refusal(LOCKED, "账号已被锁定，请稍后再试");
        }
        if (!a.password.equals(p.getOrDefault("password", ""))) {
            a.failures++;
            if (a.failures >= 5) {
                a.failures = 0;
                a.lockedUntil = t + 10 * 60 * 1000L;
                throw new Refusal(TOO_MANY, "密码连续输错次数过多，账号锁定10分钟");
            }
            throw new Refusal(BAD_PASSWORD, "密码错误");
        }
        a.failures = 0;
        r.ticket = openSession(a, p);
        r.payload.add("user", userJson(a));
        return "登录成功";
    }

    private String softLogin(Map<String, String> p, Reply r) {
        expect(p, "action", "softLoginByFirmware");
        String ticket = deviceTickets.get(deviceKey(p));
        Session s = ticket == null ? null : sessions.get(ticket);
        if (s == null) {
            throw new Refusal(NO_ACCOUNT, "该设备没有已登录的账号");
        }
        r.ticket = s.ticket;
        r.payload.add("user", userJson(accounts.get(s.username)));
        return "登录成功";
    }

    private String softLogout(Map<String, String> p) {
        expect(p, "action", "softLogoutByFirmware");
        String ticket = deviceTickets.remove(deviceKey(p));
        if (ticket != null) {
            sessions.remove(ticket);
            return "已退出登录";
        }
        return "该设备没有已登录的账号";
    }

    private String textMsg(Map<String, String> p) {
        String phone = p.getOrDefault("username", "").trim();
        if (phone.isEmpty()) {
            throw new Refusal(BAD_PARAM, "手机号码不能为空");
        }
        String type = p.getOrDefault("type", "");
        if ("send".equals(type)) {
            String key = phone + "@" + today();
            int sent = smsSent.getOrDefault(key, 0);
            if (sent >= integer(config, "smsDailyLimit")) {
                throw new Refusal(SMS_LIMIT, "今天发送验证码的次数已达上限");
            }
            smsSent.put(key, sent + 1);
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            // In this stub the code is only printed to standard output and stored in smsCodes,
            // where smsCode can read it back; no text message is sent to the phone.
            System.out.println("[stub-server] SMS code for " + phone + ": " + code);
            return "验证码已发送";
        }
        if ("auth".equals(type)) {
            checkCode(phone, p.get("authCode"));
            return "验证码正确";
        }
        throw new Refusal(BAD_PARAM, "未知的短信类型");
    }

    private String password(Map<String, String> p) {
        expect(p, "action", "updatePassword");
        expect(p, "type", "new");
        String username = p.getOrDefault("username", "").trim();
        Account a = find(username);
        if (a == null) {
            throw new Refusal(NO_ACCOUNT, "账号不存在");
        }
        String password = p.getOrDefault("password", "");
        if (password.isEmpty()) {
            throw new Refusal(BAD_PARAM, "新密码不能为空");
        }
        checkCode(username, p.get("authCode"));
        smsCodes.remove(username);
        a.password = password;
        a.failures = 0;
        a.lockedUntil = 0;
        return "密码修改成功";
    }

    private String userInfo(Map<String, String> p, Reply r) {
        Account a = authed(p);
        String action = p.getOrDefault("action", "");
        String type = p.getOrDefault("type", "");
        if (p.containsKey("authCode")) { // BindPhone is the only userInfo request with a code
            String phone = p.getOrDefault("value", "").trim();
            if (phone.isEmpty()) {
                throw new Refusal(BAD_PARAM, "手机号码不能为空");
            }
            checkCode(phone, p.get("authCode"));
            Account other = find(phone);
            if (phone.equals(a.phone) || (other != null && other != a)) {
                throw new Refusal(PHONE_BOUND, "该手机号码已绑定");
            }
            smsCodes.remove(phone);
            a.phone = phone;
            return "手机号码绑定成功";
        }
        if ("query".equals(action) && "myAccountInfo".equals(type)) {
            JsonObject o = new JsonObject();
            o.addProperty("account", String.valueOf(a.gold));
            o.addProperty("point", String.valueOf(a.diamonds));
            o.addProperty("vip", String.valueOf(vipLevel(a)));
            r.payload.add("myAccountInfo", o);
            return "查询成功";
        }
        if ("query".equals(action) && "myVIPInfo".equals(type)) {
            JsonArray levels = config.getAsJsonArray("vipLevels");
            int level = vipLevel(a);
            long need = 0, total;
            if (level + 1 < levels.size()) {
                long from = levels.get(level).getAsLong(), to = levels.get(level + 1).getAsLong();
                total = to - from;
                need = to - a.spent;
            } else {
                total = levels.get(level).getAsLong();
            }
            JsonObject o = new JsonObject();
            o.addProperty("username", a.username);
            o.addProperty("account", String.valueOf(a.gold));
            o.addProperty("point", need + ":" + total);
            o.addProperty("vip", String.valueOf(level + 1));
            r.payload.add("myAccountInfo", o);
            return "查询成功";
        }
        if ("update".equals(action) && "nickname".equals(type)) {
            String nick = p.getOrDefault("value", "").trim();
            if (nick.isEmpty() || nick.length() > 16 || !nick.matches("[\\p{L}\\p{N}_]+")) {
                throw new Refusal(NICK_ILLEGAL, "昵称含有非法字符");
            }
            for (Account o : accounts.values()) {
                if (o != a && nick.equals(o.nickname)) {
                    throw new Refusal(NICK_EXISTS, "该昵称已被使用");
                }
            }
            a.nickname = nick;
            return "昵称修改成功";
        }
        throw new Refusal(BAD_PARAM, "未知的请求类型");
    }

    private String imageUpload(Map<String, String> p) {
        expect(p, "action", "userinfo");
        expect(p, "type", "headPortrait");
        Account a = authed(p);
        String value = p.getOrDefault("value", "").trim();
        if (value.isEmpty()) {
            throw new Refusal(BAD_PARAM, "头像数据为空");
        }
        a.headPortrait = value;
        return "头像上传成功";
    }

    // ------------------------------------------------------------------ catalogue

    private String appInfo(Map<String, String> p, Reply r) {
        JsonArray list = new JsonArray();
        boolean byType = "gametype".equals(p.get("appName"));
        String infoType = p.getOrDefault("infoType", "");
        for (JsonObject g : games.values()) {
            if (!byType || infoType.equals(str(g, "gameType"))) {
                list.add(gameJson(g));
            }
        }
        r.payload.add("gameInfoList", list);
        return "查询成功";
    }

    private String recommendList(Map<String, String> p, Reply r) {
        expect(p, "action", "recommendedType");
        int height;
        try {
            height = Integer.parseInt(p.getOrDefault("type", "").trim());
        } catch (NumberFormatException e) {
            height = 1280;
        }
        int[] sizes = {640, 800, 960, 1024, 1280};
        int pick = sizes[0];
        for (int s : sizes) {
            if (s <= height) {
                pick = s;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : recommended) {
            JsonObject rec = e.getAsJsonObject();
            JsonObject g = games.get(str(rec, "gameId"));
            String pkg = str(g, "gamePackageName");
            JsonObject o = new JsonObject();
            o.addProperty("recommendId", str(rec, "recommendId"));
            o.addProperty("recommendLevel", str(rec, "recommendLevel"));
            o.addProperty("appName", str(g, "gameName"));
            o.addProperty("appType", str(rec, "appType"));
            for (int s : sizes) {
                o.addProperty("picture_" + s, BASE + "/img/recommend/" + pkg + "_" + s + ".jpg");
            }
            o.addProperty("picture", BASE + "/img/recommend/" + pkg + "_" + pick + ".jpg");
            o.add("gameInfo", gameJson(g));
            list.add(o);
        }
        r.payload.add("recommendAppList", list);
        return "查询成功";
    }

    private String gameInfo(Map<String, String> p, Reply r) {
        expect(p, "action", "gameInfo");
        JsonObject g = games.get(p.getOrDefault("subjectId", ""));
        if (g == null) {
            throw new Refusal(NO_DATA, "游戏不存在");
        }
        r.payload.add("gameInfo", gameJson(g));
        return "查询成功";
    }

    private String search(Map<String, String> p, Reply r) {
        expect(p, "action", "topSearchByAll");
        JsonArray list = new JsonArray();
        for (JsonElement e : hotSearches) {
            JsonObject o = new JsonObject();
            o.add("gameInfo", gameJson(games.get(e.getAsString())));
            list.add(o);
        }
        r.payload.add("searchInfoList", list);
        return "查询成功";
    }

    private String advertisement(Map<String, String> p, Reply r) {
        expect(p, "action", "adPositionId");
        String type = p.getOrDefault("type", "");
        JsonArray list = new JsonArray();
        if ("appInfoAd".equals(type)) {
            for (JsonElement e : ads) {
                JsonObject ad = e.getAsJsonObject();
                if (!type.equals(str(ad, "position"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", str(ad, "id"));
                o.addProperty("type", str(ad, "type"));
                o.addProperty("contentUrl", str(ad, "contentUrl"));
                o.addProperty("picutureUrl", BASE + "/img/ad/" + str(ad, "id") + ".jpg");
                list.add(o);
            }
        } else if ("gameInfoAd".equals(type)) {
            JsonObject g = games.get(p.getOrDefault("gameId", ""));
            if (g != null) {
                for (int i = 1; i <= integer(g, "screenshots"); i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(g, "id"));
                    o.addProperty("type", "5");
                    o.addProperty("contentUrl", "");
                    o.addProperty("picutureUrl", BASE + "/img/shot/" + str(g, "gamePackageName") + "_" + i + ".jpg");
                    list.add(o);
                }
            }
        } else {
            throw new Refusal(BAD_PARAM, "未知的广告位");
        }
        r.payload.add("adInfoList", list);
        return "查询成功";
    }

    // ------------------------------------------------------------------ activity

    private String activity(Map<String, String> p, Reply r) {
        String key = p.getOrDefault("action", "") + "/" + p.getOrDefault("type", "");
        switch (key) {
            case "mall/getPointsMallInfo": return mallList(r);
            case "mall/takeMallInfo": return mallExchange(p, r);
            case "giftPack/takeGiftPack": return takeGiftPack(p, r);
            case "takes/getMyAllTakes": return taskList(p, r);
            case "takes/sign_in_everyday": return sign(p);
            case "takes/sign_in_is_replenish": return reSign(p);
            case "takes/myCheckInEveryday": return querySign(p, r);
            case "recommend/share": return share(p);
            case "recommend/inviteRewardList": return inviteRewardList(p, r);
            case "recommend/inviteRewardDetail": return inviteRewardDetail(p, r);
            default: throw new Refusal(BAD_PARAM, "未知的请求类型");
        }
    }

    private String mallList(Reply r) {
        JsonArray list = new JsonArray();
        for (JsonObject m : mall.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("mallInfoId", str(m, "mallInfoId"));
            o.addProperty("name", str(m, "name"));
            o.addProperty("icon", BASE + "/img/mall/" + str(m, "mallInfoId") + ".png");
            o.addProperty("price", str(m, "price"));
            o.addProperty("totalNumber", str(m, "totalNumber"));
            o.addProperty("salesNumber", String.valueOf(sold(m)));
            list.add(o);
        }
        r.payload.add("mallInfoList", list);
        return "查询成功";
    }

    private String mallExchange(Map<String, String> p, Reply r) {
        Account a = authed(p);
        JsonObject m = mall.get(p.getOrDefault("mallInfoId", ""));
        if (m == null) {
            throw new Refusal(BAD_PARAM, "商品不存在");
        }
        if (sold(m) >= integer(m, "totalNumber")) {
            throw new Refusal(SOLD_OUT, "商品已兑换完");
        }
        long price = integer(m, "price");
        if (a.diamonds < price) {
            throw new Refusal(NO_FUNDS, "钻石不足");
        }
        spendPoints(a, price, "兑换" + str(m, "name"));
        mallSold.merge(str(m, "mallInfoId"), 1, Integer::sum);
        addPrize(a, "mall", str(m, "name"), BASE + "/img/mall/" + str(m, "mallInfoId") + ".png", str(m, "kind"), str(m, "value"));
        checkTasks(a);
        JsonObject o = new JsonObject();
        o.addProperty("username", a.username);
        o.addProperty("account", String.valueOf(a.gold));
        o.addProperty("point", String.valueOf(a.diamonds));
        o.addProperty("vip", String.valueOf(vipLevel(a)));
        r.payload.add("user", o);
        return "兑换成功";
    }

    private String takeGiftPack(Map<String, String> p, Reply r) {
        JsonObject pack = packs.get(p.getOrDefault("giftPackId", ""));
        if (pack == null) {
            throw new Refusal(PACK_NONE, "礼包不存在");
        }
        Account a = find(p.getOrDefault("username", "").trim());
        if (a == null) {
            throw new Refusal(NO_ACCOUNT, "账号不存在");
        }
        String id = str(pack, "id");
        Map<String, String> claims = packClaims.get(id);
        if (claims == null) {
            claims = new LinkedHashMap<String, String>();
            packClaims.put(id, claims);
        }
        if (claims.containsKey(a.username)) {
            throw new Refusal(PACK_TAKEN, "您已经领取过该礼包");
        }
        if (LocalDateTime.parse(str(pack, "finishTime"), TIME).isBefore(LocalDateTime.now())) {
            throw new Refusal(PACK_NO_DATA, "礼包已过期");
        }
        if ("1".equals(str(pack, "giftPackType")) && vipLevel(a) < 1) {
            throw new Refusal(PACK_VIP, "该礼包仅限VIP用户领取");
        }
        if (claims.size() >= integer(pack, "total")) {
            throw new Refusal(PACK_ALL_TAKEN, "礼包已被领完");
        }
        String code = hex("pack:" + id + ":" + claims.size()).substring(0, 12).toUpperCase();
        claims.put(a.username, code);
        JsonObject o = new JsonObject();
        o.addProperty("name", str(pack, "name"));
        o.addProperty("value", code);
        r.payload.add("prizeInfo", o);
        return "领取成功";
    }

    private String taskList(Map<String, String> p, Reply r) {
        Account a = null;
        if (!(p.getOrDefault("username", "").isEmpty() && p.getOrDefault("ticket", "").isEmpty())) {
            a = authed(p); // logged out: the list with no progress
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            int target = integer(t, "target");
            int done = a == null ? 0 : Math.min(progress(a, t), target);
            JsonObject o = new JsonObject();
            o.addProperty("name", str(t, "name"));
            o.addProperty("introduction", str(t, "introduction"));
            o.addProperty("prizeValue", str(t, "prizeValue"));
            o.addProperty("progressBar", done + "/" + target);
            o.addProperty("status", done >= target ? "0" : "1");
            o.addProperty("toTask", str(t, "toTask"));
            list.add(o);
        }
        r.payload.add("taskInfoArray", list);
        return "查询成功";
    }

    private String sign(Map<String, String> p) {
        Account a = authed(p);
        LocalDate day = takeDate(p);
        if (Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), day)) > 1) {
            throw new Refusal(BAD_PARAM, "签到时间不正确");
        }
        if (!a.signDays.add(day.toString())) {
            throw new Refusal(ILLEGAL, "今天已经签到过了");
        }
        checkTasks(a);
        return "签到成功";
    }

    private String reSign(Map<String, String> p) {
        Account a = authed(p);
        LocalDate day = takeDate(p);
        LocalDate today = LocalDate.now();
        if (!day.isBefore(today) || day.isBefore(today.minusDays(60))) {
            throw new Refusal(BAD_PARAM, "只能补签最近错过的日期");
        }
        if (a.signDays.contains(day.toString())) {
            throw new Refusal(ILLEGAL, "这一天已经签到过了");
        }
        long price = integer(config, "resignPrice");
        if (a.diamonds < price) {
            throw new Refusal(NO_FUNDS, "钻石不足");
        }
        spendPoints(a, price, "补签" + day);
        a.signDays.add(day.toString());
        checkTasks(a);
        return "补签成功";
    }

    private String querySign(Map<String, String> p, Reply r) {
        Account a = authed(p);
        String month = YearMonth.now().toString();
        JsonArray days = new JsonArray();
        for (String d : a.signDays) {
            if (d.startsWith(month)) {
                days.add(d);
            }
        }
        JsonArray draws = new JsonArray();
        for (JsonElement e : signInDraws) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", str(d, "id"));
            o.addProperty("name", str(d, "name"));
            o.addProperty("status", String.valueOf(integer(d, "participants") + drawParticipants.getOrDefault(str(d, "id"), 0)));
            o.addProperty("icon", BASE + "/img/draw/" + str(d, "id") + ".png");
            JsonObject prize = new JsonObject();
            prize.addProperty("name", str(d, "prizeName"));
            prize.addProperty("value", str(d, "days"));
            o.add("prizeInfo", prize);
            draws.add(o);
        }
        r.payload.addProperty("username", a.username);
        r.payload.addProperty("continueSignInDays", String.valueOf(streak(a)));
        r.payload.addProperty("signInDays", String.valueOf(days.size()));
        r.payload.add("lotteryInfoArray", draws);
        r.payload.add("theMonthSignInArray", days);
        return "查询成功";
    }

    private String share(Map<String, String> p) {
        Account a = find(p.getOrDefault("username", "").trim());
        if (a == null) {
            throw new Refusal(NO_ACCOUNT, "账号不存在");
        }
        String type = p.getOrDefault("shareType", "");
        if (!type.matches("game|recommendRegister|hoursOfLottery|tthb")) {
            throw new Refusal(BAD_PARAM, "未知的分享类型");
        }
        a.shares.add(new String[] {type, p.getOrDefault("shareChannel", ""), p.getOrDefault("shareUrl", ""), today()});
        checkTasks(a);
        return "分享成功";
    }

    private String inviteRewardList(Map<String, String> p, Reply r) {
        Account a = authed(p);
        TreeMap<String, long[]> months = new TreeMap<String, long[]>(Collections.<String>reverseOrder());
        for (Invite inv : invites) {
            if (inv.inviter.equals(a.username)) {
                long[] sum = months.computeIfAbsent(inv.time.substring(0, 7), k -> new long[2]);
                sum[0]++;
                sum[1] += inv.reward;
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, long[]> e : months.entrySet()) {
            list.add(inviteRow(a.username, e.getValue()[0], e.getValue()[1], e.getKey()));
        }
        r.payload.add("tradeRecordLogArray", list);
        return "查询成功";
    }

    private String inviteRewardDetail(Map<String, String> p, Reply r) {
        Account a = authed(p);
        String period = p.getOrDefault("queryTime", "");
        JsonArray list = new JsonArray();
        for (int i = invites.size() - 1; i >= 0; i--) {
            Invite inv = invites.get(i);
            if (inv.inviter.equals(a.username) && inv.time.startsWith(period)) {
                list.add(inviteRow(inv.invitee, 1, inv.reward, inv.time));
            }
        }
        r.payload.add("tradeRecordLogArray", list);
        return "查询成功";
    }

    // ------------------------------------------------------------------ lottery

    private String lottery(Map<String, String> p, Reply r) {
        settle();
        String key = p.getOrDefault("action", "") + "/" + p.getOrDefault("type", "");
        switch (key) {
            case "hoursOfLottery/getLotteryDrawLog": return drawLog(r);
            case "hoursOfLottery/getLotteryInfo": {
                Account a = authed(p);
                String issue = issueAt(0);
                int tickets = tickets(issue, null);
                r.payload.add("lotteryInfo", lotteryJson(issue));
                r.payload.addProperty("theIssueBetNumber", String.valueOf(tickets));
                r.payload.addProperty("theIssueDrawNum", String.valueOf(winnerCount(tickets)));
                r.payload.addProperty("theIssueMyBetNumber", String.valueOf(tickets(issue, a.username)));
                return "查询成功";
            }
            case "hoursOfLottery/getTheNextIssueLotteryInfo": {
                authed(p);
                JsonArray list = new JsonArray();
                for (int i = 1; i <= 3; i++) {
                    list.add(lotteryJson(issueAt(i)));
                }
                r.payload.add("theNextIssueLotteryInfoArray", list);
                return "查询成功";
            }
            case "hoursOfLottery/bet": return bet(p);
            case "hoursOfLottery/getMyBetLotteryLog": return myBets(p, r);
            case "drawOflottery/randomDraw": return randomDraw(p);
            case "drawOflottery/myLotteryDrawLog":
            case "drawOflottery/mySignInDrawLog": {
                Account a = authed(p);
                boolean signFeed = key.endsWith("mySignInDrawLog");
                JsonArray list = new JsonArray();
                for (int i = prizes.size() - 1; i >= 0 && list.size() < (signFeed ? 20 : Integer.MAX_VALUE); i--) {
                    Prize z = prizes.get(i);
                    if (signFeed ? "sign".equals(z.type) : z.username.equals(a.username)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", z.id);
                        o.addProperty("type", z.type);
                        o.addProperty("name", z.name);
                        o.addProperty("icon", z.icon);
                        o.addProperty("logTime", z.time);
                        o.addProperty("status", z.status);
                        o.addProperty("username", z.username);
                        list.add(o);
                    }
                }
                r.payload.add("lotteryDrawInfoArray", list);
                return "查询成功";
            }
            case "drawOflottery/takingLuckyDrawPrizes": return takePrize(p);
            default: throw new Refusal(BAD_PARAM, "未知的请求类型");
        }
    }

    private String bet(Map<String, String> p) {
        Account a = authed(p);
        String issue = issueAt(0);
        if (!issue.equals(p.getOrDefault("lotteryId", ""))) {
            throw new Refusal(CANNOT_BET, "该期已截止投注");
        }
        int count;
        try {
            count = Integer.parseInt(p.getOrDefault("number", "").trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1 || count > 10000) {
            throw new Refusal(BAD_PARAM, "投注张数不正确");
        }
        long cost = (long) count * integer(config, "lotteryPrice");
        if (a.diamonds < cost) {
            throw new Refusal(NO_FUNDS, "钻石不足");
        }
        spendPoints(a, cost, "时时彩第" + issue + "期投注" + count + "张");
        Bet b = new Bet();
        b.issue = issue;
        b.username = a.username;
        b.count = count;
        b.cost = cost;
        b.time = now();
        bets.add(b);
        checkTasks(a);
        return "投注成功";
    }

    private String myBets(Map<String, String> p, Reply r) {
        Account a = authed(p);
        JsonArray list = new JsonArray();
        for (int i = bets.size() - 1; i >= 0; i--) {
            Bet b = bets.get(i);
            if (!b.username.equals(a.username)) {
                continue;
            }
            boolean drawn = settledIssues.contains(b.issue);
            JsonObject o = new JsonObject();
            o.addProperty("theIssue", b.issue);
            o.addProperty("price", String.valueOf(b.cost));
            o.addProperty("logTime", b.time);
            o.addProperty("statusDesc", drawn ? "已开奖" : "进行中");
            o.addProperty("myStatusDesc", !drawn ? "继续投注"
                    : issueWinners.get(b.issue).contains(a.username) ? "中大奖了" : "再接再励");
            o.add("prizeInfo", lotteryPrize(b.issue));
            list.add(o);
        }
        r.payload.add("lotteryDrawInfoArray", list);
        return "查询成功";
    }

    private String drawLog(Reply r) {
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 24; i++) {
            String issue = issueAt(-i);
            List<String> winners = issueWinners.get(issue);
            JsonObject o = new JsonObject();
            o.addProperty("theIssue", issue);
            o.addProperty("username", winners == null || winners.isEmpty() ? "无人中奖" : String.join(",", winners));
            o.addProperty("logTime", issueStart(issue).plusHours(1).format(TIME));
            o.add("prizeInfo", lotteryPrize(issue));
            list.add(o);
        }
        r.payload.add("lotteryDrawInfoArray", list);
        return "查询成功";
    }

    private String randomDraw(Map<String, String> p) {
        Account a = authed(p);
        JsonObject draw = null;
        for (JsonElement e : signInDraws) {
            if (str(e.getAsJsonObject(), "id").equals(p.getOrDefault("lotteryId", ""))) {
                draw = e.getAsJsonObject();
            }
        }
        if (draw == null) {
            throw new Refusal(BAD_PARAM, "抽奖活动不存在");
        }
        if (streak(a) < integer(draw, "days")) {
            throw new Refusal(DRAW_NOT_ALLOWED, "连续签到" + str(draw, "days") + "天才能参与抽奖");
        }
        String once = str(draw, "id") + "@" + YearMonth.now();
        if (a.signDraws.contains(once)) {
            throw new Refusal(DRAW_DONE, "本月已经抽过奖了");
        }
        int total = 0;
        for (JsonElement e : draw.getAsJsonArray("prizes")) {
            total += integer(e.getAsJsonObject(), "weight");
        }
        int roll = random.nextInt(total);
        JsonObject won = null;
        for (JsonElement e : draw.getAsJsonArray("prizes")) {
            roll -= integer(e.getAsJsonObject(), "weight");
            if (won == null && roll < 0) {
                won = e.getAsJsonObject();
            }
        }
        a.signDraws.add(once);
        drawParticipants.merge(str(draw, "id"), 1, Integer::sum);
        addPrize(a, "sign", str(won, "name"), BASE + "/img/draw/" + str(draw, "id") + ".png", str(won, "kind"), str(won, "value"));
        return "抽中" + str(won, "name") + "，请到我的奖品领取";
    }

    private String takePrize(Map<String, String> p) {
        Account a = authed(p);
        Prize z = null;
        for (Prize x : prizes) {
            if (x.id.equals(p.getOrDefault("drawId", "")) && x.username.equals(a.username)) {
                z = x;
            }
        }
        if (z == null || !z.type.equals(p.getOrDefault("drawType", ""))) {
            throw new Refusal(BAD_PARAM, "奖品不存在");
        }
        if (!"0".equals(z.status)) {
            throw new Refusal(PRIZE_ISSUED, "奖品已领取，正在发放中");
        }
        long value = z.value.matches("\\d+") ? Long.parseLong(z.value) : 0;
        if ("gold".equals(z.kind)) {
            earnGold(a, value, "领取奖品" + z.name, "奖品发放");
        } else if ("point".equals(z.kind)) {
            earnPoints(a, value, "领取奖品" + z.name, "奖品发放");
        }
        z.status = "2";
        return "领取成功";
    }

    /** Draws every past issue that has bets and is not drawn yet; the result depends only on its bets. */
    private void settle() {
        String current = issueAt(0);
        for (Bet b : bets) {
            String issue = b.issue;
            if (issue.compareTo(current) >= 0 || settledIssues.contains(issue)) {
                continue;
            }
            List<String> tickets = new ArrayList<String>();
            for (Bet x : bets) {
                if (x.issue.equals(issue)) {
                    for (int i = 0; i < x.count; i++) {
                        tickets.add(x.username);
                    }
                }
            }
            Random rnd = new Random(Long.parseLong(issue) * 31 + tickets.size());
            Collections.shuffle(tickets, rnd);
            List<String> winners = new ArrayList<String>(); // one prize per person, up to the expected count
            for (int k = 0, n = winnerCount(tickets.size()); k < tickets.size() && winners.size() < n; k++) {
                if (!winners.contains(tickets.get(k))) {
                    winners.add(tickets.get(k));
                }
            }
            settledIssues.add(issue);
            issueWinners.put(issue, winners);
            JsonObject prize = lotteryPrize(issue);
            for (String w : winners) {
                Prize z = addPrize(accounts.get(w), "lottery", str(prize, "value") + "M" + str(prize, "name"),
                        BASE + "/img/lottery/prize.png", "data", str(prize, "value"));
                z.time = issueStart(issue).plusHours(1).format(TIME);
            }
        }
    }

    private static int winnerCount(int tickets) {
        return tickets == 0 ? 0 : Math.min(tickets, 1 + tickets / 10);
    }

    private int tickets(String issue, String username) {
        int n = 0;
        for (Bet b : bets) {
            if (b.issue.equals(issue) && (username == null || b.username.equals(username))) {
                n += b.count;
            }
        }
        return n;
    }

    private JsonObject lotteryJson(String issue) {
        JsonObject o = new JsonObject();
        o.addProperty("id", issue);
        o.addProperty("name", "时时彩");
        o.addProperty("instroduce", str(config, "lotteryIntroduction"));
        o.addProperty("price", str(config, "lotteryPrice"));
        o.addProperty("receivePrizeId", issue);
        o.addProperty("theIssue", issue);
        o.addProperty("type", "hoursOfLottery");
        o.add("prizeInfo", lotteryPrize(issue));
        return o;
    }

    private JsonObject lotteryPrize(String issue) {
        JsonArray values = config.getAsJsonArray("lotteryPrizeValues");
        JsonObject o = new JsonObject();
        o.addProperty("name", str(config, "lotteryPrizeName"));
        o.addProperty("value", values.get((int) (Long.parseLong(issue) % values.size())).getAsString());
        return o;
    }

    /** The issue id (yyyyMMddHH, Beijing time) of the hour `offset` hours from now (moved by StubServer.lotteryHours). */
    private static String issueAt(int offset) {
        return ZonedDateTime.now(BEIJING).truncatedTo(ChronoUnit.HOURS).plusHours(offset + StubServer.lotteryHours).format(ISSUE);
    }

    /** The start of an issue's hour as local time (the zone the other times use). */
    private static LocalDateTime issueStart(String issue) {
        return LocalDateTime.parse(issue, ISSUE).atZone(BEIJING).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
    }

    // ------------------------------------------------------------------ ledgers, version, comment

    private String traffic(Map<String, String> p, Reply r) {
        expect(p, "action", "query");
        Account a = authed(p);
        String type = p.getOrDefault("type", "");
        List<Ledger> log = "account".equals(type) ? a.goldLog : "points".equals(type) ? a.pointLog : null;
        if (log == null) {
            throw new Refusal(BAD_PARAM, "未知的账户类型");
        }
        String cycle = p.getOrDefault("cycle", "all");
        LocalDate today = LocalDate.now();
        String since = "day".equals(cycle) ? today.toString() : "week".equals(cycle) ? today.minusDays(6).toString()
                : "month".equals(cycle) ? today.minusMonths(1).toString() : "";
        JsonArray list = new JsonArray();
        for (int i = log.size() - 1; i >= 0; i--) {
            Ledger l = log.get(i);
            if (l.time.compareTo(since) < 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("orderId", l.orderId);
            o.addProperty("subject", l.subject);
            o.addProperty("totalFee", String.valueOf(l.fee));
            o.addProperty("inorOutType", l.income ? "0" : "1");
            o.addProperty("modeOfPayment", l.mode);
            o.addProperty("logTime", l.time);
            list.add(o);
        }
        r.payload.add("tradeRecordLogArray", list);
        return "查询成功";
    }

    private String version(Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("versionCode", StubServer.versionCode);
        o.addProperty("forcedUpdating", String.valueOf(StubServer.forcedUpdating));
        o.addProperty("introduction", enc(str(versionInfo, "introduction")));
        o.addProperty("apkName", str(versionInfo, "apkName"));
        o.addProperty("url", enc(BASE + "/files/" + str(versionInfo, "apkName")));
        r.payload.add("version", o);
        return "查询成功";
    }

    private String comment(Map<String, String> p) {
        expect(p, "type", "suggestion");
        String text = p.getOrDefault("value", "").trim();
        if (text.isEmpty()) {
            throw new Refusal(BAD_PARAM, "反馈内容不能为空");
        }
        comments.add(new String[] {p.getOrDefault("username", ""), text, p.getOrDefault("userEmail", ""), now()});
        System.out.println("[stub-server] feedback #" + comments.size() + " from " + p.getOrDefault("username", "") + " saved");
        return "感谢您的反馈";
    }

    // ------------------------------------------------------------------ helpers

    private Account authed(Map<String, String> p) {
        Session s = sessions.get(p.getOrDefault("ticket", ""));
        if (s == null) {
            throw new Refusal(LOGIN_TIMEOUT, "登录超时，请重新登录");
        }
        Account a = accounts.get(s.username);
        String username = p.getOrDefault("username", "").trim();
        if (!username.isEmpty() && find(username) != a) {
            throw new Refusal(ILLEGAL, "非法操作");
        }
        replyTicket = s.ticket;
        return a;
    }

    /** An account by user name or by its bound phone number. */
    private Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Account a = accounts.get(name);
        if (a != null) {
            return a;
        }
        for (Account o : accounts.values()) {
            if (name.equals(o.phone)) {
                return o;
            }
        }
        return null;
    }

    private String openSession(Account a, Map<String, String> p) {
        Session s = new Session();
        s.ticket = hex(a.username + ":" + System.nanoTime() + ":" + random.nextLong());
        s.username = a.username;
        s.device = deviceKey(p);
        sessions.put(s.ticket, s);
        deviceTickets.put(s.device, s.ticket);
        return s.ticket;
    }

    private static String deviceKey(Map<String, String> p) {
        return p.get("imei") + "|" + p.get("iccid");
    }

    private void checkCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            throw new Refusal(BAD_CODE, "验证码错误");
        }
    }

    private JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.userId);
        o.addProperty("username", a.username);
        o.addProperty("nickname", a.nickname);
        o.addProperty("sex", a.sex);
        o.addProperty("headPortrait", a.headPortrait);
        o.addProperty("birthday", a.birthday);
        o.addProperty("account", String.valueOf(a.gold));
        o.addProperty("point", String.valueOf(a.diamonds));
        o.addProperty("signInStatus", String.valueOf(a.signDays.contains(today())));
        o.addProperty("realname", a.realname);
        o.addProperty("vip", String.valueOf(vipLevel(a)));
        o.addProperty("signature", a.signature);
        return o;
    }

    private JsonObject gameJson(JsonObject g) {
        String pkg = str(g, "gamePackageName");
        JsonObject o = new JsonObject();
        for (String f : new String[] {"id", "gameName", "gameShortName", "gamePackageName", "gameType", "introduction",
                "gameDevelopers", "gameOnlineTime", "versions", "starLevel", "vote", "vote_1", "vote_2", "comment",
                "recommended", "userType", "userTypeName"}) {
            o.addProperty(f, str(g, f));
        }
        o.addProperty("gameTypeName", str(gameTypes, str(g, "gameType")));
        o.addProperty("gameOfflineTime", "");
        o.addProperty("gameIcon", BASE + "/img/icon/" + pkg + ".png");
        o.addProperty("downloadUrl", BASE + "/files/" + pkg + ".apk");
        o.addProperty("originalUrl", BASE + "/files/" + pkg + ".apk");
        o.addProperty("size", String.format("%.2fM", StubServer.apkSize(pkg + ".apk") / 1048576.0));
        o.addProperty("downloadTimes", String.valueOf(integer(g, "downloadTimes") + downloads.getOrDefault(pkg + ".apk", 0)));
        JsonArray list = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("giftPacks")) {
            JsonObject pack = e.getAsJsonObject();
            JsonObject po = new JsonObject();
            po.addProperty("id", str(pack, "id"));
            po.addProperty("name", str(pack, "name"));
            po.addProperty("icon", BASE + "/img/pack/" + str(pack, "id") + ".png");
            po.addProperty("introduction", str(pack, "introduction"));
            po.addProperty("finishTime", str(pack, "finishTime"));
            po.addProperty("giftPackType", str(pack, "giftPackType"));
            list.add(po);
        }
        o.addProperty("giftPackList", list.toString());
        o.addProperty("downloadState", 0);
        return o;
    }

    private JsonObject inviteRow(String username, long number, long reward, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("username", username);
        o.addProperty("inviteNumber", String.valueOf(number));
        o.addProperty("rewardValue", String.valueOf(reward));
        o.addProperty("logTime", time);
        return o;
    }

    private int sold(JsonObject m) {
        return integer(m, "salesNumber") + mallSold.getOrDefault(str(m, "mallInfoId"), 0);
    }

    private int progress(Account a, JsonObject task) {
        String kind = str(task, "kind");
        String today = today();
        int n = 0;
        if (kind.equals("signToday")) {
            n = a.signDays.contains(today) ? 1 : 0;
        } else if (kind.equals("signTotal")) {
            n = a.signDays.size();
        } else if (kind.equals("bet")) {
            for (Bet b : bets) {
                n += b.username.equals(a.username) && b.time.startsWith(today) ? 1 : 0;
            }
        } else if (kind.startsWith("share:")) {
            for (String[] s : a.shares) {
                n += kind.equals("share:" + s[0]) && today.equals(s[3]) ? 1 : 0;
            }
        } else if (kind.equals("invite")) {
            for (Invite inv : invites) {
                n += inv.inviter.equals(a.username) ? 1 : 0;
            }
        } // "recharge": payments are never completed here (the billing page answers unpaid)
        return n;
    }

    /** Pays each task's reward once per period (a day, or once ever) when its progress reaches the target. */
    private void checkTasks(Account a) {
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            String key = str(t, "id") + "@" + ("day".equals(str(t, "period")) ? today() : "once");
            if (progress(a, t) >= integer(t, "target") && !a.rewardedTasks.contains(key)) {
                a.rewardedTasks.add(key);
                if (str(t, "prizeValue").matches("\\d+")) {
                    earnPoints(a, Long.parseLong(str(t, "prizeValue")), "完成任务：" + str(t, "name"), "任务奖励");
                }
            }
        }
    }

    private int streak(Account a) {
        LocalDate d = LocalDate.now();
        if (!a.signDays.contains(d.toString())) {
            d = d.minusDays(1);
        }
        int n = 0;
        while (a.signDays.contains(d.toString())) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    private int vipLevel(Account a) {
        JsonArray levels = config.getAsJsonArray("vipLevels");
        int level = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (a.spent >= levels.get(i).getAsLong()) {
                level = i;
            }
        }
        return level;
    }

    private Prize addPrize(Account a, String type, String name, String icon, String kind, String value) {
        Prize z = new Prize();
        z.id = String.valueOf(++prizeSeq);
        z.type = type;
        z.name = name;
        z.icon = icon;
        z.time = now();
        z.status = "0";
        z.username = a.username;
        z.kind = kind;
        z.value = value;
        prizes.add(z);
        return z;
    }

    private void earnGold(Account a, long amount, String subject, String mode) {
        a.gold += amount;
        a.goldLog.add(ledger(amount, true, subject, mode));
    }

    private void earnPoints(Account a, long amount, String subject, String mode) {
        a.diamonds += amount;
        a.pointLog.add(ledger(amount, true, subject, mode));
    }

    private void spendPoints(Account a, long amount, String subject) {
        a.diamonds -= amount;
        a.spent += amount;
        a.pointLog.add(ledger(amount, false, subject, "钻石支付"));
    }

    private Ledger ledger(long fee, boolean income, String subject, String mode) {
        Ledger l = new Ledger();
        l.orderId = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%05d", ++orderSeq % 100000);
        l.fee = fee;
        l.income = income;
        l.subject = subject;
        l.mode = mode;
        l.time = now();
        return l;
    }

    private static LocalDate takeDate(Map<String, String> p) {
        String t = p.getOrDefault("takeTime", "").trim();
        try {
            return LocalDate.parse(t.length() >= 10 ? t.substring(0, 10) : t);
        } catch (RuntimeException e) {
            throw new Refusal(BAD_PARAM, "日期格式不正确");
        }
    }

    private static void expect(Map<String, String> p, String key, String value) {
        if (!value.equals(p.get(key))) {
            throw new Refusal(BAD_PARAM, "参数错误：" + key);
        }
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                b.append(String.format("%02x", d[i]));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
