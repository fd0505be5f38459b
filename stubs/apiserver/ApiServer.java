// Stands in for the app's backend: the HTTP API server behind ServiceProvider.DEPLOYMENT.
// JDK only (com.sun.net.httpserver), listening on 127.0.0.1, all state in
// memory, loaded at start from the seed file /apiserver/seed.json on the class path.
// Serves the API calls the app makes (POST /api/..., JSON-like bodies as HttpRequestWrapper writes
// them), the payment notice, the images its data names (GET /img/<name>.png, generated), the
// uploaded pictures (GET /pic/..., from UploadStore) and two small H5 pages (/h5/qzp, /h5/invite).
// The SMS stand-in prints each code on System.out and keeps it for smsCode(phone).
// Request signatures (sig) are not checked.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Each request goes through handle, which passes /api/ paths to api: there the body is parsed as
 * one JSON object, and expire() and route() run under the server's lock. The payload is wrapped as
 * errorCode 0 with respones, except on the pay path, which returns the charge bare. A thrown Fail
 * becomes an errorCode reply with HTTP 200, while other exceptions give 500. Orders go from 40 to
 * 70 or 100 when payNotify settles the deposit charge made by payOrder, then to 140 after the tail
 * payment, 190, and 220 once commented. Cancelling sets 1, and unpaid orders time out to 5.
 */
public final class ApiServer {
    private static final long MINUTE = 60 * 1000L, DAY = 24 * 60 * MINUTE;
    private static final long PAY_TIMEOUT = 20 * MINUTE;
    private static final long SMS_VALID = 10 * MINUTE;
    private static final String PAY_PATH = "/api/pay/v2/pingpp";
    private static final List<Integer> CANCELLABLE = Arrays.asList(40, 70, 100, 130, 140, 160);

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    // State; every access holds the lock of this server.
    private final LocalDate startDay = LocalDate.now();
    private final Set<Integer> cities = new HashSet<Integer>();
    private final Map<Long, Map<String, Object>> services = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Map<String, Object>> graphers = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Set<Integer>> availability = new HashMap<Long, Set<Integer>>();
    private final Map<Long, Map<String, Object>> albums = new LinkedHashMap<Long, Map<String, Object>>();
    private final List<Map<String, Object>> recommends = new ArrayList<Map<String, Object>>();
    private final List<String> recomPlaces = new ArrayList<String>();
    private final List<String> allPlaces = new ArrayList<String>();
    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Map<String, Object>> coupons = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final Map<String, Charge> charges = new HashMap<String, Charge>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
    private final Map<String, String[]> guests = new HashMap<String, String[]>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private Map<String, Object> invite;
    private long nextUserId, nextOrderId = 10001, nextCalendId = 501, nextGuest = 1;

    static final class Order {
        long orderId, userId, camerId, serviceId, calendId, couponId;
        int status, dateNum;
        String place = "", coordinate = "", orderTag = "", description = "";
        String userName = "", userPhone = "", userAddress = "";
        long price, realPrice, prePayMoney, prePayDesc, remainMoney, paid;
        long createTime, updateTime;
        int star; // > 0 once commented
        String comment = "";
        long commentTime;
    }

    static final class Charge {
        String id, kind; // kind: "deposit" or "tail"
        long orderId, amount;
        boolean paid;
        Map<String, Object> json;
    }

    static final class Sms {
        String code;
        long expires;
        boolean used;
    }

    /** An error reply: {"errorCode":code,"errorDesc":desc}, never with respones. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = any free port) and returns it running. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("API server could not start on port " + port, e);
        }
    }

    public String baseUrl() {
        return base;
    }

    /**
     * The last code sent to the phone, as the SMS stand-in printed it; null if none or once it was
     * used, so a reader waiting for a new code never gets the previous login's.
     */
    public synchronized String smsCode(String phone) {
        Sms s = smsCodes.get(phone);
        return s == null || s.used ? null : s.code;
    }

    /**
     * A move made in the photographer's app: 100 confirmed, 130 shot, 160 retouched, 2/4 cancelled
     * by the photographer. Throws IllegalArgumentException for an unknown order or another status.
     */
    public synchronized void setOrderStatus(long orderId, int status) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (!Arrays.asList(100, 130, 160, 2, 4).contains(status)) {
            throw new IllegalArgumentException("not a photographer-side status: " + status);
        }
        o.status = status;
        o.updateTime = System.currentTimeMillis();
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in running at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        }));
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadSeed();
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                send(ex, 200, "image/png", images.computeIfAbsent(name, ApiServer::png));
            } else if (path.startsWith("/pic/")) {
                byte[] data = UploadStore.get(path);
                if (data == null) send(ex, 404, "text/plain", bytes("not found"));
                else send(ex, 200, imageType(data), data);
            } else if (path.equals("/h5/qzp") || path.equals("/h5/invite")) {
                String html;
                synchronized (this) {
                    expire();
                    html = path.equals("/h5/qzp") ? qzpPage(ex.getRequestURI().getQuery()) : invitePage();
                }
                send(ex, 200, "text/html; charset=UTF-8", bytes(html));
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", bytes("error"));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, Object> reply;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> body;
            try {
                body = text.trim().isEmpty() ? new LinkedHashMap<String, Object>() : Json.parseObject(text);
            } catch (IllegalArgumentException e) {
                throw new Fail(1, "请求格式错误");
            }
            Map<String, Object> payload;
            synchronized (this) {
                expire();
                payload = route(path, new Req(body));
            }
            reply = path.equals(PAY_PATH) ? payload : obj("errorCode", 0, "errorDesc", "ok", "respones", payload);
        } catch (Fail f) {
            reply = obj("errorCode", f.code, "errorDesc", f.getMessage());
        }
        send(ex, 200, "application/json; charset=UTF-8", bytes(Json.write(reply)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String imageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A PNG of one colour picked from the name; names ending in "_big" are larger. */
    private static byte[] png(String name) {
        boolean big = name.endsWith("_big");
        BufferedImage img = new BufferedImage(big ? 480 : 160, big ? 360 : 120, BufferedImage.TYPE_INT_RGB);
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- requests

    /** One API request: its envelope, request_param and the session's user (null when none). */
    final class Req {
        final Map<String, Object> body;
        final Map<String, Object> p;
        final Long userId;

        @SuppressWarnings("unchecked")
        Req(Map<String, Object> body) {
            this.body = body;
            Object rp = body.get("request_param");
            p = rp instanceof Map ? (Map<String, Object>) rp : new LinkedHashMap<String, Object>();
            userId = sessions.get(text(body.get("session_key")));
        }

        /** Number or numeric string; absent, null, "null" or "" give def. */
        long num(String key, long def) {
            Object v = p.get(key);
            if (v instanceof Number) return Math.round(((Number) v).doubleValue());
            String t = text(v).trim();
            if (t.isEmpty()) return def;
            try {
                return Math.round(Double.parseDouble(t));
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + key);
            }
        }

        /** The text of a field; absent, null and "null" give "". */
        String str(String key) {
            return text(p.get(key));
        }

        /** Whether the field holds a value (not absent, null or "null"). */
        boolean has(String key) {
            return p.get(key) != null && !"null".equals(p.get(key));
        }

        long user() {
            if (userId == null) throw new Fail(1024, "请重新登录");
            return userId;
        }
    }

    private static String text(Object v) {
        return v == null || "null".equals(v) ? "" : v.toString();
    }

    private Map<String, Object> route(String path, Req r) {
        switch (path) {
            case "/api/account/phone/sendcode": return sendCode(r);
            case "/api/account/phone/verifycode": return verifyCode(r);
            case "/api/setting/user/feedback": return feedback(r);
            case "/api/show/home": return home(r);
            case "/api/show/service/standard": return serviceDetail(r);
            case "/api/show/service/calendar": return calendar(r);
            case "/api/show/service/place/recom": return obj("placeList", new ArrayList<Object>(recomPlaces));
            case "/api/show/service/place/suggest": return suggestPlaces(r);
            case "/api/show/service/camer": return serviceGraphers(r);
            case "/api/profile/info": return grapherInfo(r);
            case "/api/order/v2/add": return addOrder(r);
            case "/api/order/update/receive": return updateReceive(r);
            case "/api/order/list": return orderList(r);
            case "/api/order/one": return obj("order", orderJson(myOrder(r)));
            case PAY_PATH: return payOrder(r);
            case "/api/pay/pingpp/notify": return payNotify(r);
            case "/api/order/update/status": return updateStatus(r);
            case "/api/order/comment/add": return addComment(r);
            case "/api/user/user/info": return userInfo(r);
            case "/api/user/user/info/update": return updateUserInfo(r);
            case "/api/account/register/head/pic/token": return picToken(r);
            case "/api/contact/friend/add": return addFriend(r);
            case "/api/order/cancel/ask": return cancelAsk(r);
            case "/api/order/cancel/confirm": return cancelConfirm(r);
            case "/api/user/user/coupon": return couponList(r);
            case "/api/order/update/coupon": return updateCoupon(r);
            case "/api/user/user/share/register": return inviteContent(r);
            case "/api/user/user/h5": return obj("url", base + "/h5/qzp?user=" + r.user());
            case "/api/contact/kefu/add": return guestChat(r);
            default: throw new Fail(2, "没有这个接口: " + path);
        }
    }

    // ---------------------------------------------------------------- account

    private Map<String, Object> sendCode(Req r) {
        String phone = r.str("phone_no").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号码格式错误");
        Sms s = new Sms();
        s.code = String.format("%04d", random.nextInt(10000));
        s.expires = System.currentTimeMillis() + SMS_VALID;
        smsCodes.put(phone, s);
        System.out.println("[SMS] 验证码 " + s.code + " -> " + phone);
        return obj();
    }

    private Map<String, Object> verifyCode(Req r) {
        String phone = r.str("phone_no").trim();
        Sms s = smsCodes.get(phone);
        if (s == null || s.used || s.expires < System.currentTimeMillis() || !s.code.equals(r.str("verify_code").trim())) {
            throw new Fail(4, "验证码错误");
        }
        s.used = true;
        Map<String, Object> u = null;
        for (Map<String, Object> x : users.values()) {
            if (phone.equals(x.get("phone"))) u = x;
        }
        if (u == null) {
            long id = nextUserId++;
            u = obj("userId", id, "phone", phone, "name", phone, "headImg", img("head_default"), "sex", 0L,
                    "birthday", 0L, "school", "", "address", "", "introduction", "");
            users.put(id, u);
        }
        if (!u.containsKey("imName")) {
            u.put("imName", "user_" + u.get("userId"));
            u.put("imSecret", token(12));
        }
        String session = token(24);
        sessions.put(session, (Long) u.get("userId"));
        return obj("im_name", u.get("imName"), "im_secret", u.get("imSecret"), "user_id", u.get("userId"),
                "user_name", u.get("name"), "user_head_img", u.get("headImg"), "session_key", session,
                "secret_key", token(16));
    }

    private Map<String, Object> userInfo(Req r) {
        return obj("userInfo", userJson(users.get(r.user())));
    }

    private Map<String, Object> updateUserInfo(Req r) {
        Map<String, Object> u = users.get(r.user());
        if (!r.str("user_name").trim().isEmpty()) u.put("name", r.str("user_name").trim());
        if (!r.str("user_head_img").isEmpty()) u.put("headImg", r.str("user_head_img"));
        if (r.has("user_sex")) u.put("sex", r.num("user_sex", 0));
        if (r.has("user_birthday")) u.put("birthday", r.num("user_birthday", 0));
        for (String k : new String[] {"school", "address", "introduction"}) {
            if (r.has("user_" + k)) u.put(k, r.str("user_" + k));
        }
        return obj("userInfo", userJson(u));
    }

    private Map<String, Object> picToken(Req r) {
        r.user();
        return obj("uploadToken", "stub-" + token(16), "path", base + "/pic/");
    }

    private Map<String, Object> guestChat(Req r) {
        String id = r.str("client_unique_id");
        if (id.isEmpty()) id = "device-" + token(8);
        String[] g = guests.get(id);
        if (g == null) {
            g = new String[] {"guest_" + nextGuest++, token(12)};
            guests.put(id, g);
        }
        return obj("im_name", g[0], "im_secret", g[1]);
    }

    private Map<String, Object> feedback(Req r) {
        String content = r.str("feedback_content").trim();
        if (content.isEmpty()) throw new Fail(1, "请填写反馈内容");
        feedback.add(obj("id", (long) feedback.size() + 1, "userId", r.userId == null ? 0L : r.userId,
                "contact", r.str("contact_phone"), "content", content, "createTime", System.currentTimeMillis()));
        return obj();
    }

    private Map<String, Object> inviteContent(Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(invite);
        m.put("url", base + "/h5/invite" + (r.userId == null ? "" : "?user=" + r.userId));
        return m;
    }

    // ---------------------------------------------------------------- show

    private Map<String, Object> home(Req r) {
        long city = r.num("type", 0);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> m : recommends) {
            if (!cities.contains((int) city) || lng(m, "cityId") == city) {
                Map<String, Object> x = new LinkedHashMap<String, Object>(m);
                x.remove("cityId");
                list.add(x);
            }
        }
        list.sort(Comparator.comparingLong(o -> lng(map(o), "recomIndex")));
        return obj("recomList", list);
    }

    private Map<String, Object> serviceDetail(Req r) {
        Map<String, Object> s = service(r.num("standard_service_id", 0));
        Map<String, Object> m = obj("serviceId", s.get("serviceId"), "name", s.get("name"), "price", s.get("price"),
                "serviceBase", s.get("serviceBase"));
        List<Object> products = new ArrayList<Object>();
        for (Object o : list(s, "products")) {
            Map<String, Object> p = map(o);
            products.add(obj("name", p.get("name"), "desc", p.get("desc"), "index", p.get("index"),
                    "imgUrl", img(p.get("img")), "bigImgUrl", img(p.get("img") + "_big")));
        }
        m.put("productList", products);
        List<Object> comments = new ArrayList<Object>();
        for (Order o : commented()) {
            if (o.serviceId == lng(s, "serviceId")) comments.add(commentJson(o));
        }
        m.put("commentList", comments);
        List<Object> uniques = new ArrayList<Object>();
        for (Object o : list(s, "uniques")) {
            Map<String, Object> u = map(o);
            uniques.add(obj("name", u.get("name"), "albumId", u.get("albumId"), "desc", u.get("desc"),
                    "index", u.get("index"), "album", albumJson(albums.get(lng(u, "albumId")))));
        }
        m.put("uniqueList", uniques);
        return obj("standardService", m);
    }

    private Map<String, Object> calendar(Req r) {
        Map<String, Object> s = service(r.num("standard_service_id", 0));
        LocalDate begin = date(r.num("date_begin", 0)), end = date(r.num("date_end", 0));
        if (begin == null || end == null) throw new Fail(1, "日期错误");
        List<Long> camers = new ArrayList<Long>();
        if (r.has("camer_id")) {
            camers.add(lng(grapher(r.num("camer_id", 0)), "camerId"));
        } else {
            for (Map<String, Object> g : graphers.values()) {
                if (offers(g, lng(s, "serviceId"))) camers.add(lng(g, "camerId"));
            }
        }
        List<Object> dates = new ArrayList<Object>();
        for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
            int dn = dateNum(d);
            for (long c : camers) {
                if (free(c, dn)) {
                    dates.add((long) dn);
                    break;
                }
            }
        }
        return obj("dateNumList", dates);
    }

    private Map<String, Object> suggestPlaces(Req r) {
        String q = r.str("order_place").trim().toLowerCase();
        List<Object> list = new ArrayList<Object>();
        for (String p : allPlaces) {
            if (!q.isEmpty() && list.size() < 10 && p.toLowerCase().contains(q)) list.add(p);
        }
        return obj("placeList", list);
    }

    private Map<String, Object> serviceGraphers(Req r) {
        long sid = lng(service(r.num("standard_service_id", 0)), "serviceId");
        long dn = r.num("order_date_num", 0);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : graphers.values()) {
            if (offers(g, sid) && (dn == 0 || free(lng(g, "camerId"), (int) dn))) found.add(grapherJson(g, false));
        }
        found.sort(Comparator.comparingLong((Map<String, Object> g) -> -lng(g, "star"))
                .thenComparingLong(g -> -lng(g, "orderCount")));
        return obj("userList", new ArrayList<Object>(found));
    }

    private Map<String, Object> grapherInfo(Req r) {
        Map<String, Object> g = grapher(r.num("camer_id", 0));
        boolean isNew = Boolean.TRUE.equals(r.p.get("is_new"));
        long ts = r.num("timestamp", 0);
        long index = Math.max(0, r.num("index", 0)), count = r.num("count", 10);
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : albums.values()) {
            long t = lng(a, "updateTime");
            if (lng(a, "camerId") == lng(g, "camerId") && (ts <= 0 || (isNew ? t > ts : t < ts))) mine.add(a);
        }
        mine.sort(Comparator.comparingLong((Map<String, Object> a) -> -lng(a, "updateTime")));
        List<Object> albumList = new ArrayList<Object>();
        for (int k = (int) index; k < mine.size() && (count <= 0 || albumList.size() < count); k++) {
            albumList.add(albumJson(mine.get(k)));
        }
        Map<String, Object> m = grapherJson(g, true);
        m.put("albumList", albumList);
        return m;
    }

    // ---------------------------------------------------------------- orders

    private Map<String, Object> addOrder(Req r) {
        long uid = r.user();
        Map<String, Object> s = service(r.num("standard_service_id", 0));
        long sid = lng(s, "serviceId");
        LocalDate day = date(r.num("order_date_num", 0));
        if (day == null || !day.isAfter(LocalDate.now())) throw new Fail(3, "请选择拍摄日期");
        int dn = dateNum(day);
        long camerId = r.num("camer_id", 0);
        Map<String, Object> g = grapher(camerId);
        if (!offers(g, sid)) throw new Fail(3, "该摄影师不提供此服务");
        if (!free(camerId, dn)) throw new Fail(3, "该日期已被预约");
        Map<String, Object> u = users.get(uid);
        Order o = new Order();
        o.orderId = nextOrderId++;
        o.userId = uid;
        o.camerId = camerId;
        o.serviceId = sid;
        o.status = 40;
        o.dateNum = dn;
        o.calendId = nextCalendId++;
        o.place = r.str("order_place");
        o.coordinate = r.str("order_coordinate");
        o.orderTag = r.str("order_tag");
        o.description = r.str("order_description");
        o.userName = r.str("order_user_name").isEmpty() ? str(u, "name") : r.str("order_user_name");
        o.userPhone = r.str("order_user_phone").matches("\\d+") ? r.str("order_user_phone") : str(u, "phone");
        o.userAddress = r.str("order_user_address");
        o.price = lng(s, "price");
        o.createTime = o.updateTime = System.currentTimeMillis();
        reprice(o);
        orders.put(o.orderId, o);
        return obj("order", orderJson(o));
    }

    private Map<String, Object> updateReceive(Req r) {
        Order o = myOrder(r);
        if (!CANCELLABLE.contains(o.status)) throw new Fail(3, "订单状态不允许修改");
        String name = r.str("order_user_name").trim(), phone = r.str("order_user_phone").trim();
        if (name.isEmpty() || phone.isEmpty()) throw new Fail(1, "请填写收货人和电话");
        o.userName = name;
        o.userPhone = phone;
        o.userAddress = r.str("order_user_address").trim();
        o.updateTime = System.currentTimeMillis();
        return obj("order", orderJson(o));
    }

    /** A nonzero date_begin / date_end (seconds) bounds the order's create time; 0 is no limit. */
    private Map<String, Object> orderList(Req r) {
        long uid = r.user();
        if (r.num("owner_id", uid) != uid) throw new Fail(4096, "无权查看");
        long status = r.num("order_status", 0);
        long begin = r.num("date_begin", 0), end = r.num("date_end", 0);
        List<Order> mine = new ArrayList<Order>();
        for (Order o : orders.values()) {
            long created = o.createTime / 1000;
            if (o.userId == uid && (status == 0 || o.status == status)
                    && (begin == 0 || created >= begin) && (end == 0 || created <= end)) mine.add(o);
        }
        mine.sort(Comparator.comparingLong((Order o) -> -o.createTime).thenComparingLong(o -> -o.orderId));
        List<Object> list = new ArrayList<Object>();
        for (Order o : mine) list.add(orderJson(o));
        return obj("orderList", list);
    }

    /** Creates an unpaid charge for what is due now; the order changes only when it is settled. */
    private Map<String, Object> payOrder(Req r) {
        Order o = myOrder(r);
        Charge c = new Charge();
        if (o.status == 40) {
            c.kind = "deposit";
            c.amount = o.prePayMoney;
        } else if (o.status == 70 || o.status == 130 || o.status == 160) {
            c.kind = "tail";
            c.amount = o.remainMoney;
        } else {
            throw new Fail(3, "订单当前无需支付");
        }
        c.id = "ch_" + token(24);
        c.orderId = o.orderId;
        long created = System.currentTimeMillis() / 1000;
        String channel = r.str("pay_channel").isEmpty() ? "alipay" : r.str("pay_channel");
        c.json = obj("id", c.id, "object", "charge", "created", created, "livemode", false, "paid", false,
                "refunded", false, "app", "app_stub", "channel", channel, "order_no", String.valueOf(o.orderId),
                "client_ip", "127.0.0.1", "amount", c.amount * 100, "amount_settle", c.amount * 100,
                "currency", "cny", "subject", str(service(o.serviceId), "name"), "body", c.kind, "extra", obj(),
                "time_paid", null, "time_expire", created + PAY_TIMEOUT / 1000, "transaction_no", null,
                "refunds", obj("object", "list", "url", "/v1/charges/" + c.id + "/refunds", "has_more", false,
                        "data", new ArrayList<Object>()),
                "amount_refunded", 0L, "failure_code", null, "failure_msg", null,
                "metadata", obj("orderId", o.orderId), "credential", obj("object", "credential",
                        channel, obj("orderInfo", "stub")), "description", null);
        charges.put(c.id, c);
        return c.json;
    }

    /** The payment service's notice that a charge was paid; the body is the charge. Settling twice changes nothing. */
    private Map<String, Object> payNotify(Req r) {
        Charge c = charges.get(text(r.body.get("id")));
        if (c == null) throw new Fail(2, "支付单不存在");
        Order o = orders.get(c.orderId);
        if (!c.paid) {
            if (c.kind.equals("deposit") && o.status == 40) {
                o.paid += c.amount;
                o.remainMoney = o.realPrice - o.paid;
                o.status = o.remainMoney <= 0 ? 100 : 70;
                Map<String, Object> coupon = coupons.get(o.couponId);
                if (coupon != null) coupon.put("status", 15L);
            } else if (c.kind.equals("tail") && (o.status == 70 || o.status == 130 || o.status == 160)) {
                o.paid += c.amount;
                o.remainMoney = 0;
                o.status = 140;
            } else {
                throw new Fail(3, "订单状态已变化");
            }
            c.paid = true;
            c.json.put("paid", true);
            c.json.put("time_paid", System.currentTimeMillis() / 1000);
            o.updateTime = System.currentTimeMillis();
        }
        return obj();
    }

    private Map<String, Object> updateStatus(Req r) {
        Order o = myOrder(r);
        boolean fullyPaid = o.status == 100 || o.status == 140
                || ((o.status == 130 || o.status == 160) && o.remainMoney <= 0);
        if (r.num("order_status", 0) != 190 || !fullyPaid) throw new Fail(3, "订单状态不允许此操作");
        o.status = 190;
        o.updateTime = System.currentTimeMillis();
        return obj("order", orderJson(o));
    }

    private Map<String, Object> addComment(Req r) {
        Order o = myOrder(r);
        if (o.status != 190 || o.star > 0) throw new Fail(3, "订单当前不能评价");
        o.star = (int) Math.max(1, Math.min(5, r.num("comment_star", 5)));
        o.comment = r.str("comment_content").trim();
        o.commentTime = o.updateTime = System.currentTimeMillis();
        o.status = 220;
        return obj("comment", commentJson(o), "order", orderJson(o));
    }

    private Map<String, Object> cancelAsk(Req r) {
        Order o = myOrder(r);
        if (!CANCELLABLE.contains(o.status)) throw new Fail(3, "订单当前不能退单");
        String text;
        if (o.paid == 0) text = "确定取消这个订单吗？";
        else if (o.paid <= o.prePayMoney) text = "退单将扣除定金" + o.paid + "元，确定退单吗？";
        else text = "退单将退还" + (o.paid - o.prePayMoney) + "元（定金" + o.prePayMoney + "元不退），确定退单吗？";
        return obj("cancelAsk", text);
    }

    private Map<String, Object> cancelConfirm(Req r) {
        Order o = myOrder(r);
        if (!CANCELLABLE.contains(o.status)) throw new Fail(3, "订单当前不能退单");
        o.status = 1; // frees the date: only live orders (40 and up) book it
        o.updateTime = System.currentTimeMillis();
        return obj("cancelConfirm", "退单申请已提交", "order", orderJson(o));
    }

    private Map<String, Object> addFriend(Req r) {
        r.user();
        Map<String, Object> g = grapher(r.num("camer_id", 0));
        return obj("ownerEasemobName", g.get("imName"), "ownerName", g.get("name"), "headImg", img(g.get("img")));
    }

    // ---------------------------------------------------------------- coupons

    private Map<String, Object> couponList(Req r) {
        long uid = r.user();
        long status = r.num("coupon_status", 0), sid = r.num("standard_service_id", 0);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> c : coupons.values()) {
            if (lng(c, "userId") == uid && (status == 0 || lng(c, "status") == status)
                    && (sid <= 0 || lng(c, "relateId") == 0 || lng(c, "relateId") == sid)) {
                list.add(new LinkedHashMap<String, Object>(c));
            }
        }
        return obj("couponList", list);
    }

    /** Puts a coupon on an unpaid order (coupon_id 0 or less takes it off); price stays, realPrice drops. */
    private Map<String, Object> updateCoupon(Req r) {
        Order o = myOrder(r);
        if (o.status != 40) throw new Fail(3, "订单已支付，不能使用优惠券");
        long cid = r.num("coupon_id", 0);
        if (cid > 0) {
            Map<String, Object> c = coupons.get(cid);
            if (c == null || lng(c, "userId") != o.userId) throw new Fail(4096, "优惠券不存在");
            if (lng(c, "status") != 5 || (lng(c, "relateId") != 0 && lng(c, "relateId") != o.serviceId)) {
                throw new Fail(3, "该优惠券不可用");
            }
            for (Order x : orders.values()) {
                if (x != o && x.couponId == cid && x.status == 40) throw new Fail(3, "该优惠券已用于其他订单");
            }
        }
        o.couponId = Math.max(0, cid);
        reprice(o);
        o.updateTime = System.currentTimeMillis();
        return obj("order", orderJson(o));
    }

    // ---------------------------------------------------------------- rules

    /** Unpaid orders time out after 20 minutes (status 5); active coupons past their date expire (10). */
    private void expire() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            if (o.status == 40 && now - o.createTime > PAY_TIMEOUT) {
                o.status = 5;
                o.updateTime = now;
            }
        }
        for (Map<String, Object> c : coupons.values()) {
            if (lng(c, "status") == 5 && lng(c, "expiredTime") < now) c.put("status", 10L);
        }
    }

    private void reprice(Order o) {
        Map<String, Object> c = coupons.get(o.couponId);
        o.realPrice = Math.max(0, o.price - (c == null ? 0 : lng(c, "price")));
        o.prePayDesc = lng(service(o.serviceId), "depositRate");
        o.prePayMoney = Math.round(o.realPrice * o.prePayDesc / 100.0);
        o.remainMoney = o.realPrice - o.prePayMoney;
    }

    /** Whether the photographer works that day and no live order (status 40 and up) books it. */
    private boolean free(long camerId, int dateNum) {
        Set<Integer> days = availability.get(camerId);
        if (days == null || !days.contains(dateNum)) return false;
        for (Order o : orders.values()) {
            if (o.camerId == camerId && o.dateNum == dateNum && o.status >= 40) return false;
        }
        return true;
    }

    private static boolean offers(Map<String, Object> g, long serviceId) {
        for (Object o : list(g, "serviceIds")) {
            if (((Number) o).longValue() == serviceId) return true;
        }
        return false;
    }

    private Order myOrder(Req r) {
        long uid = r.user();
        Order o = orders.get(r.num("order_id", 0));
        if (o == null) throw new Fail(2, "订单不存在");
        if (o.userId != uid) throw new Fail(4096, "无权操作此订单");
        return o;
    }

    private Map<String, Object> service(long id) {
        Map<String, Object> s = services.get(id);
        if (s == null) throw new Fail(2, "服务不存在");
        return s;
    }

    private Map<String, Object> grapher(long id) {
        Map<String, Object> g = graphers.get(id);
        if (g == null) throw new Fail(2, "摄影师不存在");
        return g;
    }

    /** Commented orders, newest comment first. */
    private List<Order> commented() {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.star > 0) list.add(o);
        }
        list.sort(Comparator.comparingLong((Order o) -> -o.commentTime));
        return list;
    }

    // ---------------------------------------------------------------- shapes

    private Map<String, Object> orderJson(Order o) {
        return obj("orderId", o.orderId, "userId", o.userId, "userName", o.userName, "userPhone", o.userPhone,
                "userAddress", o.userAddress, "status", (long) o.status, "calendId", o.calendId,
                "camerId", o.camerId, "serviceId", o.serviceId, "serviceName", str(service(o.serviceId), "name"),
                "dateNum", (long) o.dateNum, "timeNum", 0L, "place", o.place,
                "coordinate", o.coordinate, "orderTag", o.orderTag, "description", o.description,
                "price", o.price, "realPrice", o.realPrice, "prePayMoney", o.prePayMoney,
                "prePayDesc", o.prePayDesc, "remainMoney", o.remainMoney, "couponId", o.couponId,
                "createTime", o.createTime, "updateTime", o.updateTime,
                "camerInfo", grapherJson(graphers.get(o.camerId), false));
    }

    /** GRAPHER; with full, also its comments. orderCount, commentCount and star follow the orders. */
    private Map<String, Object> grapherJson(Map<String, Object> g, boolean full) {
        long id = lng(g, "camerId"), orderCount = lng(g, "orderCount"), starSum = 0;
        List<Object> comments = new ArrayList<Object>();
        for (Order o : orders.values()) {
            if (o.camerId == id && o.status >= 40) orderCount++;
        }
        for (Order o : commented()) {
            if (o.camerId == id) {
                comments.add(commentJson(o));
                starSum += o.star;
            }
        }
        long star = comments.isEmpty() ? lng(g, "star") : Math.round((double) starSum / comments.size());
        List<?> offer = list(g, "offer");
        Map<String, Object> m = obj("camerId", id, "name", g.get("name"), "headImg", img(g.get("img")),
                "orderCount", orderCount, "star", star, "commentCount", (long) comments.size(),
                "certification", g.get("certification"), "introduction", g.get("introduction"),
                "offerClothing", offer.get(0), "offerMakeup", offer.get(1), "offerPickup", offer.get(2),
                "offerPlace", offer.get(3), "offerTravel", offer.get(4), "sex", g.get("sex"),
                "school", g.get("school"), "imName", g.get("imName"),
                "info", obj("constellation", g.get("constellation")));
        if (full) m.put("commentList", comments);
        return m;
    }

    private Map<String, Object> albumJson(Map<String, Object> a) {
        Map<String, Object> g = graphers.get(lng(a, "camerId"));
        List<Object> pics = new ArrayList<Object>();
        List<?> names = list(a, "pics");
        for (int k = 0; k < names.size(); k++) {
            pics.add(obj("picHash", "h_" + names.get(k), "albumId", a.get("albumId"), "picIndex", (long) k,
                    "url", img(names.get(k))));
        }
        return obj("albumId", a.get("albumId"), "albumName", a.get("albumName"), "camerId", a.get("camerId"),
                "camerName", g.get("name"), "camerHeadImg", img(g.get("img")), "description", a.get("description"),
                "place", a.get("place"), "tag", a.get("tag"), "createTime", a.get("createTime"),
                "updateTime", a.get("updateTime"), "picList", pics);
    }

    private Map<String, Object> commentJson(Order o) {
        Map<String, Object> u = users.get(o.userId);
        return obj("orderId", o.orderId, "createTime", o.commentTime, "camerId", o.camerId,
                "serviceId", o.serviceId, "star", (long) o.star, "content", o.comment, "userId", o.userId,
                "userName", u == null ? "" : u.get("name"), "userHeadImg", u == null ? "" : u.get("headImg"));
    }

    private static Map<String, Object> userJson(Map<String, Object> u) {
        return obj("name", u.get("name"), "headImg", u.get("headImg"), "sex", u.get("sex"),
                "birthday", u.get("birthday"), "school", u.get("school"), "address", u.get("address"),
                "introduction", u.get("introduction"));
    }

    private String img(Object name) {
        return base + "/img/" + name + ".png";
    }

    // ---------------------------------------------------------------- H5 pages

    private String qzpPage(String query) {
        long uid = 0;
        if (query != null && query.matches("user=\\d{1,12}")) uid = Long.parseLong(query.substring(5));
        Map<String, Object> u = users.get(uid);
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的QZP</title></head><body>");
        if (u == null) return sb.append("<p>用户不存在</p></body></html>").toString();
        sb.append("<h1>").append(html(str(u, "name"))).append("的QZP</h1><ul>");
        for (Order o : orders.values()) {
            if (o.userId == uid) {
                sb.append("<li>").append(o.dateNum).append(' ').append(html(str(service(o.serviceId), "name")))
                        .append(" - ").append(statusLabel(o.status)).append("</li>");
            }
        }
        return sb.append("</ul></body></html>").toString();
    }

    private String invitePage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(str(invite, "title"))
                + "</title></head><body><h1>" + html(str(invite, "title")) + "</h1><p>"
                + html(str(invite, "content")) + "</p></body></html>";
    }

    private static String statusLabel(int s) {
        switch (s) {
            case 40: return "待支付";
            case 70: return "已支付定金";
            case 100: return "已成功支付";
            case 130: case 160: return "已完成拍摄";
            case 140: return "已支付尾款";
            case 190: return "已确认收片";
            case 220: return "已完成服务";
            default: return "已取消";
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        Map<String, Object> seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
            if (in == null) throw new IOException("seed /apiserver/seed.json not on the class path");
            seed = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        long now = System.currentTimeMillis();
        for (Object o : list(seed, "cities")) cities.add(((Number) o).intValue());
        for (Object o : list(seed, "services")) services.put(lng(map(o), "serviceId"), map(o));
        for (Object o : list(seed, "graphers")) {
            Map<String, Object> g = map(o), a = map(g.get("available"));
            graphers.put(lng(g, "camerId"), g);
            Set<Integer> days = new HashSet<Integer>();
            for (long k = lng(a, "from"); k < lng(a, "from") + lng(a, "days"); k++) {
                if (!list(a, "except").contains(k)) days.add(dateNum(startDay.plusDays(k)));
            }
            availability.put(lng(g, "camerId"), days);
        }
        for (Object o : list(seed, "albums")) {
            Map<String, Object> a = map(o);
            a.put("createTime", now - lng(a, "daysAgo") * DAY);
            a.put("updateTime", now - lng(a, "daysAgo") * DAY);
            albums.put(lng(a, "albumId"), a);
        }
        for (Object o : list(seed, "recommends")) {
            Map<String, Object> m = map(o);
            recommends.add(obj("recomId", m.get("recomId"), "recomIndex", m.get("recomIndex"),
                    "standardId", m.get("standardId"), "name", m.get("name"), "serviceDesc", m.get("serviceDesc"),
                    "priceDesc", m.get("priceDesc"), "imgUrl", img(m.get("img")), "type", m.get("type"),
                    "cityId", m.get("cityId")));
        }
        Map<String, Object> places = map(seed.get("places"));
        for (Object o : list(places, "recommended")) recomPlaces.add((String) o);
        allPlaces.addAll(recomPlaces);
        for (Object o : list(places, "suggest")) allPlaces.add((String) o);
        for (Object o : list(seed, "users")) {
            Map<String, Object> s = map(o);
            long id = lng(s, "userId");
            users.put(id, obj("userId", id, "phone", s.get("phone"), "name", s.get("name"), "headImg", img(s.get("img")),
                    "sex", s.get("sex"), "birthday", lng(s, "birthdayDaysAgo") == 0 ? 0L : now - lng(s, "birthdayDaysAgo") * DAY,
                    "school", s.get("school"), "address", s.get("address"), "introduction", s.get("introduction")));
            nextUserId = Math.max(nextUserId, id + 1);
        }
        for (Object x : list(seed, "orders")) {
            Map<String, Object> s = map(x);
            Order o = new Order();
            o.orderId = lng(s, "orderId");
            o.userId = lng(s, "userId");
            o.camerId = lng(s, "camerId");
            o.serviceId = lng(s, "serviceId");
            o.status = (int) lng(s, "status");
            o.dateNum = dateNum(startDay.plusDays(lng(s, "day")));
            o.calendId = nextCalendId++;
            o.place = str(s, "place");
            Map<String, Object> u = users.get(o.userId);
            o.userName = str(u, "name");
            o.userPhone = str(u, "phone");
            o.price = lng(service(o.serviceId), "price");
            reprice(o);
            if (o.status == 100 || o.status >= 140) {
                o.paid = o.realPrice;
                o.remainMoney = 0;
            } else if (o.status >= 70) {
                o.paid = o.prePayMoney;
            }
            o.createTime = o.status == 40 ? now : now + Math.min(0, lng(s, "day")) * DAY - 7 * DAY;
            o.updateTime = o.status == 40 ? now : now + Math.min(0, lng(s, "day")) * DAY;
            if (s.get("comment") != null) {
                Map<String, Object> c = map(s.get("comment"));
                o.star = (int) lng(c, "star");
                o.comment = str(c, "content");
                o.commentTime = o.updateTime;
            }
            orders.put(o.orderId, o);
            nextOrderId = Math.max(nextOrderId, o.orderId + 1);
        }
        for (Object x : list(seed, "coupons")) {
            Map<String, Object> s = map(x);
            long active = now - lng(s, "daysAgo") * DAY;
            coupons.put(lng(s, "couponId"), obj("couponId", s.get("couponId"), "userId", s.get("userId"),
                    "type", s.get("type"), "typeName", s.get("typeName"), "relateId", s.get("relateId"),
                    "status", s.get("status"), "price", s.get("price"),
                    "phone", str(users.get(lng(s, "userId")), "phone"), "activeTime", active,
                    "expiredTime", now + lng(s, "expireDays") * DAY, "createTime", active, "useDesc", s.get("useDesc")));
        }
        invite = map(seed.get("invite"));
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static List<?> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof List ? (List<?>) v : Collections.emptyList();
    }

    private static long lng(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static String str(Map<String, Object> m, String key) {
        return m == null ? "" : text(m.get(key));
    }

    private static int dateNum(LocalDate d) {
        return Integer.parseInt(d.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** yyyyMMdd to a date, or null. */
    private static LocalDate date(long dn) {
        try {
            return LocalDate.of((int) (dn / 10000), (int) (dn / 100 % 100), (int) (dn % 100));
        } catch (DateTimeException e) {
            return null;
        }
    }

    private String token(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < len; k++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
