// Stand-in for the app's API server (AppEnv.SERVER_API_ADDRESS, a host that can't be had): a small working
// replacement on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. Users, tokens, VIP tiers, the lesson
// catalogue (the app's lesson ids: 1-3 subject 1, 4-6 subject 4), orders, feedback, alive counts and crash
// logs live in memory, and every reply is computed from that state. The contract is in DESIGN.md
// ("API server contract"). Order types: 2 buys the lesson lessonsId, 1 and 4 buy that subject's VIP.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ApiServer {
    private static final long YEAR = 365L * 24 * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static ApiServer sInstance;

    private static class Lesson {
        final int id, subject, type;
        final String name, lecturer, tags;
        final double price;

        Lesson(int id, int subject, int type, String name, String lecturer, String tags, double price) {
            this.id = id; this.subject = subject; this.type = type;
            this.name = name; this.lecturer = lecturer; this.tags = tags; this.price = price;
        }
    }

    /** type 1: free for VIP members; type 2: sold on its own (3 and 6 are the speed courses). */
    private static final Lesson[] LESSONS = {
        new Lesson(1, 1, 1, "科目一 交通信号精讲", "王教练", "[\"精讲\",\"必考\"]", 19.9),
        new Lesson(2, 1, 1, "科目一 易错题精讲", "李教练", "[\"易错\",\"技巧\"]", 19.9),
        new Lesson(3, 1, 2, "科目一 考前速成课", "王教练", "[\"速成\",\"考前\",\"押题\"]", 39.0),
        new Lesson(4, 4, 1, "科目四 安全文明驾驶", "赵教练", "[\"精讲\",\"必考\"]", 19.9),
        new Lesson(5, 4, 1, "科目四 易错题精讲", "李教练", "[\"易错\",\"技巧\"]", 19.9),
        new Lesson(6, 4, 2, "科目四 考前速成课", "赵教练", "[\"速成\",\"考前\",\"押题\"]", 39.0),
    };

    private static class User {
        final String key, nick;
        String token = "";
        final Map<Integer, Long> vipEnd = new HashMap<>();
        final Set<Integer> lessons = new HashSet<>();

        User(String key) {
            this.key = key;
            nick = "用户" + key.substring(Math.max(0, key.length() - 4));
        }
    }

    private static class Order {
        int id, type, payType, lessonId;
        double price;
        String orderNo;
        User user;
        boolean paid;
    }

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> alive = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private int verCode = 29;
    private String verName = "1.0.0", verUrl, verDesc = "";

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        verUrl = baseUrl() + "download/exam.apk";
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running in this classloader
     * (whatever its port). Throws IllegalStateException when the port is bound by something else.
     */
    public static synchronized ApiServer start(int port) {
        if (sInstance == null) {
            try {
                sInstance = new ApiServer(port);
            } catch (BindException e) {
                throw new IllegalStateException("127.0.0.1:" + port + " is already bound (another process, or an ApiServer of another classloader)", e);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sInstance;
    }

    /** Runs it on its own: ApiServer [port [verCode verName]] (org.json must be on the class path). */
    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
        if (args.length > 2) s.setVersion(Integer.parseInt(args[1]), args[2], s.verUrl, s.verDesc);
        System.out.println("API server at " + s.baseUrl());
    }

    /** Stops it and frees the port; a later start makes a new, empty one. */
    public void stop() {
        synchronized (ApiServer.class) {
            server.stop(0);
            if (sInstance == this) sInstance = null;
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The newest version getAppVersion answers (at start: 29, "1.0.0", the app's own). */
    public synchronized void setVersion(int code, String name, String url, String desc) {
        verCode = code; verName = name; verUrl = url; verDesc = desc;
    }

    /** Kept feedback: the query parameters of each accepted func.php?type=feedback call. */
    public synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }

    /** Kept alive reports: the query parameters (counts and stat pairs) of each type=alive call. */
    public synchronized List<Map<String, String>> aliveReports() { return new ArrayList<>(alive); }

    /** Kept crash logs: the body of each uploadLog call. */
    public synchronized List<String> uploadedLogs() { return new ArrayList<>(logs); }

    /** Forgets users, tokens, orders, feedback, alive reports and logs. */
    public synchronized void reset() {
        users.clear(); tokens.clear(); orders.clear(); feedback.clear(); alive.clear(); logs.clear();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        if ("OPTIONS".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().add("Access-Control-Allow-Headers", "token, content-type");
            ex.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST, PUT");
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        User user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
        Object reply;
        try {
            switch (ex.getRequestMethod() + " " + path) {
                case "POST auth/oauth/login/phoneToken": reply = login(body); break;
                case "GET auth/oauth/checkToken":
                    reply = tokens.containsKey(q.get("token")) ? reply(200, "ok", null) : reply(401, "token invalid", null);
                    break;
                case "GET questions/my/info": reply = user == null ? reply(401, "not logged in", null) : info(user); break;
                case "GET questions/home/lessonsList":
                    reply = user == null ? reply(401, "not logged in", null) : lessons(q, user);
                    break;
                case "GET questions/open/lessonsList": reply = lessons(q, null); break;
                case "POST order/insert": reply = user == null ? reply(401, "not logged in", null) : insertOrder(new JSONObject(body), user); break;
                case "PUT order/updatePaid": reply = user == null ? reply(401, "not logged in", null) : updatePaid(new JSONObject(body), user); break;
                case "GET questions/open/resource/getAppVersion":
                    reply = reply(200, "ok", new JSONObject().put("verCode", verCode).put("verName", verName)
                            .put("url", verUrl).put("desc", verDesc));
                    break;
                case "POST questions/open/resource/uploadLog": logs.add(body); reply = reply(200, "ok", null); break;
                case "GET func.php":
                    if ("feedback".equals(q.get("type")) && !q.getOrDefault("content", "").isEmpty()) {
                        feedback.add(q);
                        reply = "ok";
                    } else if ("alive".equals(q.get("type"))) {
                        alive.add(q);
                        reply = "ok";
                    } else {
                        reply = "error";
                    }
                    break;
                default:
                    send(ex, 404, reply(404, "no such api: " + ex.getRequestMethod() + " /" + path, null));
                    return;
            }
        } catch (JSONException e) {
            reply = reply(400, "bad request: " + e.getMessage(), null);
        }
        send(ex, 200, reply);
    }

    private JSONObject login(String body) throws JSONException {
        String key = body.trim();
        if (key.startsWith("{")) key = new JSONObject(key).optString("phone", "").trim();
        if (key.isEmpty()) return reply(400, "phone required", null);
        User u = users.computeIfAbsent(key, User::new);
        tokens.remove(u.token);
        u.token = hex(16);
        tokens.put(u.token, u);
        return reply(200, "ok", new JSONObject().put("token", u.token).put("nick", u.nick));
    }

    private JSONObject info(User u) throws JSONException {
        JSONObject data = new JSONObject();
        for (Map.Entry<Integer, Long> e : u.vipEnd.entrySet()) {
            if (e.getValue() > now()) {
                data.put("userVip" + e.getKey(), new JSONObject().put("right", 1).put("isRefund", 0)
                        .put("vipEndTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(e.getValue()))));
            }
        }
        return reply(200, "ok", data);
    }

    private JSONObject lessons(Map<String, String> q, User u) throws JSONException {
        int subject = num(q.get("subjectType"), 0), page = num(q.get("page"), 0), size = num(q.get("size"), 10);
        JSONArray records = new JSONArray();
        int n = 0;
        for (Lesson l : LESSONS) {
            if (subject != 0 && l.subject != subject) continue;
            if (n++ < page * size || records.length() >= size) continue;
            records.put(new JSONObject().put("id", l.id).put("lessonName", l.name).put("lecturer", l.lecturer)
                    .put("tags", new JSONArray(l.tags)).put("truePrice", l.price).put("type", l.type)
                    .put("subjectType", l.subject).put("isBuy", u != null && u.lessons.contains(l.id) ? 1 : 0));
        }
        return reply(200, "ok", new JSONObject().put("records", records).put("total", n));
    }

    private JSONObject insertOrder(JSONObject b, User u) throws JSONException {
        Order o = new Order();
        o.type = b.optInt("type");
        o.payType = b.optInt("payType");
        o.price = b.optDouble("price", 0);
        o.lessonId = b.optInt("lessonsId");
        Lesson lesson = o.lessonId >= 1 && o.lessonId <= LESSONS.length ? LESSONS[o.lessonId - 1] : null;
        if (o.type == 2 ? lesson == null : o.type != 1 && o.type != 4) return reply(400, "no such lesson or order type", null);
        if (o.payType != 1 && o.payType != 2) return reply(400, "no such pay type", null);
        o.id = orders.size() + 1;
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", o.id);
        o.user = u;
        orders.add(o);
        Map<String, String> p = new TreeMap<>();
        String sign;
        if (o.payType == 1) {
            p.put("partnerid", "1000000001");
            p.put("prepayid", "wx" + hex(14));
            p.put("noncestr", hex(16));
            p.put("timestamp", String.valueOf(now() / 1000));
            p.put("package", "Sign=WXPay");
            p.put("sign", md5(p.toString()));
            sign = new JSONObject(p).toString();
        } else {
            p.put("out_trade_no", o.orderNo);
            p.put("total_amount", String.valueOf(o.price));
            p.put("subject", o.type == 2 ? lesson.name : "科目" + (o.type == 1 ? "一" : "四") + "会员");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            sign = sb.append("sign=").append(md5(sb.toString())).toString();
        }
        return reply(200, "ok", new JSONObject().put("order", new JSONObject().put("id", o.id).put("orderNo", o.orderNo))
                .put("signParam", sign));
    }

    private JSONObject updatePaid(JSONObject b, User u) throws JSONException {
        int id = b.optInt("id");
        Order o = id >= 1 && id <= orders.size() ? orders.get(id - 1) : null;
        if (o == null || o.user != u || !o.orderNo.equals(b.optString("orderNo"))) return reply(404, "no such order", null);
        if (!o.paid) {
            o.paid = true;
            if (o.type == 2) {
                u.lessons.add(o.lessonId);
            } else {
                long end = u.vipEnd.getOrDefault(o.type, 0L);
                u.vipEnd.put(o.type, Math.max(end, now()) + YEAR);
            }
        }
        return reply(200, "paid", null);
    }

    private static JSONObject reply(int status, String message, JSONObject data) {
        try {
            JSONObject r = new JSONObject().put("status", status).put("message", message);
            return data == null ? r : r.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, Object reply) throws IOException {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", (reply instanceof JSONObject ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The real time, also when Robolectric's instrumentation swaps System.currentTimeMillis for its clock. */
    private static long now() {
        return new Date().getTime();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return toHex(b);
    }

    private static String md5(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
