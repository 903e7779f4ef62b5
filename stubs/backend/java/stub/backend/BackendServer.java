/*
 * Stand-in for the app's backend server (which cannot be had here): a small working replacement on
 * 127.0.0.1 for every endpoint of NetInterface, computing its answers from in-memory state and the
 * JSON data files next to this class (cities.json, stores.json, cars.json, app.json). Test class
 * path only; not part of the app.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public final class BackendServer {

    private static final String WX_APP_ID = "wx00000000standin";
    private static final String WX_PARTNER_ID = "1000000000";
    private static final String ALI_APP_ID = "2000000000000000";
    private static final double STORE_RADIUS_KM = 50;

    private static String base;
    private static JSONArray cities;
    private static JSONArray stores;
    private static JSONArray brands;
    private static JSONObject app;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();        // mobile -> last SMS code
    private static final Map<String, JSONObject> users = new HashMap<>();    // mobile -> user
    private static final Map<String, String> tokens = new HashMap<>();       // token -> mobile
    private static final List<JSONObject> orders = new ArrayList<>();        // oldest first
    private static final Map<String, JSONObject> comments = new HashMap<>(); // orderno -> comment
    private static final Set<String> failing = new HashSet<>();              // paths to answer with 500 once
    private static final Map<String, CountDownLatch> held = new HashMap<>(); // path -> gate of its next request

    /** A failed request: answered as {"status":false,"code":code,"data":message}. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer() {
    }

    public static void main(String[] args) {
        System.out.println("Backend stand-in at " + start());
    }

    /** Starts the server once (for this class loader) and points the app at it; returns the base URL. */
    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        try {
            System.setProperty("java.awt.headless", "true");
            cities = data("cities.json").getJSONArray("cities");
            stores = data("stores.json").getJSONArray("stores");
            brands = data("cars.json").getJSONArray("brands");
            app = data("app.json");
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        System.setProperty("sxzjy.host", base);
        System.setProperty("sxzjy.img", base + "%s");
        return base;
    }

    /** The last SMS code issued to this mobile, or null. */
    public static synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** The number of the newest order, or null when there is none. */
    public static synchronized String lastOrderNo() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).getString("orderno");
    }

    /** Moves an order on, e.g. to "1" (in service) or "2" (completed). */
    public static synchronized void setOrderStatus(String orderNo, String status) {
        JSONObject order = findOrder(orderNo, null);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        order.put("status", status);
    }

    /** The text of the comment recorded for an order (valuteMsg), or null. */
    public static synchronized String lastComment(String orderNo) {
        JSONObject c = comments.get(orderNo);
        return c == null ? null : c.getString("valuteMsg");
    }

    /** The rating recorded for an order (valuteStatus: "-1", "1" or "0"), or null. */
    public static synchronized String lastRating(String orderNo) {
        JSONObject c = comments.get(orderNo);
        return c == null ? null : c.getString("valuteStatus");
    }

    /** The next request to this path (e.g. "/app/getAllImg") is answered with HTTP 500, as a failing server would. */
    public static synchronized void failNext(String path) {
        failing.add(path);
    }

    /** The next request to this path is answered only once the returned gate is opened (counted down), as a slow network would. */
    public static synchronized CountDownLatch holdNext(String path) {
        CountDownLatch gate = new CountDownLatch(1);
        held.put(path, gate);
        return gate;
    }

    /** True until the request that holdNext(path) waits for has arrived. */
    public static synchronized boolean holding(String path) {
        return held.containsKey(path);
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, String> p = params(ex);
            CountDownLatch gate;
            synchronized (BackendServer.class) {
                gate = held.remove(path);
            }
            if (gate != null) {
                gate.await(10, TimeUnit.SECONDS);
            }
            Object answer;
            synchronized (BackendServer.class) {
                if (failing.remove(path)) {
                    throw new IllegalStateException("failing on request");
                }
                try {
                    answer = answer(path, p);
                } catch (Fail f) {
                    answer = envelope(false, f.code, f.getMessage());
                }
            }
            if (answer == null) {
                send(ex, 404, "application/json;charset=UTF-8",
                        JSON.toJSONString(envelope(false, "500", "接口不存在")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Query parameters and urlencoded form fields together. */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/user_app/getCode": return getCode(p.get("mobile"));
            case "/user_app/login": return login(p.get("mobile"), p.get("code"));
            case "/app/getAllImg": return allImg();
            case "/price_app/getPrice":
                return priceAnswer(price(p.get("serverType"), p.get("location"), p.get("bourn"), null));
            case "/user/getQualityService": return ok(storesNear(p.get("lgn"), p.get("lat")));
            case "/order_app/bd_addOrder": return addOrder(user(p), p);
            case "/price_app/getBattery": return batteries(user(p), p.get("city"));
            case "/price_app/getPriceNorm": return ok(rules(p.get("city")));
            case "/order_app/getOrder": return ok(orderPage(user(p), p));
            case "/order_app/cancelOrderCost": return ok(cancelCost(openOrder(user(p), p.get("orderNo"))));
            case "/order_app/cancelOrder":
                openOrder(user(p), p.get("orderNo")).put("status", "-1");
                return ok("");
            case "/order_app/evaluate": return evaluate(user(p), p);
            case "/brand_app/getVehicle": return vehicle(user(p));
            case "/brand_app/addBrand": return addBrand(user(p), p);
            case "/brand_app/getBrand": return brandList();
            case "/brand_app/getFactory": return ok(carList(p.get("barand_Id"), null, null, null));
            case "/brand_app/getType": return ok(carList(null, p.get("factory"), null, null));
            case "/brand_app/getYear": return ok(carList(null, p.get("factory"), p.get("type"), null));
            case "/brand_app/getMarketName":
                return ok(carList(null, p.get("factory"), p.get("type"), p.get("year")));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private static JSONObject getCode(String mobile) {
        checkMobile(mobile);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private static JSONObject login(String mobile, String code) {
        checkMobile(mobile);
        if (empty(code)) {
            throw new Fail("500", "请输入验证码");
        }
        if (!code.equals(codes.get(mobile))) {
            throw new Fail("500", "验证码错误");
        }
        if (!users.containsKey(mobile)) {
            JSONObject user = new JSONObject(true);
            user.put("id", String.valueOf(users.size() + 1));
            user.put("mobile", mobile);
            users.put(mobile, user);
        }
        String token = hex(16);
        tokens.put(token, mobile);
        return ok(token);
    }

    private static void checkMobile(String mobile) {
        if (empty(mobile)) {
            throw new Fail("500", "请输入手机号码");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("500", "手机号码格式不正确");
        }
    }

    /** The user of the request's token; a missing or unknown token asks the app to log in. */
    private static JSONObject user(Map<String, String> p) {
        String mobile = p.get("token") == null ? null : tokens.get(p.get("token"));
        if (mobile == null) {
            throw new Fail("404", "请先登录");
        }
        return users.get(mobile);
    }

    // ---------------------------------------------------------------- images

    private static JSONObject allImg() {
        JSONObject data = new JSONObject(true);
        data.put("coopen", base + app.getString("coopen"));
        JSONArray banner = new JSONArray();
        for (int i = 0; i < app.getJSONArray("banner").size(); i++) {
            JSONObject b = app.getJSONArray("banner").getJSONObject(i);
            JSONObject item = new JSONObject(true);
            item.put("url", b.getString("url"));
            item.put("bannerUrl", base + b.getString("image"));
            banner.add(item);
        }
        data.put("banner", banner);
        return ok(data);
    }

    /** A PNG of one solid colour chosen by the path; brand logos square, the start image tall. */
    private static byte[] png(String path) throws Exception {
        int w = 750;
        int h = 300;
        if (path.startsWith("/img/brand/")) {
            w = 96;
            h = 96;
        } else if (path.contains("coopen")) {
            w = 360;
            h = 640;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- cities, prices, stores

    /** "lng,lat" as {lng, lat}, or null when missing or malformed. */
    private static double[] point(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in km between two {lng, lat} points. */
    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static double[] at(JSONObject o) {
        return new double[]{o.getDoubleValue("lng"), o.getDoubleValue("lat")};
    }

    private static JSONObject nearestCity(double[] pt) {
        JSONObject best = null;
        for (int i = 0; i < cities.size(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (best == null || km(pt, at(c)) < km(pt, at(best))) {
                best = c;
            }
        }
        return best;
    }

    /** The city of that name, with or without the trailing 市, or null. */
    private static JSONObject city(String name) {
        String n = name == null ? "" : name.trim().replaceAll("市$", "");
        for (int i = 0; i < cities.size(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (!n.isEmpty() && c.getString("cityName").replaceAll("市$", "").equals(n)) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject rules(String name) {
        if (empty(name)) {
            throw new Fail("500", "缺少城市信息");
        }
        JSONObject c = city(name);
        if (c == null) {
            throw new Fail("500", "该城市暂未开通服务");
        }
        JSONObject r = new JSONObject(true);
        for (String key : new String[]{"cityName", "electricityPrice", "unlocaking", "changeTire", "startingPrice", "increasePrice"}) {
            r.put(key, c.getString(key));
        }
        return r;
    }

    /**
     * The price of a service in the city nearest to the location (repair: the store's point may
     * come as bourn): tow = startingPrice up to 10 km plus increasePrice per started km beyond.
     */
    private static String price(String type, String location, String bourn, String marking) {
        double[] from = point(location);
        if (from == null && "6".equals(type)) {
            from = point(bourn);
        }
        if (from == null) {
            throw new Fail("500", "缺少位置信息");
        }
        JSONObject c = nearestCity(from);
        if ("1".equals(type)) {
            double[] to = point(bourn);
            if (to == null) {
                throw new Fail("500", "缺少目的地信息");
            }
            long extra = (long) Math.ceil(km(from, to) - 10);
            BigDecimal amount = new BigDecimal(c.getString("startingPrice"));
            if (extra > 0) {
                amount = amount.add(new BigDecimal(c.getString("increasePrice")).multiply(BigDecimal.valueOf(extra)));
            }
            return amount.toPlainString();
        } else if ("2".equals(type)) {
            return c.getString("electricityPrice");
        } else if ("3".equals(type)) {
            return c.getString("changeTire");
        } else if ("5".equals(type)) {
            return c.getString("unlocaking");
        } else if ("6".equals(type)) {
            return c.getString("startingPrice");
        } else if ("4".equals(type)) {
            return battery(c, marking).getString("price");
        }
        throw new Fail("500", "不支持的服务类型");
    }

    private static JSONObject priceAnswer(String price) {
        JSONObject o = envelope(true, "200", "");
        o.put("price", price);
        return o;
    }

    /** The battery of that marking in the city; without a marking the cheapest one. */
    private static JSONObject battery(JSONObject c, String marking) {
        JSONArray list = c.getJSONArray("batteries");
        if (list.isEmpty()) {
            throw new Fail("350", "该城市暂未开通换电瓶服务");
        }
        JSONObject best = null;
        for (int i = 0; i < list.size(); i++) {
            JSONObject b = list.getJSONObject(i);
            if (marking == null ? best == null || b.getBigDecimal("price").compareTo(best.getBigDecimal("price")) < 0
                    : marking.equals(b.getString("marking"))) {
                best = b;
            }
        }
        if (best == null) {
            throw new Fail("500", "该电瓶型号暂不提供");
        }
        return best;
    }

    private static JSONObject batteries(JSONObject user, String cityName) {
        if (user.get("car") == null) {
            throw new Fail("300", "请先绑定车辆");
        }
        if (empty(cityName)) {
            throw new Fail("500", "缺少城市信息");
        }
        JSONObject c = city(cityName);
        if (c == null || c.getJSONArray("batteries").isEmpty()) {
            throw new Fail("350", "该城市暂未开通换电瓶服务");
        }
        return ok(c.getJSONArray("batteries"));
    }

    /** Stores within STORE_RADIUS_KM of the point, nearest first, each with its distance in km. */
    private static JSONArray storesNear(String lng, String lat) {
        double[] pt = lng == null || lat == null ? null : point(lng + "," + lat);
        if (pt == null) {
            throw new Fail("500", "缺少位置信息");
        }
        List<JSONObject> near = new ArrayList<>();
        for (int i = 0; i < stores.size(); i++) {
            double d = km(pt, at(stores.getJSONObject(i)));
            if (d <= STORE_RADIUS_KM) {
                JSONObject s = new JSONObject(true);
                s.putAll(stores.getJSONObject(i));
                s.put("distance", String.format(Locale.ROOT, "%.3f", d));
                near.add(s);
            }
        }
        near.sort((a, b) -> Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance")));
        return new JSONArray(new ArrayList<Object>(near));
    }

    // ---------------------------------------------------------------- orders

    private static JSONObject addOrder(JSONObject user, Map<String, String> p) {
        String type = p.get("service_type");
        String start = p.get("start_addriss");
        String end = p.get("end_addriss");
        String pay = p.get("payType");
        String storage = p.get("storage");
        if (!"ali".equals(pay) && !"wx".equals(pay)) {
            throw new Fail("500", "不支持的支付方式");
        }
        if ("4".equals(type) && empty(storage)) {
            throw new Fail("500", "请选择电瓶型号");
        }
        String amount = price(type, start, end, storage);
        double[] from = point(start) != null ? point(start) : point(end);
        String cityName = nearestCity(from).getString("cityName");
        JSONArray near = storesNear(String.valueOf(from[0]), String.valueOf(from[1]));

        JSONObject o = new JSONObject(true);
        String id = String.valueOf(orders.size() + 1);
        o.put("id", id);
        o.put("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1));
        o.put("price", amount);
        o.put("payPrice", amount);
        o.put("createtime", String.valueOf(System.currentTimeMillis()));
        o.put("status", "3");
        o.put("showphotos", type);
        o.put("payType", pay);
        o.put("cityName", cityName);
        o.put("orderCity", cityName);
        o.put("userId", user.getString("id"));
        o.put("userMobile", user.getString("mobile"));
        o.put("contactMobile", user.getString("mobile"));
        o.put("userAddriss", start);
        o.put("orderaddriss", cityName + " " + (start == null ? end : start) + ("1".equals(type) ? " 至 " + end : ""));
        o.put("serviceProviderName", near.isEmpty() ? null : near.getJSONObject(0).getString("serviceProviderName"));
        o.put("isappraise", "0");
        o.put("isreceipt", "0");
        o.put("orderSource", "app");
        orders.add(o);

        String no = o.getString("orderno");
        long now = System.currentTimeMillis() / 1000;
        if ("ali".equals(pay)) {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", no);
            biz.put("total_amount", amount);
            biz.put("subject", "道路救援订单" + no);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            String unsigned = "app_id=" + ALI_APP_ID + "&biz_content=" + biz.toJSONString()
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now * 1000)) + "&version=1.0";
            // sign_type=RSA2 in Alipay's app-pay order string stands for an RSA signature over
            // SHA-256, Base64-encoded. This stub instead appends a bare SHA-256 hex digest of the
            // unsigned string and does not URL-encode the values, so the string follows Alipay's
            // layout but would not pass Alipay's own verification.
            return ok(unsigned + "&sign=" + digest("SHA-256", unsigned));
        }
        Map<String, Object> wx = new TreeMap<>();
        wx.put("appid", WX_APP_ID);
        wx.put("partnerid", WX_PARTNER_ID);
        // In WeChat Pay a prepayid is issued by WeChat's unified-order API. Here it is just "wx"
        // followed by the order number, with no call to WeChat.
        wx.put("prepayid", "wx" + no);
        wx.put("package", "Sign=WXPay");
        wx.put("noncestr", hex(16));
        wx.put("timestamp", String.valueOf(now));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Object> e : wx.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // WeChat Pay's APP signature is the uppercase MD5 of the sorted parameters followed by
        // key= and the merchant's API key. This stub keeps that layout but puts the partner id
        // where the key goes, so WeChat would not accept the result.
        wx.put("sign", digest("MD5", s + "key=" + WX_PARTNER_ID).toUpperCase(Locale.ROOT));
        return ok(new JSONObject(wx));
    }

    /** The order of that number; with a user, only one of that user's. */
    private static JSONObject findOrder(String orderNo, JSONObject user) {
        for (JSONObject o : orders) {
            if (o.getString("orderno").equals(orderNo)
                    && (user == null || user.getString("id").equals(o.getString("userId")))) {
                return o;
            }
        }
        return null;
    }

    private static boolean ended(JSONObject order) {
        return "2".equals(order.getString("status")) || "-1".equals(order.getString("status"));
    }

    /** Tab 0 holds the orders still open (unpaid, waiting, in service); tab 1 the completed and cancelled ones. */
    private static JSONArray orderPage(JSONObject user, Map<String, String> p) {
        int page;
        int size;
        int tab;
        try {
            page = Math.max(1, Integer.parseInt(p.get("start")));
            size = Integer.parseInt(p.get("size"));
            tab = Integer.parseInt(p.get("status"));
        } catch (NumberFormatException e) {
            throw new Fail("500", "参数错误");
        }
        if (size < 1 || (tab != 0 && tab != 1)) {
            throw new Fail("500", "参数错误");
        }
        JSONArray list = new JSONArray();
        int skip = (page - 1) * size;
        for (int i = orders.size() - 1; i >= 0 && list.size() < size; i--) {
            JSONObject o = orders.get(i);
            if (user.getString("id").equals(o.getString("userId")) && ended(o) == (tab == 1) && skip-- <= 0) {
                list.add(o);
            }
        }
        return list;
    }

    private static JSONObject openOrder(JSONObject user, String orderNo) {
        JSONObject o = findOrder(orderNo, user);
        if (o == null) {
            throw new Fail("500", "订单不存在");
        }
        if (ended(o)) {
            throw new Fail("500", "该订单已结束，无法取消");
        }
        return o;
    }

    /** Free before a driver is dispatched (unpaid 3, waiting 0); afterwards the city's cancelFee. */
    private static String cancelCost(JSONObject order) {
        String status = order.getString("status");
        return "3".equals(status) || "0".equals(status) ? "0" : city(order.getString("cityName")).getString("cancelFee");
    }

    private static JSONObject evaluate(JSONObject user, Map<String, String> p) {
        JSONObject o = findOrder(p.get("orderNo"), user);
        if (o == null) {
            throw new Fail("500", "订单不存在");
        }
        JSONObject c = new JSONObject(true);
        c.put("valuteMsg", p.get("valuteMsg"));
        c.put("valuteStatus", p.get("valuteStatus"));
        comments.put(o.getString("orderno"), c);
        o.put("isappraise", "1");
        o.put("appraiseStatus", p.get("valuteStatus"));
        return ok("");
    }

    // ---------------------------------------------------------------- cars

    private static JSONArray brandList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < brands.size(); i++) {
            JSONObject b = brands.getJSONObject(i);
            JSONObject o = new JSONObject(true);
            for (String key : new String[]{"id", "name", "image", "firstLetter"}) {
                o.put(key, b.getString(key));
            }
            list.add(o);
        }
        return list;
    }

    private static JSONObject child(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * One level of the catalogue as Car objects: the factories of a brand (by id), the types of a
     * factory, the years of a type, or the market names of a year.
     */
    private static JSONArray carList(String brandId, String factory, String type, String year) {
        JSONObject brand = brandId == null ? null : child(brands, "id", brandId);
        JSONObject f = null;
        for (int i = 0; factory != null && f == null && i < brands.size(); i++) {
            brand = brands.getJSONObject(i);
            f = child(brand.getJSONArray("factories"), "factory", factory);
        }
        JSONObject t = f == null || type == null ? null : child(f.getJSONArray("types"), "type", type);
        JSONObject y = t == null || year == null ? null : child(t.getJSONArray("years"), "year", year);
        JSONArray items = y != null ? y.getJSONArray("marketNames") : t != null ? t.getJSONArray("years")
                : f != null ? f.getJSONArray("types") : brand != null && factory == null ? brand.getJSONArray("factories") : null;
        if (items == null || (type != null && t == null) || (year != null && y == null)) {
            throw new Fail("500", "未找到对应车型");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject car = new JSONObject(true);
            car.put("brandId", brand.getString("id"));
            car.put("brandName", brand.getString("name"));
            car.put("factory", f != null ? factory : items.getJSONObject(i).getString("factory"));
            if (f != null) {
                car.put("type", t != null ? type : items.getJSONObject(i).getString("type"));
            }
            if (t != null) {
                car.put("year", y != null ? year : items.getJSONObject(i).getString("year"));
            }
            if (y != null) {
                car.put("marketName", items.getString(i));
            }
            list.add(car);
        }
        return list;
    }

    private static JSONObject addBrand(JSONObject user, Map<String, String> p) {
        String mark = p.get("mark");
        for (Object o : carList(null, p.get("factory"), p.get("type"), p.get("year"))) {
            JSONObject car = (JSONObject) o;
            if (car.getString("marketName").equals(mark)) {
                user.put("car", car);
                return ok("");
            }
        }
        throw new Fail("500", "未找到对应车型");
    }

    private static JSONObject vehicle(JSONObject user) {
        if (user.get("car") == null) {
            throw new Fail("300", "尚未绑定车辆");
        }
        return ok(user.getJSONObject("car"));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject envelope(boolean status, String code, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("code", code);
        o.put("data", data);
        return o;
    }

    private static JSONObject ok(Object data) {
        return envelope(true, "200", data);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject data(String name) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
