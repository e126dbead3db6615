/*
 * Stand-in for the hub's and MuMu's servers: one small HTTP server on a loopback port, its state
 * in memory, every answer computed from the requests. SMS codes are logged instead of sent, and
 * payments stay unpaid unless a test marks them paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    static final int WRONG_PASSWORD = 1001, SESSION_EXPIRED = 1002, WRONG_CODE = 1003, BAD_TICKET = 1004,
            NO_ACCOUNT = 1005, MISSING = 1006, NOT_MINOR = 4010, UNKNOWN_APP = 1, BAD_SIGN = 9003, NOT_VERIFIED = 9004;
    /** A minor's play allowance per day, in minutes, and largest single payment, in cents. */
    static final long DAILY_MINUTES = 60;
    static final int MINOR_PAY_LIMIT = 5000;

    static class Account {
        String uid, username, password, payPassword, mobile, session, gameToken;
        boolean minor;
    }

    /** The reply's code, message and data. */
    static class Reply extends Exception {
        final int code;
        final JSONObject data;

        Reply(int code, String message, JSONObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final String appId, appKey;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    /** Every session token issued, live or ended, and its account. */
    private final Map<String, Account> issued = new HashMap<>();
    private final Map<String, Long> playedToday = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    /** Serves on the port of baseUrl, for the game with this hub app id and key. */
    public StandInServer(String baseUrl, String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void setMinor(String username, boolean minor) {
        byName(username).minor = minor;
    }

    /** Marks an order paid: the hub's order id or the game's. */
    public synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** The SMS code logged for this phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        String[] sent = codes.get(phone);
        return sent == null ? null : sent[1];
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = new JSONObject();
        try {
            JSONObject data;
            try {
                data = answer(path, read(exchange.getRequestBody()), exchange);
            } catch (Reply r) {
                reply.put("code", r.code).put(path.startsWith("/hub/") ? "msg" : "message", r.getMessage()).put("data", r.data);
                data = null;
            }
            if (data != null) {
                reply.put("code", 0).put("data", data);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, String body, HttpExchange exchange) throws Exception {
        JSONObject req = new JSONObject(body);
        switch (path) {
            case "/hub/init":
                check(appId.equals(req.optString("app_id")), UNKNOWN_APP, "unknown app");
                return new JSONObject();
            case "/hub/login/verify": {
                Account a = byUid(req.optString("uid"));
                check(a != null && a.session != null && req.optString("token").equals(a.gameToken), NOT_VERIFIED, "login not verified");
                return new JSONObject().put("hub_uid", "hub" + a.uid);
            }
            case "/hub/order/create": {
                String sign = hex(hmac(appKey, body));
                check(sign.equals(exchange.getRequestHeaders().getFirst("X-Sign")), BAD_SIGN, "bad sign");
                Account a = byUid(req.optString("user_id").replaceFirst("^hub", ""));
                check(a != null && a.session != null && req.optString("channel_token").equals(a.gameToken), NOT_VERIFIED, "user not verified");
                String orderId = "order" + (orders.size() + 1);
                orders.put(orderId, req.optString("game_order_id"));
                JSONObject goods = req.getJSONObject("goods_info");
                return new JSONObject().put("appOrderId", orderId).put("productId", goods.optString("goods_id"))
                        .put("productName", goods.optString("goods_name")).put("actualPrice", req.getInt("actual_price"))
                        .put("callbackUrl", req.optString("notify_url"));
            }
            case "/mumu/login": {
                String name = req.optString("account");
                check(!name.isEmpty() && !req.optString("password").isEmpty(), MISSING, "请输入账号和密码");
                Account a = byName(name);
                if (a == null) {
                    a = new Account();
                    a.uid = String.valueOf(10001 + accounts.size());
                    a.username = name;
                    a.password = req.optString("password");
                    accounts.add(a);
                }
                check(a.password.equals(req.optString("password")), WRONG_PASSWORD, "账号或密码错误");
                a.session = UUID.randomUUID().toString();
                issued.put(a.session, a);
                a.gameToken = UUID.randomUUID().toString();
                return login(a);
            }
            case "/mumu/sms": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(req.optString("phone"), new String[]{req.optString("scene"), code});
                System.out.println("[stand-in server] SMS to " + req.optString("phone") + " for " + req.optString("scene") + ": " + code);
                return new JSONObject();
            }
            case "/mumu/password/reset": {
                String phone = req.optString("phone");
                checkCode(phone, req.optString("code"), "psw_change");
                Account a = byName(phone);
                check(a != null, NO_ACCOUNT, "账号不存在");
                return setPassword(a, req);
            }
            case "/mumu/password/change": {
                // The code sent to the bound mobile proves the owner, so an ended session still names the account.
                Account a = issued.get(req.optString("token"));
                check(a != null, SESSION_EXPIRED, "登录已失效，请重新登录");
                checkCode(a.mobile, req.optString("code"), "psw_change");
                return setPassword(a, req);
            }
        }
        Account a = bySession(req.optString("token"));
        check(a != null, SESSION_EXPIRED, "登录已失效，请重新登录");
        switch (path) {
            case "/mumu/login/token":
                return login(a);
            case "/mumu/heartbeat":
                return new JSONObject();
            case "/mumu/logout":
                a.session = null;
                a.gameToken = null;
                return new JSONObject();
            case "/mumu/identify/password":
                check(a.password.equals(req.optString("password")), WRONG_PASSWORD, "密码错误");
                return ticket(a);
            case "/mumu/identify/code":
                checkCode(a.mobile, req.optString("code"), "mobi_change", "pay_psw_change");
                return ticket(a);
            case "/mumu/bind":
                useTicket(a, req);
                checkCode(req.optString("phone"), req.optString("code"), "mobi_bind");
                a.mobile = req.optString("phone");
                return new JSONObject();
            case "/mumu/password/set":
                useTicket(a, req);
                return setPassword(a, req);
            case "/mumu/paypassword/set":
                useTicket(a, req);
                check(!req.optString("password").isEmpty(), MISSING, "请输入新密码");
                a.payPassword = req.optString("password");
                return new JSONObject();
            case "/mumu/consume": {
                boolean refused = a.minor && req.optInt("price") > MINOR_PAY_LIMIT;
                return new JSONObject().put("notice", refused ? "未成年人单笔充值不得超过" + MINOR_PAY_LIMIT / 100 + "元。" : "");
            }
            case "/mumu/screentime": {
                check(a.minor, NOT_MINOR, "not under anti-addiction");
                String key = req.optString("id") + "@" + LocalDate.now();
                long played = playedToday.getOrDefault(key, 0L) + req.optLong("online_time");
                playedToday.put(key, played);
                long left = Math.max(0, DAILY_MINUTES - played / 60000);
                return new JSONObject().put("remain_time", left).put("notice", left == 0
                        ? "您今日的游戏时间已用完，请注意休息。" : "您今日的游戏时间还剩" + left + "分钟。");
            }
            case "/mumu/pay": {
                String orderId = req.optString("order_id");
                return new JSONObject().put("paid", paid.contains(orderId) || paid.contains(orders.get(orderId)));
            }
            default:
                throw new Reply(404, "no such endpoint: " + path, null);
        }
    }

    private JSONObject login(Account a) throws Exception {
        return new JSONObject().put("uid", a.uid).put("token", a.session).put("game_token", a.gameToken)
                .put("username", a.username).put("nickname", a.username).put("mobile", a.mobile).put("minor", a.minor);
    }

    private JSONObject setPassword(Account a, JSONObject req) throws Reply {
        check(!req.optString("password").isEmpty(), MISSING, "请输入新密码");
        a.password = req.optString("password");
        return new JSONObject();
    }

    private JSONObject ticket(Account a) throws Exception {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, a);
        return new JSONObject().put("ticket", ticket);
    }

    private void useTicket(Account a, JSONObject req) throws Reply {
        check(tickets.remove(req.optString("ticket")) == a, BAD_TICKET, "验证已过期，请重新验证身份");
    }

    /** A code is good once, for the phone and one of the scenes it was sent for. */
    private void checkCode(String phone, String code, String... scenes) throws Reply {
        String[] sent = codes.get(phone);
        check(sent != null && sent[1].equals(code) && Arrays.asList(scenes).contains(sent[0]), WRONG_CODE, "验证码错误");
        codes.remove(phone);
    }

    private static void check(boolean ok, int code, String message) throws Reply {
        if (!ok) {
            throw new Reply(code, message, null);
        }
    }

    private Account byUid(String uid) {
        for (Account a : accounts) {
            if (a.uid.equals(uid)) return a;
        }
        return null;
    }

    /** The account with this name or bound mobile. */
    private Account byName(String name) {
        for (Account a : accounts) {
            if (a.username.equals(name) || name.equals(a.mobile)) return a;
        }
        return null;
    }

    private Account bySession(String session) {
        for (Account a : accounts) {
            if (session.equals(a.session)) return a;
        }
        return null;
    }

    private static byte[] hmac(String key, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return mac.doFinal(body.getBytes("UTF-8"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
