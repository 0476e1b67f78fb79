package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's shop backend, which is not part of this project and is not rebuilt
 * here; it serves the tests and the start command. Every request the app makes (a form POST to
 * /mobile/&lt;name&gt; on admin.shop.example, admin.server.example, admin.store.example or
 * admin.example) gets JSON computed from the request and an in-memory state seeded with a small
 * catalog; "200" is success, "400" with an info text a refusal. Any GET on an img.* host gets a
 * placeholder PNG, or the user's uploaded icon under its name.
 * <p>
 * Listens on 127.0.0.1:80, and on 127.0.0.1:443 when the system property shop.keystore names a
 * PKCS12 keystore (password shop.keystore.password, default "changeit"). The host names reach it
 * through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). start() opens it once per JVM, reset()
 * restores the seeded state; both also work from copies of this class in other class loaders
 * (each Robolectric sandbox loads its own), which find the running server through JMX.
 */
public class ShopServer {

    public static final String KEYSTORE_PROPERTY = "shop.keystore";
    public static final String KEYSTORE_PASSWORD_PROPERTY = "shop.keystore.password";
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_PARTNER_ID = "1900000109";
    static final String WX_API_KEY = "stand-in-api-key-0123456789abcdef";
    static final int PAGE_SIZE = 10;
    /** Red-packet money every new user gets. */
    static final double REGISTER_RED_PACKET = 5;

    private static final String MBEAN_NAME = "shopserver:type=ShopServer";
    private static ShopServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private HttpsServer https;
    private volatile boolean down;

    // ---- state, guarded by this ----
    static class Area {
        String id, name, parentId;

        Area(String id, String name, String parentId) { this.id = id; this.name = name; this.parentId = parentId; }
    }
    static class Community {
        String id, countyId, title, shl = "0", address, img;

        Community(String id, String countyId, String title, String address) {
            this.id = id; this.countyId = countyId; this.title = title; this.address = address;
            img = "community/" + id + ".png";
        }
    }
    static class Spec { String id, title; double price; }
    static class Product { String id, name, targetName, icon; double price; List<Spec> specs = new ArrayList<>(); }
    static class Category {
        String countyId, name;
        List<Product> products = new ArrayList<>();

        Category(String countyId, String name) { this.countyId = countyId; this.name = name; }
    }
    static class Shop {
        String countyId, title, address;
        String[] imgs; // img, title, img, title, ...

        Shop(String countyId, String title, String address, String... imgs) {
            this.countyId = countyId; this.title = title; this.address = address; this.imgs = imgs;
        }
    }
    static class User {
        String id, mobile, password, nickname, icon, countyId, communityId;
        double money;
    }
    static class Address { String id, userId, countyId, communityId, linkman, mobile, address, sex; }
    static class Notice { String id, userId, title, createtime; }
    static class Line { String productId, standId, standName, title, icon, targetName; int num; double unitPrice; }
    static class Order {
        String id, ordernum, userId, countyId, addressId, state, days, times, createtime, courierName, courierMobile;
        double price, cost, money;
        List<Line> lines = new ArrayList<>();

        double due() { return round2(price + cost - money); }
    }

    private final List<Area> areas = new ArrayList<>();
    private final List<Community> communities = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Shop> shops = new ArrayList<>();
    private final String[] texts = new String[3];
    private final List<User> users = new ArrayList<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int userSeq, addressSeq, noticeSeq, orderSeq;

    ShopServer() {
        seed();
    }

    // ---- API for tests and the start command ----

    /** Starts the http (and https) server once per JVM; later calls return at once. */
    public static ShopServer start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (instance == null) {
                ShopServer server = new ShopServer();
                try {
                    ObjectName name = new ObjectName(MBEAN_NAME);
                    if (!mbs.isRegistered(name)) {
                        server.open();
                        mbs.registerMBean(new StandardMBean(server.new Control(), ControlMBean.class), name);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("shop server stand-in did not start: " + e, e);
                }
                instance = server;
            }
            return instance;
        }
    }

    /** Restores the seeded state of the running server (starting it if needed). */
    public static void reset() {
        control("reset");
    }

    /** While down, every request gets its connection closed without a reply, as on a lost network. */
    public static void down(boolean down) {
        control("down", down);
    }

    private static Object control(String op, Object... args) {
        start();
        try {
            ObjectName name = new ObjectName(MBEAN_NAME);
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            return mbs.invoke(name, op, args, args.length == 0 ? null : new String[]{"boolean"});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public interface ControlMBean {
        void reset();

        void down(boolean down);
    }

    class Control implements ControlMBean {
        public void reset() {
            synchronized (ShopServer.this) {
                seed();
                down = false;
            }
        }

        public void down(boolean down) {
            ShopServer.this.down = down;
        }
    }

    // ---- servers ----

    private void open() throws Exception {
        AtomicInteger threads = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        String keystore = System.getProperty(KEYSTORE_PROPERTY);
        if (keystore != null && !keystore.isEmpty()) {
            char[] pass = System.getProperty(KEYSTORE_PASSWORD_PROPERTY, "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::serve);
            https.setExecutor(executor);
        }
        // the servers' dispatcher threads take the daemon flag of the thread that starts them
        Thread starter = new Thread(() -> {
            http.start();
            if (https != null) https.start();
        }, "shop-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void serve(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            if (host != null && host.startsWith("img.")) {
                String name = path.startsWith("/") ? path.substring(1) : path;
                byte[] body;
                synchronized (this) {
                    body = uploads.get(name);
                }
                send(ex, 200, "image/png", body != null ? body : placeholderPng(name));
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            readParams(ex, params, files);
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Object reply;
            synchronized (this) {
                reply = route(endpoint, params, files);
            }
            if (reply == null) {
                sendJson(ex, 404, refuse("404", "no such endpoint: " + endpoint));
            } else {
                sendJson(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, refuse("500", "server error: " + e));
        }
    }

    private void sendJson(HttpExchange ex, int code, Object reply) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request bodies: urlencoded form (okhttp FormBody) or multipart (MultipartBody) ----

    static class Upload { String filename; byte[] data; }

    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, Upload> files)
            throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        byte[] body = out.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseForm(String s, Map<String, String> params) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * A text part sets a field (the first of a name wins); a part with a filename, such as
     * userUpdate's ICON, becomes an upload.
     */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Upload> files) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            if (p.trim().startsWith("boundary=")) boundary = p.trim().substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            String name = dispositionValue(headers, "name");
            String filename = dispositionValue(headers, "filename");
            if (name != null && filename != null) {
                Upload u = new Upload();
                u.filename = filename;
                u.data = Arrays.copyOfRange(body, dataStart, dataEnd);
                files.put(name, u);
            } else if (name != null && !params.containsKey(name)) {
                params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String dispositionValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                if (p.trim().startsWith(key + "=")) return p.trim().substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- replies ----

    private Object route(String endpoint, Map<String, String> p, Map<String, Upload> files) {
        switch (endpoint) {
            case "areas": return areas(p);
            case "communityList": return communityList(p);
            case "productList": return productList(p);
            case "shopList": return shopList(p);
            case "sendCode": return sendCode(p);
            case "findUserByMobile": return findUserByMobile(p);
            case "regist": return regist(p);
            case "login": return login(p);
            case "userUpdate": return userUpdate(p, files);
            case "userUpdPwd": return userUpdPwd(p);
            case "userAddList": return userAddList(p);
            case "addUserAddress": return addUserAddress(p);
            case "delAddress": return delAddress(p);
            case "noticeList": return noticeList(p);
            case "delNotice": return delNotice(p);
            case "abouts": return abouts(p);
            case "preOrder": return preOrder(p);
            case "addOrder": return addOrder(p);
            case "orderlist": return orderlist(p);
            case "orderDetail": return orderDetail(p);
            case "orderEdit": return orderEdit(p);
            case "wxPrePay": return wxPrePay(p);
            default: return null;
        }
    }

    private static Map<String, Object> ok(String info, Object... kv) {
        Map<String, Object> m = obj("status", "200", "info", info);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> refuse(String info) {
        return refuse("400", info);
    }

    private static Map<String, Object> refuse(String status, String info) {
        return obj("status", status, "info", info);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) return t;
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double round2(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** One page of 10 (currentPage from 1); puts currentPage and totalPage into the reply. */
    private static <T> List<T> page(List<T> all, Map<String, String> p, Map<String, Object> reply) {
        int page = Math.max(1, (int) number(p.get("currentPage"), 1));
        reply.put("currentPage", page);
        reply.put("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private User user(String id) {
        return first(users, u -> u.id.equals(id));
    }

    private User userByMobile(String mobile) {
        return first(users, u -> u.mobile.equals(mobile));
    }

    private Area area(String id) {
        return first(areas, a -> a.id.equals(id));
    }

    private Address address(String userId, String id) {
        return first(addresses, a -> a.id.equals(id) && a.userId.equals(userId));
    }

    private Order order(String userId, String id) {
        return first(orders, o -> o.id.equals(id) && o.userId.equals(userId));
    }

    private void notice(String userId, String title) {
        Notice n = new Notice();
        n.id = String.valueOf(++noticeSeq);
        n.userId = userId;
        n.title = title;
        n.createtime = now("yyyy-MM-dd HH:mm:ss");
        notices.add(0, n);
    }

    // areas: PARENT_ID empty -> provinces, else that area's children (cities, then counties)
    private Object areas(Map<String, String> p) {
        String parent = empty(p.get("PARENT_ID")) ? null : p.get("PARENT_ID").trim();
        if (parent != null && area(parent) == null) return refuse("没有该地区");
        List<Object> list = new ArrayList<>();
        for (Area a : areas) {
            if (parent == null ? a.parentId == null : parent.equals(a.parentId)) {
                list.add(obj("id", a.id, "name", a.name));
            }
        }
        return ok("获取成功", "dataList", list);
    }

    private Object communityList(Map<String, String> p) {
        Area county = area(p.get("COUNTY_ID"));
        if (county == null) return refuse("请先选择区县");
        List<Object> list = new ArrayList<>();
        for (Community c : communities) {
            if (c.countyId.equals(county.id)) {
                list.add(obj("communityId", c.id, "title", c.title, "shl", c.shl, "address", c.address, "img", c.img));
            }
        }
        return ok("获取成功", "dataList", list);
    }

    private Object productList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Category c : categories) {
            if (!c.countyId.equals(p.get("COUNTY_ID"))) continue;
            List<Object> prods = new ArrayList<>();
            for (Product pr : c.products) {
                List<Object> stands = new ArrayList<>();
                for (Spec s : pr.specs) {
                    stands.add(obj("productstandId", s.id, "title", s.title, "price", s.price));
                }
                prods.add(obj("productId", pr.id, "name", pr.name, "price", pr.price, "targetName", pr.targetName,
                        "icon", pr.icon, "standList", stands));
            }
            list.add(obj("name", c.name, "prodList", prods));
        }
        if (list.isEmpty()) return refuse("该区域暂未开通，敬请期待");
        return ok("获取成功", "dataList", list);
    }

    private Object shopList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Shop s : shops) {
            if (!s.countyId.equals(p.get("COUNTY_ID"))) continue;
            List<Object> imgs = new ArrayList<>();
            for (int i = 0; i < s.imgs.length; i += 2) {
                imgs.add(obj("img", s.imgs[i], "title", s.imgs[i + 1]));
            }
            list.add(obj("title", s.title, "address", s.address, "imgList", imgs));
        }
        return ok("获取成功", "dataList", list);
    }

    private static boolean mobileOk(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // sendCode (before regist): the app compares the code itself, so the reply carries it
    private Object sendCode(Map<String, String> p) {
        if (!mobileOk(p.get("MOBILE"))) return refuse("手机号格式不正确");
        if (userByMobile(p.get("MOBILE")) != null) return refuse("该手机号已注册");
        return ok("验证码已发送", "code", newCode());
    }

    // findUserByMobile (find password): the code, and the user whose password userUpdPwd resets
    private Object findUserByMobile(Map<String, String> p) {
        User u = userByMobile(p.get("MOBILE"));
        if (u == null) return refuse("该手机号未注册");
        return ok("验证码已发送", "code", newCode(), "userId", u.id);
    }

    private Map<String, Object> loginData(User u, String info) {
        return ok(info, "user", obj("usersId", u.id, "icon", u.icon, "nickname", u.nickname, "mobile", u.mobile));
    }

    private Object regist(Map<String, String> p) {
        String mobile = p.get("MOBILE");
        if (!mobileOk(mobile)) return refuse("手机号格式不正确");
        if (empty(p.get("PASSWORD"))) return refuse("密码不能为空");
        if (userByMobile(mobile) != null) return refuse("该手机号已注册");
        User u = new User();
        u.id = String.valueOf(++userSeq);
        u.mobile = mobile;
        u.password = p.get("PASSWORD");
        u.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
        u.countyId = p.get("COUNTY_ID");
        u.communityId = p.get("COMMUNITY_ID");
        u.money = REGISTER_RED_PACKET;
        users.add(u);
        for (String title : new String[]{"冬季零食节：坚果全场九折", "新品上架：进口巧克力", "配送时间调整通知",
                "满五元起送，十五件内运费两元", "周末饮料第二件半价", "小棉袄会员日每月八号", "关于春节期间配送的通知",
                "鼓楼区即将开通配送", "红包使用说明", "服务条款更新", "关注我们获得更多优惠"}) {
            notice(u.id, title);
        }
        notice(u.id, "欢迎注册小棉袄，送您5元红包");
        return loginData(u, "注册成功");
    }

    private Object login(Map<String, String> p) {
        User u = userByMobile(p.get("USERNAME"));
        if (u == null || !u.password.equals(p.get("PASSWORD"))) return refuse("用户名或密码错误");
        return loginData(u, "登录成功");
    }

    // userUpdate (multipart): NICKNAME, MOBILE, ICON file; the icon is then served under its new name
    private Object userUpdate(Map<String, String> p, Map<String, Upload> files) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("用户不存在");
        String mobile = p.get("MOBILE");
        if (!empty(mobile) && !mobile.equals(u.mobile)) {
            if (!mobileOk(mobile)) return refuse("手机号格式不正确");
            if (userByMobile(mobile) != null) return refuse("该手机号已被使用");
            u.mobile = mobile;
        }
        if (!empty(p.get("NICKNAME"))) u.nickname = p.get("NICKNAME");
        Upload icon = files.get("ICON");
        if (icon != null && icon.data.length > 0) {
            u.icon = "icon/" + u.id + "_" + icon.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(u.icon, icon.data);
        }
        return loginData(u, "修改成功");
    }

    // userUpdPwd: STATE 1 is a reset (after findUserByMobile), otherwise OLD_PASSWORD must match
    private Object userUpdPwd(Map<String, String> p) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("用户不存在");
        if (empty(p.get("PASSWORD"))) return refuse("密码不能为空");
        if (!"1".equals(p.get("STATE")) && !u.password.equals(p.get("OLD_PASSWORD"))) return refuse("旧密码错误");
        u.password = p.get("PASSWORD");
        notice(u.id, "您的登录密码已修改");
        return ok("密码修改成功");
    }

    private Object userAddList(Map<String, String> p) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("请先登录");
        String county = p.get("COUNTY_ID");
        List<Object> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.userId.equals(u.id) && (empty(county) || county.equals(a.countyId))) {
                list.add(obj("useraddressId", a.id, "countyId", a.countyId, "communityId", a.communityId,
                        "linkman", a.linkman, "mobile", a.mobile, "address", a.address, "sex", a.sex));
            }
        }
        return ok("获取成功", "dataList", list);
    }

    // addUserAddress: adds, or updates the user's address USERADDRESS_ID
    private Object addUserAddress(Map<String, String> p) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("请先登录");
        for (String k : new String[]{"NAME", "MOBILE", "ADDRESS", "SEX", "COUNTY_ID"}) {
            if (empty(p.get(k))) return refuse("地址信息不完整");
        }
        if (area(p.get("COUNTY_ID")) == null) return refuse("没有该地区");
        boolean update = !empty(p.get("USERADDRESS_ID"));
        Address a = update ? address(u.id, p.get("USERADDRESS_ID")) : new Address();
        if (a == null) return refuse("地址不存在");
        if (!update) {
            a.id = String.valueOf(++addressSeq);
            a.userId = u.id;
            addresses.add(a);
        }
        a.linkman = p.get("NAME");
        a.mobile = p.get("MOBILE");
        a.address = p.get("ADDRESS");
        a.sex = p.get("SEX");
        a.countyId = p.get("COUNTY_ID");
        a.communityId = p.get("COMMUNITY_ID");
        return ok(update ? "修改成功" : "添加成功");
    }

    private Object delAddress(Map<String, String> p) {
        Address a = address(p.get("USER_ID"), p.get("USERADDRESS_ID"));
        if (a == null) return refuse("地址不存在");
        addresses.remove(a);
        return ok("删除成功");
    }

    // noticeList: the user's notices, newest first, 10 a page
    private Object noticeList(Map<String, String> p) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("请先登录");
        List<Notice> mine = new ArrayList<>();
        for (Notice n : notices) {
            if (n.userId.equals(u.id)) mine.add(n);
        }
        Map<String, Object> r = ok("获取成功");
        List<Object> list = new ArrayList<>();
        for (Notice n : page(mine, p, r)) {
            list.add(obj("noticeId", n.id, "title", n.title, "createtime", n.createtime));
        }
        r.put("dataList", list);
        return r;
    }

    // delNotice: NOTICE_ID is a comma-separated list of the user's notices
    private Object delNotice(Map<String, String> p) {
        List<String> ids = Arrays.asList(String.valueOf(p.get("NOTICE_ID")).replace(" ", "").split(","));
        int before = notices.size();
        notices.removeIf(n -> n.userId.equals(p.get("USER_ID")) && ids.contains(n.id));
        int removed = before - notices.size();
        return removed == 0 ? refuse("请选择要删除的通知") : ok("已删除" + removed + "条通知");
    }

    // abouts: STATE 0 about us, 1 service terms, 2 red packet (with the user's money)
    private Object abouts(Map<String, String> p) {
        int state = (int) number(p.get("STATE"), -1);
        if (state < 0 || state > 2) return refuse("没有该内容");
        Map<String, Object> r = ok("获取成功", "about", obj("value", texts[state]));
        if (state == 2) {
            User u = user(p.get("USER_ID"));
            if (u == null) return refuse("请先登录");
            r.put("money", u.money);
        }
        return r;
    }

    // preOrder: the user's default address in the county (the latest added) and red-packet money
    private Object preOrder(Map<String, String> p) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("请先登录");
        Address found = null;
        for (Address a : addresses) {
            if (a.userId.equals(u.id) && a.countyId.equals(p.get("COUNTY_ID"))) found = a;
        }
        Map<String, Object> r = ok("获取成功", "is", found != null, "money", u.money);
        if (found != null) {
            r.put("addressList", obj("sex", found.sex, "address", found.address, "useraddressId", found.id,
                    "linkman", found.linkman, "mobile", found.mobile));
        }
        return r;
    }

    private Product product(String countyId, String id) {
        for (Category c : categories) {
            Product pr = c.countyId.equals(countyId) ? first(c.products, x -> x.id.equals(id)) : null;
            if (pr != null) return pr;
        }
        return null;
    }

    /** The app's own rule (CartDatabaseHelper.getShippingFee): 2 up to 15 items, 1 more per started 5. */
    static double shippingFee(int items) {
        return items <= 15 ? 2 : 2 + (items - 15 + 4) / 5;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * addOrder: JSON is the cart as SelectorGoods [{id, standid, num, standName}]; the goods total
     * is computed from the catalog and must agree with PRICE; COST is the delivery fee; MONEY, when
     * given, spends the user's red packet (up to the total). Paid in full by it = state 1, isPay.
     */
    private Object addOrder(Map<String, String> p) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("请先登录");
        Address addr = address(u.id, p.get("USERADDRESS_ID"));
        if (addr == null) return refuse("请设置收货地址");
        if (empty(p.get("DATES")) || empty(p.get("TIMES"))) return refuse("请设置配送时间");
        JsonArray goods;
        try {
            goods = gson.fromJson(p.get("JSON"), JsonArray.class);
        } catch (Exception e) {
            goods = null;
        }
        if (goods == null) return refuse("购物车为空");
        Order o = new Order();
        int items = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            Product pr = product(p.get("COUNTY_ID"), str(g, "id"));
            if (pr == null) return refuse("商品不存在或已下架");
            int num = (int) number(str(g, "num"), 0);
            if (num <= 0) continue;
            Line l = new Line();
            l.productId = pr.id;
            l.title = pr.name;
            l.icon = pr.icon;
            l.targetName = pr.targetName;
            l.num = num;
            l.unitPrice = pr.price;
            String standId = str(g, "standid");
            if (!empty(standId)) {
                Spec spec = first(pr.specs, s -> s.id.equals(standId));
                if (spec == null) return refuse("商品规格不存在");
                l.standId = spec.id;
                l.standName = spec.title;
                l.unitPrice = spec.price;
            } else if (!pr.specs.isEmpty()) {
                return refuse("请选择商品规格");
            }
            o.lines.add(l);
            o.price += l.unitPrice * num;
            items += num;
        }
        if (o.lines.isEmpty()) return refuse("购物车为空");
        o.price = round2(o.price);
        if (Math.abs(number(p.get("PRICE"), o.price) - o.price) > 0.05) return refuse("商品价格有变动，请重新下单");
        o.cost = round2(number(p.get("COST"), shippingFee(items)));
        if (number(p.get("MONEY"), 0) > 0) {
            o.money = round2(Math.min(u.money, o.price + o.cost));
            u.money = round2(u.money - o.money);
        }
        o.id = String.valueOf(1000 + (++orderSeq));
        o.ordernum = now("yyyyMMddHHmmss") + String.format("%04d", orderSeq);
        o.userId = u.id;
        o.countyId = p.get("COUNTY_ID");
        o.addressId = addr.id;
        o.days = p.get("DATES");
        o.times = p.get("TIMES");
        o.createtime = now("yyyy-MM-dd HH:mm:ss");
        o.courierName = "王师傅";
        o.courierMobile = "13900001111";
        boolean paid = o.due() <= 0;
        o.state = paid ? "1" : "0";
        orders.add(0, o);
        notice(u.id, "您的订单" + o.ordernum + (paid ? "已用红包支付，我们会尽快配送" : "已提交，请尽快支付"));
        Line firstLine = o.lines.get(0);
        return ok(paid ? "下单成功，已用红包支付" : "下单成功", "isPay", paid, "order", obj("ordernum", o.ordernum,
                "price", o.due(), "title", firstLine.title,
                "name", empty(firstLine.targetName) ? "Example Food Service" : firstLine.targetName));
    }

    private List<Object> lines(Order o, boolean withStandId) {
        List<Object> list = new ArrayList<>();
        for (Line l : o.lines) {
            Map<String, Object> m = obj("productIcon", l.icon, "num", l.num, "price", round2(l.unitPrice * l.num),
                    "productTitle", l.title, "unitPrice", l.unitPrice, "targetName", l.targetName,
                    "standName", l.standName, "productId", l.productId);
            if (withStandId) m.put("standId", l.standId);
            list.add(m);
        }
        return list;
    }

    // orderlist: STATE 0 unpaid, 1 paid (to be delivered), 2 done (cancelled ones too); price = amount due
    private Object orderlist(Map<String, String> p) {
        User u = user(p.get("USER_ID"));
        if (u == null) return refuse("请先登录");
        String state = p.get("STATE");
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) {
            boolean inTab = empty(state) || state.equals(o.state) || "2".equals(state) && "10".equals(o.state);
            if (o.userId.equals(u.id) && inTab) mine.add(o);
        }
        Map<String, Object> r = ok("获取成功");
        List<Object> list = new ArrayList<>();
        for (Order o : page(mine, p, r)) {
            list.add(obj("createtime", o.createtime, "logisticalMobile", o.courierMobile,
                    "logisticalName", o.courierName, "price", o.due(), "userId", o.userId, "ordernum", o.ordernum, "state", o.state,
                    "orderlistId", o.id, "proList", lines(o, false)));
        }
        r.put("dataList", list);
        return r;
    }

    // orderDetail: price = goods total, cost = delivery fee, money = red packet used
    private Object orderDetail(Map<String, String> p) {
        Order o = order(p.get("USER_ID"), p.get("ORDERLIST_ID"));
        if (o == null) return refuse("订单不存在");
        Address a = first(addresses, x -> x.id.equals(o.addressId));
        return ok("获取成功",
                "userAddress", a != null ? obj("address", a.address, "name", a.linkman, "mobile", a.mobile)
                        : obj("address", "地址已删除", "name", "", "mobile", ""),
                "order", obj("createtime", o.createtime, "logisticalMobile", o.courierMobile,
                        "logisticalName", o.courierName, "price", o.price, "days", o.days, "times", o.times,
                        "userId", o.userId, "ordernum", o.ordernum, "state", o.state, "money", o.money,
                        "cost", o.cost, "orderlistId", o.id),
                "proList", lines(o, true));
    }

    // orderEdit: STATE 10 cancels an unpaid order (the red packet comes back), 2 confirms a paid one
    private Object orderEdit(Map<String, String> p) {
        Order o = order(p.get("USER_ID"), p.get("ORDERLIST_ID"));
        if (o == null) return refuse("订单不存在");
        String state = p.get("STATE");
        if ("10".equals(state) && "0".equals(o.state)) {
            o.state = "10";
            User u = user(o.userId);
            u.money = round2(u.money + o.money);
            notice(o.userId, "您的订单" + o.ordernum + "已取消");
            return ok("订单已取消");
        }
        if ("2".equals(state) && "1".equals(o.state)) {
            o.state = "2";
            return ok("已确认收货");
        }
        return refuse("该订单当前状态不能这样修改");
    }

    // wxPrePay: the fields of WeChat's PayReq for an unpaid order of the user, signed as WeChat does
    private Object wxPrePay(Map<String, String> p) {
        Order o = first(orders, x -> x.ordernum.equals(p.get("ORDERNUM")) && x.userId.equals(p.get("USER_ID")));
        if (o == null) return refuse("订单不存在");
        if (!"0".equals(o.state)) return refuse("该订单无需支付");
        // WeChat Pay issues a prepay id only through its unified-order call to WeChat's servers,
        // but here the id is built locally from the current time and the order id and no request
        // goes to WeChat, so WeChat has never seen the id that the app passes on.
        String prepayid = "wx" + now("yyyyMMddHHmmss") + o.id;
        String noncestr = md5(o.ordernum + random.nextLong()).toLowerCase();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + WX_APP_ID + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid="
                + WX_PARTNER_ID + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=" + WX_API_KEY);
        return ok("获取成功", "appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", prepayid,
                "noncestr", noncestr, "timestamp", timestamp, "packageValue", "Sign=WXPay", "sign", sign);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- placeholder picture: a 64x64 PNG with a grey frame, filled in a colour taken from its path ----

    static byte[] placeholderPng(String path) {
        int w = 64, h = 64, rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                boolean frame = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
                raw.write(frame ? 0x80 : rgb >> 16 & 0xff);
                raw.write(frame ? 0x80 : rgb >> 8 & 0xff);
                raw.write(frame ? 0x80 : rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long v) {
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}, 0, 4);
    }

    // ---- seed ----

    /** specs: id, title, price, id, title, price, ...; a product with specs lists its cheapest price. */
    private void addProduct(Category c, String id, String name, String brand, double price, Object... specs) {
        Product pr = new Product();
        pr.id = id;
        pr.name = name;
        pr.targetName = brand;
        pr.icon = "product/" + id + ".png";
        pr.price = price;
        for (int i = 0; i < specs.length; i += 3) {
            Spec s = new Spec();
            s.id = (String) specs[i];
            s.title = (String) specs[i + 1];
            s.price = ((Number) specs[i + 2]).doubleValue();
            pr.specs.add(s);
        }
        c.products.add(pr);
    }

    private void seed() {
        for (List<?> list : Arrays.asList(areas, communities, categories, shops, users, addresses, notices, orders)) {
            list.clear();
        }
        uploads.clear();
        userSeq = addressSeq = noticeSeq = orderSeq = 0;

        areas.add(new Area("320000", "江苏省", null));
        areas.add(new Area("320100", "南京市", "320000"));
        areas.add(new Area("320102", "玄武区", "320100"));
        areas.add(new Area("320106", "鼓楼区", "320100"));
        areas.add(new Area("320500", "苏州市", "320000"));
        areas.add(new Area("320508", "姑苏区", "320500"));
        areas.add(new Area("330000", "浙江省", null));
        areas.add(new Area("330100", "杭州市", "330000"));
        areas.add(new Area("330106", "西湖区", "330100"));

        communities.add(new Community("1001", "320102", "梅园新村", "玄武区长江路12号"));
        communities.add(new Community("1002", "320102", "兰园小区", "玄武区兰园8号"));
        communities.add(new Community("1003", "320102", "珠江路小区", "玄武区珠江路66号"));
        communities.add(new Community("1004", "320106", "鼓楼小区", "鼓楼区中山路100号"));
        communities.add(new Community("1005", "330106", "文三小区", "西湖区文三路20号"));

        Category c;
        categories.add(c = new Category("320102", "膨化零食"));
        addProduct(c, "101", "原味薯片", "乐事", 6.5);
        addProduct(c, "102", "鲜虾条", "上好佳", 4.0);
        addProduct(c, "103", "爆米花", "好丽友", 8.0, "1031", "奶油味", 8.0, "1032", "焦糖味", 9.0);
        categories.add(c = new Category("320102", "饼干糕点"));
        addProduct(c, "201", "苏打饼干", "康师傅", 5.5);
        addProduct(c, "202", "夹心饼干", "奥利奥", 3.5, "2021", "原味 97g", 3.5, "2022", "巧克力味 97g", 4.0,
                "2023", "草莓味 97g", 4.0);
        addProduct(c, "203", "蛋黄派", "好丽友", 12.0);
        categories.add(c = new Category("320102", "坚果炒货"));
        addProduct(c, "301", "每日坚果", "三只松鼠", 4.5, "3011", "小包 25g", 4.5, "3012", "礼盒 750g", 98.0);
        addProduct(c, "302", "开心果", "三只松鼠", 25.0);
        addProduct(c, "303", "焦糖瓜子", "洽洽", 9.9);
        categories.add(c = new Category("320102", "饮料"));
        addProduct(c, "401", "可乐", "可口可乐", 3.0, "4011", "330ml", 3.0, "4012", "500ml", 3.5);
        addProduct(c, "402", "矿泉水", "农夫山泉", 2.0);
        addProduct(c, "403", "酸奶", "安慕希", 6.0);

        shops.add(new Shop("320102", "小棉袄旗舰店", "玄武区珠江路88号", "shop/1-1.png", "门店", "shop/1-2.png", "货架",
                "shop/1-3.png", "仓库"));
        shops.add(new Shop("320102", "小棉袄梅园店", "玄武区长江路12号", "shop/2-1.png", "门店", "shop/2-2.png", "收银台"));

        texts[0] = "<html><body><h3>关于我们</h3><p>小棉袄为小区居民配送零食，每天早上六点到七点送货上门。</p></body></html>";
        texts[1] = "<html><body><h3>服务条款</h3><p>1. 满5元起送，15件以内运费2元，超出部分每5件加收1元。</p>"
                + "<p>2. 未支付的订单可随时取消，已支付的订单按约定时间配送。</p></body></html>";
        texts[2] = "<html><body><h3>红包说明</h3><p>新用户注册即送5元红包。</p>"
                + "<p>下单时勾选使用红包即可抵扣订单金额，取消订单后红包退回。</p></body></html>";
    }
}
