// Replacement backend for the app's server, which can't be had here: every endpoint the app calls, content from math-data.json, state in memory.
package tv.fun.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MathServer {
    static final int DAILY_FLOWER_CAP = 100, LIST_SIZE = 50, MAX_RECORDS = 110;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final String MATH = "/api/orange/math/", UPGRADE_PATH = "/ottauth-service/app/outgoing/update/index";
    static final String PKG = "tv.fun.math";
    static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    static final String[] LEVELS = {"初级", "中级", "高级"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** One stored upload. */
    static class Result {
        String user, bankName;
        int bank, topic, grade, correct, complete, total, difficulty, cost, score, flowers;
        LocalDateTime ts;
    }

    /** One account's aggregate on one list. */
    static class Row {
        String user, bankName;
        int topic, grade, ranking, flowers, correct, complete, cost, times;
        LocalDateTime last;
    }

    private final HttpServer server;
    private final Map<Integer, JSONObject> topics = new LinkedHashMap<>(), banks = new LinkedHashMap<>();
    /**
     * Accounts and uploads live only in these in-memory maps and the list below, so a restart or
     * reset() starts every account from nothing, unlike a backend that keeps them; the catalog is
     * read once from math-data.json and does not change while running.
     */
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final List<Result> results = new ArrayList<>(); // oldest first
    /**
     * Tests replace this clock through setClock, so periods, daily flower caps and timestamps
     * follow a chosen time instead of the host's.
     */
    private volatile Clock clock = Clock.system(ZONE);
    /**
     * The upgrade check offers whatever version these fields hold, starting at 1000102 and changed
     * only by setUpgradeVersion, not a list of published releases.
     */
    private volatile int upCode = 1000102;
    private volatile String upName = "1.0.1.2";
    private volatile boolean upForce, apkCorrupt;
    private volatile boolean down;
    private volatile int apkCut;
    private volatile String emptyPath;

    private MathServer(int port) throws IOException {
        // The data file path comes from the math.data system property; one bank that fails check()
        // stops start-up with IllegalStateException.
        String file = System.getProperty("math.data", "stubs/server/math-data.json");
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (Object o : data.getJSONArray("topics")) topics.put(((JSONObject) o).getInteger("objectId"), (JSONObject) o);
        for (Object o : data.getJSONArray("banks")) {
            JSONObject b = (JSONObject) o;
            check(b);
            banks.put(b.getInteger("id"), b);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "math-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public static MathServer start(int port) {
        try {
            return new MathServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        MathServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Only accounts, uploads and the empty-reply path are cleared; the clock, the down flag, the
     * upgrade version and the apk faults keep their settings.
     */
    public synchronized void reset() {
        users.clear();
        results.clear();
        emptyPath = null;
    }

    /** What user/update stored for an account; null when it sent nothing. */
    public Map<String, String> account(String id) {
        return users.get(id);
    }

    /** Sets the time the server takes as now (tests put uploads into past weeks with it). */
    public void setClock(Clock c) {
        clock = c;
    }

    /** While set, every request gets HTTP 503, as when the backend can't be reached. */
    public void setDown(boolean d) {
        down = d;
    }

    public void setUpgradeVersion(int code, String name, boolean force) {
        upCode = code;
        upName = name;
        upForce = force;
    }

    /** While set, requests to this path (e.g. "/api/orange/math/itemBank/info") get retCode 200 with no data. */
    public void setEmptyReply(String path) {
        emptyPath = path;
    }

    /** Serves the apk with one byte changed; the md5 in the check reply stays that of the good file. */
    public void setApkCorrupt(boolean corrupt) {
        apkCorrupt = corrupt;
    }

    /** Cuts the next whole-file apk response off after the given number of bytes. */
    public void setApkCut(int bytes) {
        apkCut = bytes;
    }

    /** Rejects bank entries the app's generator or screens cannot run (server.md 1.4). */
    private static void check(JSONObject b) {
        JSONObject t = b.getJSONObject("timeRule"), r = b.getJSONObject("itemRule");
        JSONArray items = b.getJSONArray("items");
        boolean ok = b.getIntValue("id") != 0 && t != null && t.getIntValue("r3") > 0
                && t.getIntValue("r1") >= t.getIntValue("r2") && t.getIntValue("r2") >= t.getIntValue("r3");
        if (items != null) {
            ok &= items.size() == b.getIntValue("itemCount");
            for (Object o : items) {
                JSONObject it = (JSONObject) o;
                int n = it.getJSONArray("options").size(), a = it.getIntValue("answer");
                ok &= it.getString("question").contains("_") && n >= 2 && n <= 3 && a >= 0 && a < n;
            }
        } else {
            String y = r.getString("y");
            int x = r.getIntValue("x"), a = r.getIntValue("a"), bb = r.getIntValue("b"), d = r.getIntValue("d");
            ok &= b.getIntValue("itemCount") > 0 && (x == 2 || x == 3) && y.matches("[-+*/]+");
            if (y.contains("+") || y.contains("-")) ok &= Math.min(bb, d) > 2 * a && d >= 2 * a;
            if (y.contains("*") || y.contains("/")) ok &= (int) Math.sqrt(d) > a;
            ok &= !("random3".equals(b.getString("type")) && x == 3 && y.contains("-") && y.contains("*"));
        }
        if (!ok) throw new IllegalStateException("bad bank in data file: " + b.getString("id"));
    }

    // ---- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The 503 has no body and is sent before any parameter is read, for image, apk and
            // upgrade paths as well.
            if (down) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
            if (path.startsWith("/static/") && path.endsWith(".png")) {
                // No image is stored: each .png path yields one solid colour derived from its
                // hashCode, so the same path always gets the same picture.
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/apk/")) {
                apk(ex, path);
            } else if (path.equals(UPGRADE_PATH)) {
                send(ex, 200, "application/json; charset=utf-8", upgrade(p, base).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                Object data;
                try {
                    // An empty-reply path skips routing, so even missing or bad parameters get
                    // retCode 200 with null data; image, apk and upgrade paths are never affected.
                    data = path.equals(emptyPath) ? null : route(path, p, base);
                } catch (ApiError e) {
                    reply(ex, e.code, e.getMessage(), null);
                    return;
                }
                reply(ex, 200, "ok", data);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e), null);
        } finally {
            ex.close();
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        JSONObject o = new JSONObject(true);
        o.put("retCode", code);
        o.put("retMsg", msg);
        o.put("data", data);
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query (taken raw: a '+' stays '+') plus a form or JSON body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) split(q.replace("+", "%2B"), p);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        }
        String body = new String(bo.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet())
                if (e.getValue() != null) p.put(e.getKey(), String.valueOf(e.getValue()));
        } else if (!body.isEmpty()) {
            split(body, p);
        }
        return p;
    }

    private static void split(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int num(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) throw new ApiError(400, "missing parameter " + name);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad parameter " + name);
        }
    }

    /** The account key: account_id, else the mac; null for an anonymous request. */
    private static String user(Map<String, String> p) {
        String id = p.get("account_id"), mac = p.get("mac");
        if (id != null && !id.isEmpty() && !"null".equals(id)) return id;
        if (mac != null && !mac.isEmpty() && !"null".equals(mac)) return "mac:" + mac;
        return null;
    }

    private synchronized Object route(String path, Map<String, String> p, String base) {
        String u = user(p);
        switch (path) {
            case MATH + "user/update": {
                if (u == null) throw new ApiError(401, "no account");
                Map<String, String> a = users.computeIfAbsent(u, k -> new HashMap<>());
                a.putAll(p);
                a.put("lastSeen", now().toString());
                return null;
            }
            case MATH + "launcher/v1": {
                JSONObject o = new JSONObject(true);
                o.put("topics", new ArrayList<>(topics.values()));
                return o;
            }
            case MATH + "topic/getDetail":
                return topicDetail(num(p, "topicId"), base);
            case MATH + "itemBank/info":
                return bankInfo(bank(num(p, "itemBankId")), base);
            case MATH + "itemBank/itemList": {
                JSONObject b = bank(num(p, "itemBankId"));
                if (b.getJSONArray("items") == null) throw new ApiError(404, "bank has no item list");
                JSONObject o = new JSONObject(true);
                o.put("items", b.getJSONArray("items"));
                return o;
            }
            case MATH + "itemBank/uploadResult":
                return upload(p, u);
            case MATH + "user/getStudyResult":
                return studyResult(u);
            case MATH + "rank/firstPage":
                return firstPage(u);
            case MATH + "rank/infos": {
                String type = p.get("type");
                if (!"weekly".equals(type) && !"monthly".equals(type)) throw new ApiError(400, "bad type");
                return infos(type, num(p, "topicId"), num(p, "grade"), u);
            }
            case MATH + "rank/bestResult":
                return bestResult(u);
            case MATH + "rank/lastWeekDetail":
                return lastWeekDetail(u);
            case "/api/app/activity/getRule":
                if (!"math".equals(p.get("appType")) || !"mathRanking".equals(p.get("ruleType")))
                    throw new ApiError(404, "no such rule");
                return rule();
            default:
                throw new ApiError(404, "no such endpoint " + path);
        }
    }

    // ---- catalog

    private JSONObject bank(int id) {
        JSONObject b = banks.get(id);
        if (b == null) throw new ApiError(404, "unknown bank " + id);
        return b;
    }

    private JSONObject topicDetail(int topicId, String base) {
        if (!topics.containsKey(topicId)) return null;
        Map<Integer, List<JSONObject>> byGrade = new HashMap<>();
        for (JSONObject b : banks.values()) {
            if (b.getIntValue("topicId") != topicId) continue;
            JSONObject c = new JSONObject(true);
            c.put("objectId", b.getInteger("id"));
            c.put("name", b.getString("name"));
            c.put("image", base + "/static/bank/" + b.getInteger("id") + ".png");
            c.put("cornerTag", b.getString("cornerTag") == null ? "" : b.getString("cornerTag"));
            c.put("lock", b.getBooleanValue("lock"));
            byGrade.computeIfAbsent(b.getIntValue("grade"), k -> new ArrayList<>()).add(c);
        }
        JSONArray infos = new JSONArray();
        for (int g : new TreeSet<>(byGrade.keySet())) {
            JSONObject group = new JSONObject(true);
            group.put("name", GRADES[g - 1]);
            group.put("details", byGrade.get(g));
            infos.add(group);
        }
        JSONObject o = new JSONObject(true);
        o.put("titleIcon", base + "/static/topic/" + topicId + "/title.png");
        o.put("infos", infos);
        return o;
    }

    private static JSONObject bankInfo(JSONObject b, String base) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "name", "description", "instruction", "difficulty", "type", "itemCount",
                "itemRule", "timeRule", "items"})
            o.put(k, b.get(k));
        o.put("titleIcon", base + "/static/topic/" + b.getInteger("topicId") + "/title.png");
        return o;
    }

    // ---- uploads and scoring

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private JSONObject upload(Map<String, String> p, String u) {
        if (u == null) throw new ApiError(401, "no account");
        JSONObject b = bank(num(p, "itemBankId"));
        Result r = new Result();
        r.correct = num(p, "correctCount");
        r.complete = num(p, "completeCount");
        r.total = num(p, "totalCount");
        r.difficulty = num(p, "difficulty");
        r.cost = num(p, "costTime");
        if (r.total < 1 || r.correct < 0 || r.correct > r.complete || r.complete > r.total
                || r.difficulty < 1 || r.difficulty > 3 || r.cost < 0)
            throw new ApiError(400, "bad counts");
        r.user = u;
        r.bank = b.getIntValue("id");
        r.topic = b.getIntValue("topicId");
        r.grade = b.getIntValue("grade");
        r.bankName = b.getString("name");
        r.ts = now();
        // score: share of right answers out of 100; flowers: one per right answer times the speed level,
        // capped per account and day
        r.score = (int) Math.round(100.0 * r.correct / r.total);
        int today = 0;
        for (Result o : results)
            if (o.user.equals(u) && o.ts.toLocalDate().equals(r.ts.toLocalDate())) today += o.flowers;
        r.flowers = Math.max(0, Math.min(r.correct * r.difficulty, DAILY_FLOWER_CAP - today));
        int at = results.size(); // kept in time order, also when a test set the clock back
        while (at > 0 && results.get(at - 1).ts.isAfter(r.ts)) at--;
        results.add(at, r);
        JSONObject o = new JSONObject(true);
        o.put("score", r.score);
        o.put("correctRate", pct(r.complete > 0 ? (double) r.correct / r.complete : 0));
        o.put("flowerCount", r.flowers);
        o.put("limit", today + r.flowers >= DAILY_FLOWER_CAP);
        return o;
    }

    static String pct(double rate) {
        return BigDecimal.valueOf(rate * 100).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
    }

    // ---- periods and lists

    private static LocalDate monday(LocalDate d) {
        return d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    /** Results of the week (weekly) or month (monthly) holding day. */
    private static Predicate<Result> period(boolean weekly, LocalDate day) {
        LocalDate from = weekly ? monday(day) : day.withDayOfMonth(1);
        LocalDate to = weekly ? from.plusWeeks(1) : from.plusMonths(1);
        return r -> !r.ts.toLocalDate().isBefore(from) && r.ts.toLocalDate().isBefore(to);
    }

    /** All accounts of one list, ordered and ranked. */
    private List<Row> list(boolean weekly, LocalDate day, int topic, int grade) {
        Predicate<Result> in = period(weekly, day);
        Map<String, Row> rows = new LinkedHashMap<>();
        for (Result r : results) {
            if (r.topic != topic || r.grade != grade || !in.test(r)) continue;
            Row w = rows.computeIfAbsent(r.user, k -> new Row());
            w.user = r.user;
            w.topic = topic;
            w.grade = grade;
            w.flowers += r.flowers;
            w.correct += r.correct;
            w.complete += r.complete;
            w.cost += r.cost;
            w.times++;
            w.bankName = r.bankName;
            w.last = r.ts;
        }
        List<Row> l = new ArrayList<>(rows.values());
        l.sort(Comparator.comparingInt((Row w) -> -w.flowers)
                .thenComparingDouble(w -> -(w.complete > 0 ? (double) w.correct / w.complete : 0))
                .thenComparingLong(w -> Math.round((double) w.cost / w.times))
                .thenComparing(w -> w.last)
                .thenComparing(w -> w.user));
        for (int i = 0; i < l.size(); i++) l.get(i).ranking = i + 1;
        return l;
    }

    private static boolean onList(Row w) {
        return w.ranking <= LIST_SIZE && w.flowers > 0;
    }

    /** The user's rows on every list of that period, best ranking first. */
    private List<Row> myLists(boolean weekly, LocalDate day, String u) {
        Predicate<Result> in = period(weekly, day);
        TreeSet<Integer> keys = new TreeSet<>();
        for (Result r : results) if (r.user.equals(u) && in.test(r)) keys.add(r.topic * 100 + r.grade);
        List<Row> mine = new ArrayList<>();
        for (int k : keys)
            for (Row w : list(weekly, day, k / 100, k % 100))
                if (w.user.equals(u) && onList(w)) mine.add(w);
        mine.sort(Comparator.comparingInt((Row w) -> w.ranking).thenComparingInt(w -> -w.flowers));
        return mine;
    }

    private String rankName(Row w, boolean weekly) {
        return GRADES[w.grade - 1] + topics.get(w.topic).getString("title") + (weekly ? "周榜" : "月榜");
    }

    private int inWeeklyList(String u) {
        return !myLists(true, now().toLocalDate().minusWeeks(1), u).isEmpty() ? 1 : 0;
    }

    private JSONObject rankRow(Row w) {
        JSONObject o = new JSONObject(true);
        o.put("ranking", w.ranking);
        o.put("accountId", w.user);
        Map<String, String> a = users.get(w.user);
        o.put("city", a != null && a.get("city") != null ? a.get("city") : "未知");
        o.put("flowerCount", w.flowers);
        o.put("avgCorrectRate", pct(w.complete > 0 ? (double) w.correct / w.complete : 0));
        o.put("avgCostTime", (int) Math.round((double) w.cost / w.times));
        o.put("testTimes", w.times);
        o.put("itemBankName", w.bankName);
        return o;
    }

    private JSONObject infos(String type, int topic, int grade, String u) {
        JSONArray a = new JSONArray();
        for (Row w : list("weekly".equals(type), now().toLocalDate(), topic, grade))
            if (onList(w) || w.user.equals(u)) a.add(rankRow(w));
        JSONObject o = new JSONObject(true);
        o.put("infos", a);
        return o;
    }

    private JSONObject firstPage(String u) {
        LocalDate d = now().toLocalDate(), mon = monday(d);
        JSONObject o = new JSONObject(true);
        o.put("month", d.getMonthValue());
        o.put("monthRemainDays", d.lengthOfMonth() - d.getDayOfMonth() + 1);
        o.put("week", d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        o.put("weekStartTime", mon.format(DAY));
        o.put("weekEndTime", mon.plusDays(6).format(DAY));
        o.put("weekRemainDays", 7 - d.getDayOfWeek().getValue() + 1);
        o.put("inWeeklyList", inWeeklyList(u));
        for (boolean weekly : new boolean[]{true, false}) {
            String pre = weekly ? "weekly" : "monthly";
            Predicate<Result> in = period(weekly, d);
            Map<Integer, Integer> perList = new HashMap<>();
            Result latest = null, latestIn = null;
            int sum = 0;
            for (Result r : results) {
                if (!r.user.equals(u)) continue;
                latest = r;
                if (!in.test(r)) continue;
                latestIn = r;
                sum += r.flowers;
                perList.merge(r.topic * 100 + r.grade, r.flowers, Integer::sum);
            }
            int key = latestIn != null ? latestIn.topic * 100 + latestIn.grade
                    : latest != null ? latest.topic * 100 + latest.grade : topics.keySet().iterator().next() * 100 + 1;
            for (Map.Entry<Integer, Integer> e : perList.entrySet())
                if (e.getValue() > perList.get(key)) key = e.getKey();
            o.put(pre + "FlowerCount", sum);
            o.put(pre + "TopicId", key / 100);
            o.put(pre + "Grade", key % 100);
        }
        TreeSet<Integer> grades = new TreeSet<>();
        for (JSONObject b : banks.values()) grades.add(b.getIntValue("grade"));
        o.put("grades", new ArrayList<>(grades));
        return o;
    }

    private JSONObject bestResult(String u) {
        JSONArray a = new JSONArray();
        LocalDate d = now().toLocalDate();
        for (boolean weekly : new boolean[]{false, true}) {
            LocalDate prev = weekly ? d.minusWeeks(1) : d.minusMonths(1);
            List<Row> mine = myLists(weekly, prev, u);
            if (mine.isEmpty()) continue;
            JSONObject it = new JSONObject(true);
            it.put("type", weekly ? "weekly" : "monthly");
            it.put(weekly ? "week" : "month", weekly ? prev.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) : prev.getMonthValue());
            it.put("ranking", mine.get(0).ranking);
            it.put("rankName", rankName(mine.get(0), weekly));
            a.add(it);
        }
        JSONObject o = new JSONObject(true);
        o.put("infos", a);
        return o;
    }

    private JSONObject lastWeekDetail(String u) {
        LocalDate prev = now().toLocalDate().minusWeeks(1), mon = monday(prev);
        JSONObject o = new JSONObject(true);
        o.put("year", prev.get(IsoFields.WEEK_BASED_YEAR));
        o.put("week", prev.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        o.put("weekStartTime", mon.format(DAY));
        o.put("weekEndTime", mon.plusDays(6).format(DAY));
        JSONArray details = new JSONArray();
        for (Row w : myLists(true, prev, u)) {
            JSONObject r = rankRow(w);
            r.put("type", "weekly");
            r.put("rankName", rankName(w, true));
            r.put("ranking", String.valueOf(w.ranking));
            details.add(r);
        }
        o.put("details", details);
        return o;
    }

    private JSONObject studyResult(String u) {
        LocalDate d = now().toLocalDate();
        List<Result> mine = new ArrayList<>();
        for (Result r : results) if (r.user.equals(u)) mine.add(r);
        JSONArray flowers = new JSONArray();
        for (boolean weekly : new boolean[]{true, false}) {
            Predicate<Result> in = period(weekly, d);
            int[] per = new int[4];
            for (Result r : mine) if (in.test(r)) per[r.difficulty] += r.flowers;
            JSONArray details = new JSONArray();
            for (int k = 1; k <= 3; k++) {
                JSONObject di = new JSONObject(true);
                di.put("difficulty", k);
                di.put("flowerCount", per[k]);
                details.add(di);
            }
            JSONObject f = new JSONObject(true);
            f.put("type", weekly ? "weekly" : "monthly");
            f.put("totalCount", per[1] + per[2] + per[3]);
            f.put("details", details);
            flowers.add(f);
        }
        JSONObject summary = new JSONObject(true);
        int complete = 0, cost = 0;
        for (Result r : mine) {
            complete += r.complete;
            cost += r.cost;
        }
        summary.put("testTimes", mine.size());
        summary.put("completeItemCount", complete);
        summary.put("costTime", cost);
        JSONArray records = new JSONArray();
        for (int i = mine.size() - 1; i >= 0 && records.size() < MAX_RECORDS; i--) {
            Result r = mine.get(i);
            JSONObject rec = new JSONObject(true);
            rec.put("updateTime", r.ts.format(MINUTE));
            rec.put("itemBankName", r.bankName);
            rec.put("grade", GRADES[r.grade - 1]);
            rec.put("difficulty", LEVELS[r.difficulty - 1]);
            rec.put("score", (float) r.score);
            rec.put("correctRate", pct(r.complete > 0 ? (double) r.correct / r.complete : 0));
            rec.put("flowerCount", r.flowers);
            rec.put("costTime", r.cost / 60 + "分" + r.cost % 60 + "秒");
            records.add(rec);
        }
        JSONObject o = new JSONObject(true);
        o.put("inWeeklyList", inWeeklyList(u));
        o.put("summary", summary);
        o.put("flowers", flowers);
        o.put("records", records);
        return o;
    }

    private static JSONObject rule() {
        JSONObject o = new JSONObject(true);
        o.put("title", "排行榜规则");
        o.put("content", "1. 周榜从每周一0点到周日24点，月榜从每月1日0点到月末24点（北京时间）。\n"
                + "2. 每个题目类别的每个年级各有一个周榜和一个月榜。\n"
                + "3. 每答对一题得小红花：初级速度1朵，中级2朵，高级3朵；每人每天最多得" + DAILY_FLOWER_CAP + "朵。\n"
                + "4. 按小红花数排名；相同时比正确率，再比平均用时（少者在前），再比最后一次答题时间（早者在前）。\n"
                + "5. 每个榜单前" + LIST_SIZE + "名上榜；上周的名次在首页公布。");
        return o;
    }

    // ---- upgrade and downloads

    private JSONObject upgrade(Map<String, String> p, String base) {
        JSONObject o = new JSONObject(true);
        if (p.get("pkgName") == null) {
            o.put("retCode", 400);
            o.put("retMsg", "missing parameter pkgName");
            return o;
        }
        int have;
        try {
            have = Integer.parseInt(p.getOrDefault("verCode", "0"));
        } catch (NumberFormatException e) {
            have = 0;
        }
        o.put("retCode", 200);
        // Only tv.fun.math ever gets an update; any other package, or a verCode not below upCode,
        // gets retCode 200 with no result.
        if (!PKG.equals(p.get("pkgName")) || upCode <= have) {
            o.put("retMsg", "no update");
            return o;
        }
        byte[] apk = apkBytes(upCode);
        JSONObject r = new JSONObject(true);
        r.put("channel", p.get("channel"));
        r.put("pkgName", PKG);
        r.put("verName", upName);
        r.put("verCode", upCode);
        r.put("apkUrl", base + "/apk/" + PKG + "-" + upCode + ".apk");
        r.put("pkgSize", (long) apk.length);
        r.put("md5", md5(apk));
        r.put("type", 1);
        // pubTime is the moment of the request, so it changes on every check.
        r.put("pubTime", now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        r.put("updateLog", "版本 " + upName + "（" + upCode + "）\n修复若干问题，提升稳定性。");
        r.put("isForcedUpdate", upForce ? 1 : 0);
        r.put("name", "math");
        o.put("retMsg", "ok");
        o.put("result", r);
        return o;
    }

    /** Stand-in package content, fixed per version code. */
    private static byte[] apkBytes(int code) {
        // The body is 96 KiB of pseudo-random bytes seeded by the version code with PK in front,
        // not an installable package; it is the same on every request for one code, so its md5
        // stays stable.
        byte[] b = new byte[96 * 1024];
        new Random(code).nextBytes(b);
        b[0] = 'P';
        b[1] = 'K';
        return b;
    }

    private void apk(HttpExchange ex, String path) throws IOException {
        if (!path.equals("/apk/" + PKG + "-" + upCode + ".apk")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b = apkBytes(upCode);
        // The flip is made on a fresh copy for each request, so once the flag is cleared the next
        // download is intact again.
        if (apkCorrupt) b[b.length / 2] ^= 0x55;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only one range of the form bytes=N- or bytes=N-M is honoured; any other Range header, a
        // suffix range such as bytes=-500 included, gets the whole file with 200.
        if (range == null || !range.matches("bytes=\\d+-\\d*")) {
            // Ranged requests neither use nor clear the cut, so a resumed download after the
            // broken one succeeds.
            int cut = apkCut;
            apkCut = 0;
            if (cut > 0) {
                ex.sendResponseHeaders(200, b.length);
                OutputStream os = ex.getResponseBody();
                os.write(b, 0, cut);
                os.flush();
                os.close(); // throws, being short of Content-Length: the server then drops the connection
                return;
            }
            send(ex, 200, "application/vnd.android.package-archive", b);
            return;
        }
        String[] se = range.substring(6).split("-", -1);
        long from = Long.parseLong(se[0]);
        long to = se[1].isEmpty() ? b.length - 1 : Math.min(Long.parseLong(se[1]), b.length - 1);
        if (from >= b.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(b, (int) from, part, 0, part.length);
        send(ex, 206, "application/vnd.android.package-archive", part);
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 PNG of one colour taken from seed. */
    static byte[] png(int seed) throws IOException {
        int w = 64;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int i = y * (1 + 3 * w) + 1 + 3 * x;
                raw[i] = (byte) (0x40 | seed >> 16);
                raw[i + 1] = (byte) (0x40 | seed >> 8);
                raw[i + 2] = (byte) (0x40 | seed);
            }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
