// Stand-in for the vendor's web server (every https://…example/… URL of the app; not available here): a small
// working replacement, an HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) doing the work of each endpoint the
// app calls, with the parameters and reply fields its callers send and read. Replies are
// {"code":0,"message":…,"data":…}; code 0 = done, 100 no such account, 101 wrong password, 102 already exists,
// 103 wrong code, 400 missing parameter, 401 not logged in, 404 nothing there. The host is ignored; the path picks
// the endpoint, with or without the /smartam, /app or /api prefix the app's URLs carry. Any other GET is a file
// from <data>/static; weather reports are <data>/weather/<place>.json. State is kept in memory and <data>/state.json.
// Start: java stubserver.VendorServer PORT DATA_DIR. Tests: int port = VendorServer.start(dir); VendorServer.stop().
// Test hooks: issuedCode(username) = the last code /blvcode sent; snapshot() = everything the server holds.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer {

    static final int OK = 0, NO_ACCOUNT = 100, BAD_PASSWORD = 101, EXISTS = 102, BAD_CODE = 103,
            BAD_PARAM = 400, NO_LOGIN = 401, NOT_FOUND = 404;
    /** The code the app's guest (no-account) registration sends in place of a mailed one. */
    static final String GUEST_CODE = "223355";

    static class Account {
        int id;
        String devId, username, password, token, nickname, headimg = "", deviceName = "";
        int age = 25, sex, weight = 60, height = 170;
        boolean guest;
    }

    static class State {
        int nextId = 1;
        List<Account> accounts = new ArrayList<>();
        Map<String, String> codes = new HashMap<>();                   // "smsType:username" -> open code
        List<JsonObject> sentCodes = new ArrayList<>();                // what /blvcode sent, oldest first
        Map<Integer, Map<Integer, String>> friends = new HashMap<>();  // id -> friend id -> remark ("" none)
        Map<Integer, List<Integer>> applies = new HashMap<>();         // id -> ids asking to be friends
        Map<String, JsonObject> devices = new HashMap<>();             // mac -> last /upmac
        Map<String, JsonObject> wechat = new HashMap<>();              // mac -> WeChat binding
        Map<String, Map<String, Map<String, List<JsonObject>>>> uploads = new HashMap<>(); // kind -> userId -> day
        List<JsonObject> feedback = new ArrayList<>();
        Map<String, List<JsonObject>> thirdParty = new HashMap<>();    // user_id -> smart-watch uploads
    }

    static class Fail extends Exception {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class Req {
        String path, host, body = "";
        Map<String, String> p = new HashMap<>();
        Map<String, List<Object[]>> files = new HashMap<>();  // field -> {file name, bytes}

        String need(String key) throws Fail {
            String v = p.get(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(BAD_PARAM, "missing " + key);
            return v.trim();
        }

        JsonElement json() throws Fail {
            try {
                return new JsonParser().parse(body);
            } catch (Exception e) {
                throw new Fail(BAD_PARAM, "body is not JSON");
            }
        }
    }

    interface Endpoint { String handle(Req r) throws Exception; }

    private static VendorServer running;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    final File dir;
    State state = new State();
    private HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();

    VendorServer(File dir) {
        this.dir = dir;
        File f = new File(dir, "state.json");
        try {
            if (f.isFile()) state = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), State.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
        routes.put("/login", this::login);
        routes.put("/register", this::register);
        routes.put("/blvcode", this::blvcode);
        routes.put("/password", this::password);
        routes.put("/updateUserInfo", this::updateUserInfo);
        routes.put("/avatar", this::avatar);
        routes.put("/deleteUserByUsername", this::deleteUser);
        routes.put("/upmac", this::upmac);
        routes.put("/selectmac", r -> state.devices.containsKey(r.need("mac")) ? ok(state.devices.get(r.need("mac"))) : "");
        routes.put("/checkBydevId", this::checkBydevId);
        String[][] kinds = {{"/upsport", "sport", "begindate", "/sportDay"}, {"/upsleep", "sleep", "beginTime", null},
                {"/upheart", "heart", "rtime", "/heartDay"}, {"/upblood", "blood", "rtime", "/bloodDay"},
                {"/upBloodSugar", "bloodSugar", "rtime", "/bloodSugarDay"}, {"/upBloodOxygen", "bloodOxygen", "rtime", "/bloodOxygenDay"},
                {"/upHrv", "hrv", "rtime", "/hrvDay"}, {"/upRespiratoryRate", "respiratoryRate", "rtime", "/respiratoryRateDay"},
                {"/upTemperature", "temperature", "rtime", "/temperatureDay"}, {"/upheartline", "heartline", "time", null},
                {"/upheartEcgOriginalData", "ecgOriginal", "time", null}};
        for (String[] k : kinds) {
            routes.put(k[0], r -> upload(r, k[1], k[2]));
            if (k[3] != null) routes.put(k[3], r -> mlistDay(r, k[1]));
        }
        routes.put("/sleepDay", this::sleepDay);
        routes.put("/heartlineDay", this::heartlineDay);
        routes.put("/heartlinelist", this::heartlineList);
        routes.put("/friend/apply", this::friendApply);
        routes.put("/friend/applylist", this::friendApplyList);
        routes.put("/friend/ok", r -> friendAnswer(r, true));
        routes.put("/friend/cancel", r -> friendAnswer(r, false));
        routes.put("/friend/list", this::friendList);
        routes.put("/friend/delete", this::friendDelete);
        routes.put("/friend/nickName", this::friendRemark);
        routes.put("/wechat/iot/device/authorize", r -> wechat(r, true));
        routes.put("/wechat/iot/device/authorize/refresh", r -> wechat(r, false));
        routes.put("/wechat/iot/device/authorize/getstatic", this::wechatState);
        routes.put("/app/feedback/upload/functionFeedback", this::feedback);
        routes.put("/getWeather", this::weather);
        routes.put("/maps/api/geocode/json", this::geocode);
        routes.put("/dev/api/v1/smart-watch", this::smartWatch);
    }

    // ---------------------------------------------------------------- start and test hooks

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubserver.VendorServer PORT DATA_DIR");
            System.exit(2);
        }
        VendorServer s = new VendorServer(new File(args[1]));
        s.listen(Integer.parseInt(args[0]));
        System.out.println("vendor server stand-in on http://127.0.0.1:" + s.http.getAddress().getPort() + " data " + s.dir);
    }

    /** Starts the server in-process on a free port (stopping one already running) and returns the port. */
    public static synchronized int start(File dataDir) throws Exception {
        stop();
        running = new VendorServer(dataDir);
        running.listen(0);
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The last code /blvcode sent to this user name, or null. */
    public static synchronized String issuedCode(String username) {
        synchronized (running) {
            for (int i = running.state.sentCodes.size() - 1; i >= 0; i--) {
                JsonObject o = running.state.sentCodes.get(i);
                if (o.get("username").getAsString().equals(username)) return o.get("code").getAsString();
            }
            return null;
        }
    }

    /** Everything the running server holds (accounts, codes, friends, uploads, bindings, …) as JSON. */
    public static synchronized JsonObject snapshot() {
        synchronized (running) {
            return GSON.toJsonTree(running.state).getAsJsonObject();
        }
    }

    private void listen(int port) throws Exception {
        dir.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    // ---------------------------------------------------------------- plumbing

    private void exchange(HttpExchange ex) {
        try {
            Req r = read(ex);
            String p = r.path.startsWith("/smartam/") ? r.path.substring(8) : r.path;
            Endpoint e = routes.get(p);
            if (e == null && (p.startsWith("/app/") || p.startsWith("/api/"))) e = routes.get(p.substring(4));
            if (e == null) {
                serveFile(ex, r.path);
                return;
            }
            String reply;
            synchronized (this) {
                try {
                    reply = e.handle(r);
                } catch (Fail f) {
                    reply = reply(f.code, f.getMessage(), null);
                }
                save();
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception err) {
            err.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            r.body = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(r.body, r.p);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Object[]{file, content});
            else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange ex, String path) throws Exception {
        File root = new File(dir, "static").getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (f.isDirectory()) f = new File(f, "index.html");
        if (!f.getPath().startsWith(root.getPath()) || !f.isFile() || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".xml") || n.endsWith(".plist") ? "text/xml; charset=utf-8"
                : n.endsWith(".json") ? "application/json" : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void save() throws Exception {
        Files.write(new File(dir, "state.json").toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    private static String reply(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    private static String ok(Object data) {
        return reply(OK, "ok", data);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The day key "yyyy-MM-dd" of a time given as ms (number or digits) or as a date text. */
    private static String dayOf(String t) throws Fail {
        if (t != null && t.matches("\\d{4}-\\d{2}-\\d{2}.*")) return t.substring(0, 10);
        if (t != null && t.matches("\\d{9,}")) return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(t)));
        throw new Fail(BAD_PARAM, "bad time " + t);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Account byName(String username) {
        for (Account a : state.accounts) if (a.username.equals(username)) return a;
        return null;
    }

    private Account byId(int id) {
        for (Account a : state.accounts) if (a.id == id) return a;
        return null;
    }

    private Account user(Req r) throws Fail {
        String token = r.p.get("token");
        for (Account a : state.accounts) if (a.token != null && a.token.equals(token)) return a;
        throw new Fail(NO_LOGIN, "not logged in");
    }

    private static JsonObject profile(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", a.devId);
        o.addProperty("token", a.token);
        o.addProperty("username", a.username);
        o.addProperty("nickname", a.nickname);
        o.addProperty("headimg", a.headimg);
        o.addProperty("age", a.age);
        o.addProperty("sex", a.sex);
        o.addProperty("weight", a.weight);
        o.addProperty("height", a.height);
        o.addProperty("deviceName", a.deviceName);
        return o;
    }

    private Account create(String username, String password) {
        Account a = new Account();
        a.id = state.nextId++;
        a.devId = String.valueOf(10000000 + a.id);
        a.username = username;
        a.password = password;
        a.nickname = username;
        state.accounts.add(a);
        return a;
    }

    private String signIn(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return ok(profile(a));
    }

    private String login(Req r) throws Fail {
        Account a = byName(r.need("username"));
        if (a == null) throw new Fail(NO_ACCOUNT, "account does not exist");
        if (!a.password.equals(r.need("password"))) throw new Fail(BAD_PASSWORD, "wrong password");
        return signIn(a);
    }

    private String register(Req r) throws Fail {
        String username = r.need("username"), password = r.need("password"), vcode = r.p.get("vcode");
        vcode = vcode == null ? "" : vcode.trim();
        if (byName(username) != null) throw new Fail(EXISTS, "account already exists");
        boolean guest = GUEST_CODE.equals(vcode);
        if (!vcode.isEmpty() && !guest) {
            if (!vcode.equals(state.codes.get("1:" + username))) throw new Fail(BAD_CODE, "wrong code");
            state.codes.remove("1:" + username);
        }
        Account a = create(username, password);
        a.guest = guest;
        return signIn(a);
    }

    private String blvcode(Req r) throws Fail {
        String username = r.need("username"), type = r.p.containsKey("smsType") ? r.need("smsType") : "1";
        if ("3".equals(type) && byName(username) == null) throw new Fail(NO_ACCOUNT, "account does not exist");
        if ("1".equals(type) && byName(username) != null) throw new Fail(EXISTS, "account already exists");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        state.codes.put(type + ":" + username, code);
        JsonObject sent = new JsonObject();
        sent.addProperty("username", username);
        sent.addProperty("smsType", type);
        sent.addProperty("title", r.p.get("title"));
        sent.addProperty("language", r.p.get("language"));
        sent.addProperty("code", code);
        sent.addProperty("time", System.currentTimeMillis());
        state.sentCodes.add(sent);
        JsonObject data = new JsonObject();
        data.addProperty("username", username);
        data.addProperty("smsType", type);
        return ok(data);
    }

    private String password(Req r) throws Fail {
        String username = r.need("username"), password = r.need("password"), code = r.need("code");
        Account a = byName(username);
        if (a == null) throw new Fail(NO_ACCOUNT, "account does not exist");
        if (!code.equals(state.codes.get("3:" + username))) throw new Fail(BAD_CODE, "wrong code");
        state.codes.remove("3:" + username);
        a.password = password;
        JsonObject data = new JsonObject();
        data.addProperty("username", username);
        return ok(data);
    }

    private String updateUserInfo(Req r) throws Fail {
        Account a = user(r);
        Map<String, String> p = r.p;
        if (p.get("nickName") != null && !p.get("nickName").trim().isEmpty()) a.nickname = p.get("nickName").trim();
        if (p.get("deviceName") != null) a.deviceName = p.get("deviceName");
        if (p.get("age") != null && p.get("age").matches("\\d+")) a.age = Integer.parseInt(p.get("age"));
        if (p.get("sex") != null && p.get("sex").matches("\\d+")) a.sex = Integer.parseInt(p.get("sex"));
        if (p.get("height") != null && p.get("height").matches("\\d+")) a.height = Integer.parseInt(p.get("height"));
        if (p.get("weight") != null && p.get("weight").matches("\\d+")) a.weight = Integer.parseInt(p.get("weight"));
        return ok(profile(a));
    }

    private String avatar(Req r) throws Exception {
        Account a = user(r);
        List<Object[]> f = r.files.get("headImg");
        if (f == null || f.isEmpty()) throw new Fail(BAD_PARAM, "missing headImg");
        String name = (String) f.get(0)[0];
        String file = a.devId + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        File out = new File(dir, "static/app/avatar/" + file);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), (byte[]) f.get(0)[1]);
        a.headimg = "http://" + r.host + "/app/avatar/" + file;
        return ok(a.headimg);
    }

    private String deleteUser(Req r) throws Fail {
        r.need("key");
        Account a = user(r);
        if (!a.username.equals(r.need("username"))) throw new Fail(NO_LOGIN, "token does not belong to " + r.p.get("username"));
        state.accounts.remove(a);
        state.friends.remove(a.id);
        state.applies.remove(a.id);
        for (Map<Integer, String> m : state.friends.values()) m.remove(a.id);
        for (List<Integer> l : state.applies.values()) l.remove(Integer.valueOf(a.id));
        for (Map<String, Map<String, List<JsonObject>>> kind : state.uploads.values()) kind.remove(a.devId);
        JsonObject data = new JsonObject();
        data.addProperty("username", a.username);
        return ok(data);
    }

    // ---------------------------------------------------------------- devices

    private String upmac(Req r) throws Fail {
        String mac = r.need("mac");
        JsonObject d = state.devices.containsKey(mac) ? state.devices.get(mac) : new JsonObject();
        d.addProperty("mac", mac);
        for (String k : new String[]{"version", "upStatus", "deviceType", "deviceName", "appName", "watchType"})
            if (r.p.containsKey(k)) d.addProperty(k, r.p.get(k));
        d.addProperty("time", System.currentTimeMillis());
        state.devices.put(mac, d);
        return ok(d);
    }

    private String checkBydevId(Req r) throws Fail {
        String devId = r.need("devId");
        JsonObject d = new JsonObject();
        String[][] map = {{"bloodOxygen", "bloodOxygen"}, {"bloodSugar", "bloodSugar"}, {"heartLine", "heartline"},
                {"respiratoryRate", "respiratoryRate"}, {"temperature", "temperature"}, {"hrv", "hrv"}};
        for (String[] m : map) {
            Map<String, List<JsonObject>> days = state.uploads.getOrDefault(m[1], new HashMap<>()).get(devId);
            d.addProperty(m[0], days != null && !days.isEmpty() ? 1 : 0);
        }
        return ok(d);
    }

    // ---------------------------------------------------------------- uploads and the *Day reads

    /** Stores each uploaded record under its userId and the day of its time field (same time = replaced). */
    private String upload(Req r, String kind, String timeKey) throws Fail {
        JsonElement e = r.json();
        JsonArray items = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (e.isJsonObject()) items.add(e);
        int n = 0;
        for (JsonElement it : items) {
            if (!it.isJsonObject()) throw new Fail(BAD_PARAM, "record is not an object");
            JsonObject o = it.getAsJsonObject();
            String userId = text(o, "userId"), time = text(o, timeKey);
            if (userId == null || userId.isEmpty()) throw new Fail(BAD_PARAM, "missing userId");
            List<JsonObject> day = state.uploads.computeIfAbsent(kind, k -> new HashMap<>())
                    .computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(dayOf(time), k -> new ArrayList<>());
            day.removeIf(old -> time.equals(text(old, timeKey)));
            day.add(o);
            day.sort((a, b) -> Long.compare(num(text(a, timeKey)), num(text(b, timeKey))));
            n++;
        }
        return ok(n);
    }

    private List<JsonObject> stored(Req r, String kind) throws Fail {
        String day = dayOf(r.need("day"));
        Map<String, List<JsonObject>> days = state.uploads.getOrDefault(kind, new HashMap<>()).get(r.need("userId"));
        return days == null || !days.containsKey(day) ? new ArrayList<>() : days.get(day);
    }

    /** data = [ {userId, day, mlist: "[…the day's records…]"} ], or [] when nothing was uploaded for that day. */
    private String mlistDay(Req r, String kind) throws Fail {
        List<JsonObject> items = stored(r, kind);
        JsonArray data = new JsonArray();
        if (!items.isEmpty()) {
            JsonArray list = new JsonArray();
            for (JsonObject o : items) list.add(o);
            JsonObject d = new JsonObject();
            d.addProperty("userId", r.need("userId"));
            d.addProperty("day", dayOf(r.need("day")));
            d.addProperty("mlist", list.toString());
            data.add(d);
        }
        return ok(data);
    }

    /** One record per uploaded sleep, begin and end as "yyyy-MM-dd HH:mm:ss", mlist as the uploaded segment text. */
    private String sleepDay(Req r) throws Fail {
        JsonArray data = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject o : stored(r, "sleep")) {
            JsonObject d = new JsonObject();
            d.addProperty("beginTime", f.format(new Date(num(text(o, "beginTime")))));
            d.addProperty("endTime", f.format(new Date(num(text(o, "endTime")))));
            for (String k : new String[]{"dsTimes", "qsTimes", "dsCount", "qsCount"}) d.addProperty(k, num(text(o, k)));
            d.addProperty("mlist", text(o, "mlist") == null ? "[]" : text(o, "mlist"));
            data.add(d);
        }
        return ok(data);
    }

    private static JsonObject ecg(JsonObject o) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"time", "hrHz", "hhhh", "maxb", "minb", "age", "sex"}) d.addProperty(k, num(text(o, k)));
        d.addProperty("userId", text(o, "userId"));
        d.addProperty("data", text(o, "data"));
        d.addProperty("medicalResult", text(o, "medicalResult"));
        return d;
    }

    /** The day's ECG records, newest first. */
    private String heartlineDay(Req r) throws Fail {
        JsonArray data = new JsonArray();
        List<JsonObject> items = stored(r, "heartline");
        for (int i = items.size() - 1; i >= 0; i--) data.add(ecg(items.get(i)));
        return ok(data);
    }

    /** All ECG records of a user, newest first, one page: data = {items, total, currentPage, pageSize}. */
    private String heartlineList(Req r) throws Fail {
        Map<String, List<JsonObject>> days = state.uploads.getOrDefault("heartline", new HashMap<>()).get(r.need("userId"));
        List<JsonObject> all = new ArrayList<>();
        if (days != null) for (List<JsonObject> l : days.values()) all.addAll(l);
        all.sort((a, b) -> Long.compare(num(text(b, "time")), num(text(a, "time"))));
        int page = Math.max(1, (int) num(r.need("currentPage"))), size = Math.max(1, (int) num(r.need("pageSize")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(ecg(all.get(i)));
        JsonObject d = new JsonObject();
        d.add("items", items);
        d.addProperty("total", all.size());
        d.addProperty("currentPage", page);
        d.addProperty("pageSize", size);
        return ok(d);
    }

    // ---------------------------------------------------------------- friends

    private static JsonObject friendRow(Account a, String remark) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.id);
        o.addProperty("friendName", a.username);
        o.addProperty("nickName", remark == null || remark.isEmpty() ? a.nickname : remark);
        o.addProperty("headImg", a.headimg);
        o.addProperty("devId", a.devId);
        return o;
    }

    private Account friendArg(Req r) throws Fail {
        String id = r.need("friendid");
        Account f = id.matches("\\d+") ? byId(Integer.parseInt(id)) : null;
        if (f == null) throw new Fail(NO_ACCOUNT, "account does not exist");
        return f;
    }

    /** Asks the account named friendName to become a friend (SearchFriendActivity). */
    private String friendApply(Req r) throws Fail {
        Account me = user(r), f = byName(r.need("friendName"));
        if (f == null) throw new Fail(NO_ACCOUNT, "account does not exist");
        if (f == me) throw new Fail(BAD_PARAM, "cannot add yourself");
        if (state.friends.getOrDefault(me.id, new HashMap<>()).containsKey(f.id)) throw new Fail(EXISTS, "already friends");
        List<Integer> l = state.applies.computeIfAbsent(f.id, k -> new ArrayList<>());
        if (!l.contains(me.id)) l.add(me.id);
        return ok(friendRow(f, null));
    }

    private String friendApplyList(Req r) throws Fail {
        Account me = user(r);
        JsonArray data = new JsonArray();
        for (int id : state.applies.getOrDefault(me.id, new ArrayList<>())) data.add(friendRow(byId(id), null));
        return ok(data);
    }

    private String friendAnswer(Req r, boolean accept) throws Fail {
        Account me = user(r), f = friendArg(r);
        List<Integer> l = state.applies.getOrDefault(me.id, new ArrayList<>());
        if (!l.remove(Integer.valueOf(f.id))) throw new Fail(NOT_FOUND, "no request from " + f.username);
        if (accept) {
            state.friends.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(f.id, "");
            state.friends.computeIfAbsent(f.id, k -> new LinkedHashMap<>()).put(me.id, "");
            state.applies.getOrDefault(f.id, new ArrayList<>()).remove(Integer.valueOf(me.id));
        }
        return ok(friendRow(f, null));
    }

    private String friendList(Req r) throws Fail {
        Account me = user(r);
        JsonArray data = new JsonArray();
        for (Map.Entry<Integer, String> e : state.friends.getOrDefault(me.id, new HashMap<>()).entrySet())
            data.add(friendRow(byId(e.getKey()), e.getValue()));
        return ok(data);
    }

    private String friendDelete(Req r) throws Fail {
        Account me = user(r), f = friendArg(r);
        if (state.friends.getOrDefault(me.id, new HashMap<>()).remove(f.id) == null) throw new Fail(NOT_FOUND, "not a friend");
        state.friends.getOrDefault(f.id, new HashMap<>()).remove(me.id);
        return ok(friendRow(f, null));
    }

    private String friendRemark(Req r) throws Fail {
        Account me = user(r), f = friendArg(r);
        String remark = r.need("nickName");
        Map<Integer, String> mine = state.friends.getOrDefault(me.id, new HashMap<>());
        if (!mine.containsKey(f.id)) throw new Fail(NOT_FOUND, "not a friend");
        mine.put(f.id, remark);
        return ok(friendRow(f, remark));
    }

    // ---------------------------------------------------------------- WeChat binding, feedback, weather, third party

    /** Binds the band (authorize) or issues it a new QR text (refresh); data = the QR text. */
    private String wechat(Req r, boolean bind) throws Fail {
        Account me = user(r);
        String mac = r.need("mac"), product = r.need("wxProductId");
        JsonObject b = state.wechat.get(mac);
        if (!bind && b == null) throw new Fail(NOT_FOUND, "device not bound");
        if (b == null) b = new JsonObject();
        b.addProperty("mac", mac);
        b.addProperty("wxProductId", product);
        b.addProperty("userId", me.id);
        b.addProperty("qr", "wxdevice:" + product + ":" + mac.replace(":", "") + ":" + UUID.randomUUID().toString().substring(0, 8));
        b.addProperty("time", System.currentTimeMillis());
        state.wechat.put(mac, b);
        return reply(OK, "bound", b.get("qr").getAsString());
    }

    private String wechatState(Req r) throws Fail {
        user(r);
        JsonObject b = state.wechat.get(r.need("mac"));
        if (b == null) throw new Fail(NOT_FOUND, "device not bound");
        return reply(OK, "bound", b.get("qr").getAsString());
    }

    private String feedback(Req r) throws Exception {
        JsonObject f = new JsonObject();
        for (String k : new String[]{"appInfo", "bandInfo", "contactWay", "functionMessage", "functionType"}) f.addProperty(k, r.p.get(k));
        if (f.get("functionMessage").isJsonNull() || r.p.get("functionMessage").trim().isEmpty()) throw new Fail(BAD_PARAM, "missing functionMessage");
        int id = state.feedback.size() + 1;
        for (Account a : state.accounts) if (a.token != null && a.token.equals(r.p.get("token"))) f.addProperty("username", a.username);
        JsonArray saved = new JsonArray();
        for (Object[] file : r.files.getOrDefault("photos", new ArrayList<>())) {
            File out = new File(dir, "feedback/" + id + "/" + new File((String) file[0]).getName());
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), (byte[]) file[1]);
            saved.add(out.getName());
        }
        f.add("photos", saved);
        f.addProperty("id", id);
        f.addProperty("time", System.currentTimeMillis());
        state.feedback.add(f);
        return ok(id);
    }

    private JsonObject report(String place) throws Exception {
        File f = new File(dir, "weather/" + place + ".json");
        if (place.contains("/") || !f.isFile()) return null;
        return new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The held report of the asked place: current condition and temperature, and its forecast from today on. */
    private String weather(Req r) throws Exception {
        JsonElement e = r.json();
        String place = e.isJsonObject() ? text(e.getAsJsonObject(), "location") : null;
        if (place == null || place.trim().isEmpty()) throw new Fail(BAD_PARAM, "missing location");
        JsonObject rep = report(place.trim());
        if (rep == null) throw new Fail(NOT_FOUND, "no weather report for " + place);
        JsonObject d = new JsonObject();
        d.add("condCode", rep.get("condCode"));
        d.add("tmp", rep.get("tmp"));
        JsonArray days = new JsonArray();
        String today = today();
        if (rep.has("weather"))
            for (JsonElement w : rep.getAsJsonArray("weather"))
                if (text(w.getAsJsonObject(), "date").compareTo(today) >= 0) days.add(w);
        d.add("weather", days);
        d.addProperty("location", place.trim());
        return ok(d);
    }

    /** Reverse geocoding from the held reports that carry "lat" and "lon": the nearest place's name. */
    private String geocode(Req r) throws Exception {
        // The public reverse geocoding service that owns this path answers with possibly several
        // matches, each carrying address components, geometry, a place id and types besides
        // formatted_address, and it refuses calls without an API key. This stub ignores any key
        // and reads only the local weather reports. It gives at most one result, holding only
        // formatted_address, which is the report file name whose lat and lon lie nearest by
        // squared degree difference. When latlng is missing, r.need makes the reply this server's
        // own {"code":400,...} form, where the public service would answer with status
        // INVALID_REQUEST.
        String[] ll = r.need("latlng").split(",");
        // A latlng that is not two numbers, such as "abc" or "12.5", throws here. Since that
        // exception is not a Fail, exchange answers HTTP 500 with plain text, unlike the public
        // service, which replies with JSON whose status is INVALID_REQUEST.
        double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]), best = Double.MAX_VALUE;
        String name = null;
        File[] files = new File(dir, "weather").listFiles();
        for (File f : files == null ? new File[0] : files) {
            String place = f.getName().replaceAll("\\.json$", "");
            JsonObject rep = report(place);
            if (rep == null || !rep.has("lat") || !rep.has("lon")) continue;
            double dl = rep.get("lat").getAsDouble() - lat, dn = rep.get("lon").getAsDouble() - lon;
            if (dl * dl + dn * dn < best) {
                best = dl * dl + dn * dn;
                name = place;
            }
        }
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        if (name != null) {
            JsonObject res = new JsonObject();
            res.addProperty("formatted_address", name);
            results.add(res);
        }
        o.add("results", results);
        o.addProperty("status", name == null ? "ZERO_RESULTS" : "OK");
        return GSON.toJson(o);
    }

    private String smartWatch(Req r) throws Fail {
        JsonElement e = r.json();
        JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
        String userId = o != null && o.has("user") && o.get("user").isJsonObject() ? text(o.getAsJsonObject("user"), "user_id") : null;
        if (userId == null || userId.isEmpty()) throw new Fail(BAD_PARAM, "missing user.user_id");
        o.addProperty("received", System.currentTimeMillis());
        List<JsonObject> l = state.thirdParty.computeIfAbsent(userId, k -> new ArrayList<>());
        l.add(o);
        return ok(l.size());
    }
}
