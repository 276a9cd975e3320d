// Stand-in for the app's own backend (AppConfig.SERVER_PLATFORM_HTTP_IP, the image host SERVER_PLATFORM_HTTP_IP_2 and the
// package list APP_HTTP_URL_PAYLIST): the /app, /app1, /useRpacke, /selling, /taocan paths the app calls, on loopback,
// state in memory, catalogue from stubs/server/app/data.json. Pages and images are in Pages.java.
package server.app;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.renrivia.guguche.utils.Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.*;

import javax.crypto.Cipher;

/**
 * Answers the app's HTTP calls from in-memory maps seeded from data.json, routing each request
 * under one lock on the class. start() discards all users, codes, orders and records and reseeds
 * them from the file, so nothing outlives a restart. Unlike the backend it imitates, it delivers
 * no SMS, moves no money and asks no outside service. VIN, insurance and violation answers come
 * only from data.json.
 */
public class AppServer {

    static final String DATA_FILE = "stubs/server/app/data.json";
    /** PKCS#8 private half of R.string.rsa_public (made for this project); decrypts sendsms's reqdata. */
    static final String RSA_PRIVATE = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCmDq/YteX/4QFvZN//TExEfrvjmc5wqTXyaX8Aus+BOHRdxMfHrebaFFdv41H/inI2/cv30mZnBqU2Hah+gXtDptfNBIZWQRyJdTbPM2Q5TtnvRsGRybaH89NbvcNO8nux/I/tYqiVKVdCx/o1iVMVxmsLDk8I7/B5T7PrHMoubgIaOXATYw2y+046Uno+4UxGWKc704FWVJSvY8kXUwOZjV9+h7rykmjXG6QzWqT803CNe2TGNupSwXCAp8Kfr8/4joipvAiDX9292Hg0YVP3iy83dSZaQQ8PCjIiwhpWsXeG3pq/YXq8ljZfjrwIUKnHUmC0qvpeCv5xEKDg3Yf/FoIYJCPLllLQBhgYRzZO2PL+yK9+GQ1lAcOOlgl5o3yp2ntdVKYc/IO1BzTJcOkynfOqQL+b/Mg6e0XP5c/lbw/3xRqWgNIIIwncUOVK3vgXMF/YH/hHl7ryKtp51AL3/M8Q4kH5iIdk7UB4MK/oqyj+ZV/eAOToX6aknggFJcIrpCNkwmCfKjIeg/d9iJHapiQML+m47Dy/loP/MM+lKrKnqRBS4QekxxUFqh3OwPLx0SwmpG0zskb5Opk30PqURW4toekfApGmVyNKFwBAbQgV4m1vUhFLrWk5fH3YEGMaxEZfms5QqBhESy3FouQI/tpEF8CUh0RNFyjy42uimmJjViE+gGN+ULNLjMOz9ujkewnV6giaeO+kWJlA/Vc4uXnDcMKnP7XW+DGUyuTxGeAkjfquVmA8wnw6Z4B7TTIHZfMDrF/bD6/uOZ2NBk3xVcVWATXY5BBkb85NZKX6S013U9kPXXpfFRLGNSpTb4e9f32aNwqb5JcN5mHJx4SYi/aSOSL30oDLso1kqwFQiDQ0jnW2qI+71ZSU2c8CyexGRLZjLbngqF4POAPC0g/gO0Mx9JAXuLQdwVLv5Z5q5CeBkAlN8chIZ4OxA1l4UlSbe11oyJaWn4sfcr45da2PnwvQK0uMS1/uhWKGmtss3mJu3A7P2Y+FU8WYsVUFs2RrOSQpScsELgWZY1ajYuyWoFPKnZjdTkWc2DvH8MfB0f8rtXvEIu200gVL+l961ld9jqEIfyyYX1D2mbvPCDh9KsCOfPDjO8Xl58+UDVxx0LgNkz2VbckER34tik/V7JB7RUaEFTTS+FZPrTXI08n0vMgVInfGerzbVlMiXSHe3ajSKTsD3W3d8cT/IwiKjrteSwaxXeEWmKchMSbVC/D/n7hKZ/yXZrTEnB2H1vZyaPsh7LU+Vcn/coglWsG5Tj4eFucPS/lrsetDm+bsBf1oU4SNngUzmAe8al97xmuLsnjqAOiLSSs6vnlvZhbTLTkiJZrlx0dhUN63ZvIclQ3+6vvJuIyvWZPe/4e70ZFmqGkfjDChl2XPnDNFn7i5qIRBrUMlBF/i1Xt5UEIwi+x0PMoKrvkBK3mFNONm32u3S6w1Oa1g/Od9hNvy+xGKmacOT14B1bJCvWgquVkomKZQ/Kvk7Qw476ahGvnt4b+9uw5LoROL5VJAh1sa6qPxhzCSQU91s2Q6mog4w5rwPALDsUmuebVN/3aNni==";

    static HttpServer server;
    static String base;
    static JSONObject data;
    static Map<String, JSONObject> users;
    static Map<String, String[]> sms;
    static Map<String, JSONObject> orders, shares;
    static Map<String, String> valuations;
    static List<Object> feedback, inspections, journeys;
    static int seq;
    /** Valuations counted by /app/evaluateNum: each result query once, however often its page is viewed. */
    static Set<String> evaluations;
    static final SecureRandom rnd = new SecureRandom();

    /** Starts a fresh server on a free loopback port, points guguche.api/img/paylist at it, returns its base URL. */
    public static String start() throws Exception {
        return start(0);
    }

    public static synchronized String start(int port) throws Exception {
        stop();
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), "UTF-8"));
        users = new HashMap<>();
        sms = new HashMap<>();
        orders = new HashMap<>();
        shares = new HashMap<>();
        valuations = new HashMap<>();
        feedback = new ArrayList<>();
        inspections = new ArrayList<>();
        journeys = new ArrayList<>();
        seq = 0;
        evaluations = new HashSet<>();
        for (Object o : data.getJSONArray("users")) {
            JSONObject seed = (JSONObject) o;
            credit(newUser(seed.getString("cellphone"), seed.getString("pwd"), seed.getString("realName"), seed.getIntValue("title")),
                    seed.getIntValue("blance"), "初始积分", "1");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AppServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("guguche.api", base);
        System.setProperty("guguche.img", base);
        System.setProperty("guguche.paylist", base + "/taocan/app/paylist");
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The last SMS code issued to this phone and not yet used (null if none); tests read it as the user reads the SMS. */
    public static synchronized String lastSmsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("guguche.port", 8067));
        System.out.println("[AppServer] listening on " + base + "  (run the app with -Dguguche.api=" + base
                + " -Dguguche.img=" + base + " -Dguguche.paylist=" + base + "/taocan/app/paylist)");
    }

    // ---- transport ----

    /** A reply that ends the request early (auth and input failures). */
    static class Reply extends RuntimeException {
        final JSONObject body;
        Reply(int code, String msg) { super(msg, null, false, false); body = r(code, msg); }
    }

    static void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            form(bo.toString("UTF-8"), p);
            String path = ex.getRequestURI().getPath();
            Object out;
            synchronized (AppServer.class) {
                try {
                    out = Pages.route(path, p, ex.getRequestURI().toString());
                    if (out == null) out = route(path, p);
                } catch (Reply e) {
                    out = e.body;
                }
            }
            int status = 200;
            String type = "text/html; charset=utf-8";
            byte[] body;
            if (out instanceof JSONObject) {
                type = "application/json; charset=utf-8";
                body = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8");
            } else if (out instanceof byte[]) {
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
                body = (byte[]) out;
            } else if (out instanceof String) {
                body = ((String) out).getBytes("UTF-8");
            } else {
                status = 404;
                body = "not found".getBytes("UTF-8");
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject r(int code, String msg, Object... kv) {
        JSONObject o = obj("code", code, "message", msg);
        o.putAll(obj(kv));
        return o;
    }

    static JSONObject ok(Object... kv) { return r(200, "成功", kv); }

    static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v; }

    static String str(JSONObject o, String k) { String v = o.getString(k); return v == null ? "" : v; }

    static int toInt(String v) { try { return Integer.parseInt(v.trim()); } catch (Exception e) { return 0; } }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String token() { return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE); }

    @SuppressWarnings("unchecked")
    static List<JSONObject> list(JSONObject u, String name) { return (List<JSONObject>) u.get(name); }

    static List<JSONObject> newest(List<JSONObject> l) { List<JSONObject> c = new ArrayList<>(l); Collections.reverse(c); return c; }

    static JSONObject find(List<JSONObject> l, String id) {
        for (JSONObject o : l) if (o.getString("id").equals(id.trim())) return o;
        throw new Reply(400, "记录不存在");
    }

    static JSONObject remove(List<JSONObject> l, String id) { l.remove(find(l, id)); return r(200, "删除成功"); }

    static JSONObject paged(List<JSONObject> rows, String pageNo, String key) {
        if (pageNo.isEmpty()) return ok("Totalpage", 1, key, rows);
        int n = Math.max(1, toInt(pageNo)), from = Math.min(rows.size(), (n - 1) * 10);
        return ok("Totalpage", Math.max(1, (rows.size() + 9) / 10), key, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + 10))));
    }

    // ---- users, keys, signatures ----

    static JSONObject newUser(String phone, String pwd, String name, int title) {
        JSONObject u = obj("id", ++seq, "cellphone", phone, "pwd", pwd, "realName", name, "title", title, "type", 1,
                "address", "", "birthday", "", "provinceid", 0, "provincename", "", "cityid", 0, "cityname", "",
                "createtime", now(), "modifytime", now(), "source", 3, "status", 1, "unicode", token().substring(0, 8),
                "key", token(), "points", 0);
        for (String l : new String[]{"logs", "messages", "reports", "insurances", "violations", "packets", "ledger", "leads"})
            u.put(l, new ArrayList<JSONObject>());
        u.put("rels", new HashMap<String, String>());
        users.put(phone, u);
        message(u, data.getString("welcomeMessage"));
        for (Object o : data.getJSONArray("welcomePackets")) packet(u, (JSONObject) o);
        return u;
    }

    static JSONObject profile(JSONObject u) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"address", "birthday", "cellphone", "cityid", "cityname", "createtime", "id", "modifytime",
                "provinceid", "provincename", "pwd", "realName", "source", "status", "title", "type", "unicode"}) o.put(k, u.get(k));
        o.put("blance", "" + u.getIntValue("points"));
        o.put("growValue", grow(u));
        return o;
    }

    /** AUTH triple: cellphone, pwd = Encrypt.signParams(stored password, current key), customcode = current key. */
    static JSONObject auth(Map<String, String> p) {
        JSONObject u = users.get(s(p, "cellphone").trim());
        if (u == null) throw new Reply(401, "用户不存在");
        if (!u.getString("key").equals(s(p, "customcode"))) throw new Reply(503, "您的账号在其他设备登录，请重新登录");
        if (!Encrypt.signParams(u.getString("pwd"), u.getString("key")).equals(s(p, "pwd"))) throw new Reply(401, "密码错误");
        return u;
    }

    static void checkSms(String phone, String code) {
        String[] c = sms.get(phone);
        if (c == null || !c[0].equals(code.trim()) || Long.parseLong(c[1]) < System.currentTimeMillis())
            throw new Reply(400, "验证码错误或已过期");
        sms.remove(phone);
    }

    static String phone(String v) {
        if (!v.trim().matches("1\\d{10}")) throw new Reply(400, "手机号格式不正确");
        return v.trim();
    }

    static String rsaDecrypt(String b64) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE))));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), "UTF-8");
    }

    // ---- per-user records ----

    static void message(JSONObject u, String content) {
        list(u, "messages").add(obj("id", ++seq, "content", content, "createtime", now(), "endtime", "", "msgStatus", 1,
                "msgType", 1, "msgReadstatus", 1, "memberId", u.getIntValue("id")));
    }

    static void packet(JSONObject u, JSONObject template) {
        list(u, "packets").add(obj("id", "" + ++seq, "content", template.getString("content"), "money", template.getString("money"),
                "quota", template.getString("quota"), "expirationTime", LocalDate.now().plusDays(template.getIntValue("days")).toString(),
                "memberId", "" + u.getIntValue("id"), "shareId", "", "time", now(), "used", false));
    }

    static int packetStatus(JSONObject k) {
        if (k.getBooleanValue("used")) return 2;
        return LocalDate.parse(k.getString("expirationTime")).isBefore(LocalDate.now()) ? 3 : 1;
    }

    /** Changes the points balance and writes the ledger row (blances = before, blance = after). */
    static void credit(JSONObject u, int delta, String comment, String source) {
        int before = u.getIntValue("points");
        u.put("points", before + delta);
        list(u, "ledger").add(obj("id", "" + ++seq, "uid", "" + u.getIntValue("id"), "blances", "" + before,
                "blance", "" + (before + delta), "credits", (delta > 0 ? "+" : "") + delta, "comment", comment,
                "createtime", now(), "source", source));
    }

    static String grow(JSONObject u) {
        int g = 0;
        for (JSONObject l : list(u, "ledger")) g += Math.max(0, toInt(l.getString("credits").replace("+", "")));
        return "" + g;
    }

    /** The relationshipId tying a user's report, insurance, violation and valuation records for one car. */
    @SuppressWarnings("unchecked")
    static String rel(JSONObject u, String vin, String given) {
        Map<String, String> rels = (Map<String, String>) u.get("rels");
        if (!given.isEmpty()) { if (!vin.isEmpty()) rels.put(vin, given); return given; }
        if (vin.isEmpty()) return "R" + ++seq;
        if (!rels.containsKey(vin)) rels.put(vin, "R" + ++seq);
        return rels.get(vin);
    }

    static JSONObject linked(List<JSONObject> l, String rel) {
        for (JSONObject o : l) if (o.getString("relationshipId").equals(rel)) return o;
        return null;
    }

    static String linkedValue(JSONObject u, String name, String rel, String key) {
        JSONObject o = linked(list(u, name), rel);
        return o == null ? "-1" : o.getString(key);
    }

    /** Fills the computed fields: status, and the "-1" (none) sentinels from the linked records. */
    static JSONObject view(JSONObject u, JSONObject o) {
        String rel = o.getString("relationshipId");
        o.put("purchasingPrice", valuations.containsKey(rel) ? valuations.get(rel) : "-1");
        if (o.containsKey("vhicledesc")) { // report
            // Readiness is simulated by a timer. A report reads as generating ("0") until
            // data.json's reportReadySeconds have passed since purchase, then as finished ("2"),
            // and no report content is ever built.
            o.put("status", System.currentTimeMillis() - o.getLongValue("made") < data.getIntValue("reportReadySeconds") * 1000L ? "0" : "2");
            o.put("compenstates", linkedValue(u, "insurances", rel, "compenstates"));
            o.put("illegalrecords", linkedValue(u, "violations", rel, "illegalrecords"));
            return o;
        }
        o.put("vinreportId", linkedValue(u, "reports", rel, "id"));
        if (o.containsKey("policyNo")) { // insurance
            o.put("dueDay", "" + Math.max(0, 365 - ChronoUnit.DAYS.between(LocalDate.parse(o.getString("createtime").substring(0, 10)), LocalDate.now())));
            o.put("illegalrecords", linkedValue(u, "violations", rel, "illegalrecords"));
        } else { // violation
            o.put("compenstates", linkedValue(u, "insurances", rel, "compenstates"));
        }
        return o;
    }

    static List<JSONObject> views(JSONObject u, String name) {
        List<JSONObject> l = newest(list(u, name));
        for (JSONObject o : l) view(u, o);
        return l;
    }

    // ---- catalogue ----

    static JSONObject byId(String array, String key, Object id) {
        for (Object o : data.getJSONArray(array)) if (((JSONObject) o).getString(key).equals(String.valueOf(id).trim())) return (JSONObject) o;
        return null;
    }

    static JSONObject vehicle(String key) {
        JSONObject v = byId("vehicles", "vehiclekey", key);
        if (v == null) throw new Reply(400, "车型不存在");
        return v;
    }

    static JSONObject family(JSONObject v) { return byId("families", "id", v.get("familyid")); }

    static JSONObject brand(JSONObject v) { return byId("brands", "id", family(v).get("brandid")); }

    static String vehicleName(JSONObject v) { return brand(v).getString("brandname") + family(v).getString("family") + " " + v.getString("salesdesc"); }

    static String cityName(String id) {
        for (Object o : data.getJSONArray("provinces"))
            for (Object c : ((JSONObject) o).getJSONArray("cities"))
                if (((JSONObject) c).getString("id").equals(id)) return ((JSONObject) c).getString("name");
        return "";
    }

    /** VIN: 17 characters without I, O, Q; the first 8 (maker and model) are looked up in data.json's vins. */
    static JSONObject vin(String vin) {
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) throw new Reply(400, "VIN码格式不正确");
        JSONObject m = data.getJSONObject("vins").getJSONObject(vin.substring(0, 8));
        if (m == null) throw new Reply(400, "暂不支持该VIN码对应的车型");
        return m;
    }

    /** Price rule: new price x 0.88 per year of age, less 1.5% per 10,000 km, at least 10%; purchase = 90% of retail. */
    static double[] price(String vehiclekey, String regdate, String miles) {
        JSONObject v = vehicle(vehiclekey);
        YearMonth reg;
        try { reg = YearMonth.parse(regdate.trim().length() > 7 ? regdate.trim().substring(0, 7) : regdate.trim()); } catch (Exception e) { throw new Reply(400, "上牌时间格式不正确"); }
        double years = Math.max(0, ChronoUnit.MONTHS.between(reg, YearMonth.now())) / 12.0;
        double retail = Double.parseDouble(v.getString("price")) * Math.max(0.1, Math.pow(0.88, years) - 0.015 * toInt(miles));
        return new double[]{Math.round(retail * 0.9 * 100) / 100.0, Math.round(retail * 100) / 100.0};
    }

    /**
     * Next annual-inspection deadline: step from the registration date by the type's cycle (by age) to the month-end
     * deadlines; one whose three-month window began by the last inspection was met by it, the next one is due.
     */
    static JSONObject yearly(Map<String, String> p) {
        JSONObject type = data.getJSONObject("inspectionTypes").getJSONObject(s(p, "type"));
        if (type == null) return r(400, "请选择车辆类型");
        LocalDate reg, last;
        try { reg = LocalDate.parse(s(p, "regDate")); last = LocalDate.parse(s(p, "lastDate")); } catch (Exception e) { return r(400, "日期格式不正确"); }
        if (last.isBefore(reg)) return r(400, "上次检验日期不能早于注册日期");
        LocalDate d = reg;
        while (!d.withDayOfMonth(d.lengthOfMonth()).minusMonths(3).isAfter(last)) {
            long age = ChronoUnit.YEARS.between(reg, d);
            for (Object c : type.getJSONArray("cycles")) {
                JSONArray a = (JSONArray) c;
                if (age < a.getIntValue(0)) { d = d.plusMonths(a.getIntValue(1)); break; }
            }
        }
        String due = d.withDayOfMonth(d.lengthOfMonth()).toString();
        if (!d.isAfter(reg.plusYears(type.getIntValue("exempt"))))
            return r(201, "您的爱车属于6年内免检车辆，请于" + due + "前申领检验标志");
        return ok("singleResult", due);
    }

    // ---- orders and reports ----

    static JSONObject product(String id) {
        JSONObject k = byId("packages", "productid", id);
        if (k == null) throw new Reply(400, "套餐不存在");
        return k;
    }

    static JSONObject order(JSONObject u, JSONObject pkg, Map<String, String> p) {
        if (!s(p, "vin").isEmpty()) vin(s(p, "vin"));
        JSONObject o = obj("id", "GG" + System.currentTimeMillis() + ++seq, "user", u, "credit", pkg.getIntValue("credit"),
                "vin", s(p, "vin"), "relationshipId", s(p, "relationshipId"), "paid", false);
        orders.put(o.getString("id"), o);
        return o;
    }

    static JSONObject buyReport(JSONObject u, String vinCode, String relationshipId, String licenseno, String orderid) {
        JSONObject v = vehicle(vin(vinCode).getString("vehiclekey"));
        int price = data.getIntValue("reportPrice");
        if (u.getIntValue("points") < price) return r(400, "积分不足，请先充值");
        credit(u, -price, "购买车辆报告 " + vinCode, "2");
        int id = ++seq;
        list(u, "reports").add(obj("id", id, "vin", vinCode, "vehiclekey", v.getString("vehiclekey"), "vhicledesc", vehicleName(v),
                "brandid", family(v).getString("brandid"), "familyid", v.getString("familyid"), "saleyear", v.getString("saleyear"),
                "salemonth", "1", "stopyear", v.getString("stopyear"), "licenseno", licenseno, "createtime", now(),
                "made", System.currentTimeMillis(), "comment", "", "readstatus", 1, "relationshipId", rel(u, vinCode, relationshipId),
                "data", "", "url", base + "/h5/h5getReport?id=" + id, "memberid", "" + u.getIntValue("id"), "orderid", orderid,
                "share", "", "isGoback", 0, "reportSource", 1, "source1", 3));
        message(u, "您购买的车辆报告（" + vinCode + "）正在生成");
        return r(200, "购买成功");
    }

    // ---- endpoints ----

    static Object route(String path, Map<String, String> p) throws Exception {
        JSONObject u;
        switch (path) {
            case "/app/sendsms": {
                String phone;
                try { phone = JSON.parseObject(rsaDecrypt(s(p, "reqdata"))).getString("cellphone"); } catch (Exception e) { return r(400, "请求数据无效"); }
                phone = phone(phone == null ? "" : phone);
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(phone, new String[]{code, "" + (System.currentTimeMillis() + 300000)});
                // The code goes only to standard output and to lastSmsCode, whereas the imitated
                // backend texts it to the phone. It stays valid for 300000 ms (five minutes), and
                // a new request for the same phone replaces it.
                System.out.println("[AppServer] SMS code for " + phone + ": " + code);
                return r(200, "验证码已发送");
            }
            case "/app/registerandroid": {
                String phone = phone(s(p, "cellphone"));
                if (users.containsKey(phone)) return r(400, "该手机号已注册");
                if (s(p, "pwd").isEmpty()) return r(400, "密码不能为空");
                newUser(phone, s(p, "pwd"), s(p, "realName"), toInt(s(p, "title")));
                return r(200, "注册成功");
            }
            case "/app/getCustomcode":
                u = users.get(s(p, "cellphone").trim());
                if (u == null) return r(504, "该手机号未注册");
                u.put("key", token());
                return ok("singleResult", u.getString("key"));
            case "/app/land":
                return r(200, "登录成功", "singleResult", profile(auth(p)));
            case "/app/quicklyLoginAndroid": {
                String phone = phone(s(p, "cellphone"));
                checkSms(phone, s(p, "reg"));
                u = users.get(phone);
                return r(200, "登录成功", "singleResult", profile(u != null ? u : newUser(phone, "", "", 0)));
            }
            case "/app/forgetpwd": {
                u = users.get(s(p, "cellphone").trim());
                if (u == null) return r(400, "该手机号未注册");
                if (s(p, "pwd").isEmpty()) return r(400, "密码不能为空");
                checkSms(u.getString("cellphone"), s(p, "reg"));
                u.put("pwd", s(p, "pwd"));
                return r(200, "密码已重置");
            }
            case "/app/phonevalidate":
                checkSms(s(p, "cellphone").trim(), s(p, "reg"));
                return r(200, "验证成功");
            case "/app/xhonevalidate": {
                u = auth(p);
                String phone = phone(s(p, "newcellphone"));
                if (users.containsKey(phone)) return r(400, "该号码已被注册");
                checkSms(phone, s(p, "reg"));
                users.remove(u.getString("cellphone"));
                u.put("cellphone", phone);
                users.put(phone, u);
                return r(200, "手机号已更换");
            }
            case "/app/savepwd":
                u = auth(p);
                if (s(p, "pwd1").isEmpty() || !s(p, "pwd1").equals(s(p, "pwd2"))) return r(400, "两次输入的新密码不一致");
                u.put("pwd", s(p, "pwd1"));
                u.put("modifytime", now());
                return r(200, "密码修改成功");
            case "/app/saveinformations":
                u = auth(p);
                u.put("realName", s(p, "realName"));
                u.put("provincename", s(p, "provicne"));
                u.put("provinceid", toInt(s(p, "provinceid")));
                u.put("cityname", s(p, "city"));
                u.put("cityid", toInt(s(p, "cityid")));
                u.put("address", s(p, "address"));
                u.put("birthday", s(p, "birthday"));
                u.put("title", toInt(s(p, "title")));
                u.put("modifytime", now());
                return r(200, "保存成功");
            case "/app/sychronizingEvaluationHistories":
                u = auth(p);
                for (Object o : JSON.parseArray(s(p, "data").isEmpty() ? "[]" : s(p, "data"))) {
                    JSONObject e = (JSONObject) o;
                    list(u, "logs").add(obj("id", ++seq, "create_time", str(e, "create_time"), "vehiclename", str(e, "selectedName"),
                            "reg_date", str(e, "reg_date"), "reg_cityname", str(e, "provinceName"), "evalu_result1", str(e, "evalu_result1"),
                            "evalu_result2", str(e, "evalu_result2"), "miles", e.getIntValue("miles"), "top", e.getIntValue("top"),
                            "url", str(e, "request_url"), "vehiclekey", str(e, "vehiclekey"), "reg_zone", str(e, "reg_zone")));
                }
                return r(200, "同步成功");
            case "/app/pingjiakeji":
                journeys.add(obj("memberid", s(p, "memberid"), "unicphone", s(p, "unicphone"), "data", s(p, "data")));
                return r(200, "上传成功");
            case "/app/zoneapi": {
                JSONArray out = new JSONArray();
                for (Object o : data.getJSONArray("provinces")) {
                    JSONObject pr = (JSONObject) o;
                    if (s(p, "zoneId").equals("0")) out.add(obj("name", pr.getString("name"), "id", pr.getString("id")));
                    else if (pr.getString("id").equals(s(p, "zoneId")))
                        for (Object c : pr.getJSONArray("cities")) out.add(obj("name", ((JSONObject) c).getString("name"), "id", ((JSONObject) c).getString("id")));
                }
                return out.isEmpty() ? r(400, "地区不存在") : ok("result", out);
            }
            case "/app/getLimitedRegion": {
                JSONArray out = new JSONArray();
                JSONObject limits = data.getJSONObject("limits");
                for (Object o : data.getJSONArray("provinces")) {
                    JSONObject pr = (JSONObject) o;
                    boolean any = false;
                    for (Object c : pr.getJSONArray("cities")) {
                        JSONObject ci = (JSONObject) c;
                        if (!limits.containsKey(ci.getString("id"))) continue;
                        any = true;
                        if (pr.getString("id").equals(s(p, "id")))
                            out.add(obj("cityName", ci.getString("name"), "cityId", ci.getString("id"), "name", ci.getString("name"), "id", ci.getString("id")));
                    }
                    if (any && !p.containsKey("id")) out.add(obj("name", pr.getString("name"), "id", pr.getString("id")));
                }
                return out.isEmpty() ? r(400, "该地区暂无限迁信息") : ok("result", out);
            }
            case "/app/fetchLimitedInformation": {
                JSONObject l = data.getJSONObject("limits").getJSONObject(s(p, "cityId"));
                return l == null ? r(400, "该城市暂无限迁信息") : ok("data", l);
            }
            case "/app/yearlyInspection":
                return yearly(p);
            case "/app/feedback":
                if (s(p, "suggestion").trim().isEmpty()) return r(400, "请填写反馈内容");
                feedback.add(obj("suggestion", s(p, "suggestion"), "email", s(p, "email"), "mobilephone", s(p, "mobilephone"), "createtime", now()));
                return r(200, "感谢您的反馈");
            case "/app/addInspectInformation":
                if (s(p, "contacts").trim().isEmpty()) return r(400, "请填写联系人");
                inspections.add(obj("contacts", s(p, "contacts"), "phone", phone(s(p, "phone")), "provincename", s(p, "provincename"),
                        "cityname", s(p, "cityname"), "vehiclekey", s(p, "vehiclekey"), "createtime", now()));
                return r(200, "提交成功");
            case "/app/getlatestversion":
                return ok("singleResult", obj("versioncode", Integer.getInteger("guguche.latestVersion", data.getIntValue("latestVersion")),
                        "url", base + "/static/guguche.apk"));
            case "/app/articleList": {
                JSONArray out = new JSONArray();
                for (Object o : data.getJSONArray("articles")) {
                    JSONObject a = (JSONObject) o;
                    out.add(obj("id", a.getString("id"), "title", a.getString("title"), "creatTime", a.getString("creatTime"),
                            "pic", a.getString("pic"), "url", base + "/article/" + a.getString("id")));
                }
                return ok("singleResult", out);
            }
            case "/app/chooseBannerPic": {
                JSONArray out = new JSONArray();
                for (Object o : data.getJSONArray("banners")) {
                    JSONObject b = (JSONObject) o;
                    out.add(obj("pic_url", base + b.getString("pic"), "url", b.getIntValue("type") == 1 ? base + b.getString("url") : b.getString("url"), "type", b.getIntValue("type")));
                }
                return ok("data", out);
            }
            case "/app/evaluateNum":
                return ok("singleResult", "" + (data.getIntValue("evaluateBase") + evaluations.size()));
            case "/app/evaluationVehcilePrice": {
                double[] pr = price(s(p, "vehiclekey"), s(p, "regdate"), s(p, "miles"));
                return ok("data", obj("normalPurchasePrice", "" + pr[0], "normalRetialPrice", "" + pr[1]));
            }
            case "/app/brands": {
                JSONArray out = new JSONArray();
                for (Object o : data.getJSONArray("brands")) out.add(obj("brandname", ((JSONObject) o).getString("brandname"), "id", ((JSONObject) o).getString("id")));
                return ok("result", out);
            }
            case "/app/chooseHotBrandPic": {
                JSONArray out = new JSONArray();
                for (Object o : data.getJSONArray("brands")) {
                    JSONObject b = (JSONObject) o;
                    if (b.getIntValue("hot") > 0) out.add(obj("brand_id", b.getIntValue("id"), "pic_url", base + "/static/images/brand/" + b.getString("id") + ".png",
                            "brandname", b.getString("brandname"), "orderid", b.getIntValue("hot")));
                }
                out.sort(Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("orderid")));
                return ok("data", out);
            }
            case "/app/familylist": {
                JSONObject out = new JSONObject(true);
                for (Object o : data.getJSONArray("families")) {
                    JSONObject f = (JSONObject) o;
                    if (!f.getString("brandid").equals(s(p, "id"))) continue;
                    if (!out.containsKey(f.getString("factoryname"))) out.put(f.getString("factoryname"), new JSONArray());
                    out.getJSONArray(f.getString("factoryname")).add(obj("family", f.getString("family"), "factoryname", f.getString("factoryname"), "id", f.getString("id")));
                }
                return ok("singleResult", out);
            }
            case "/app/vehicleGTOutPut":
            case "/app/vehiclelist": {
                String fid = path.endsWith("list") ? s(p, "id") : s(p, "familyid");
                Set<String> gear = new LinkedHashSet<>(), output = new TreeSet<>();
                TreeMap<String, JSONArray> years = new TreeMap<>(Collections.reverseOrder());
                for (Object o : data.getJSONArray("vehicles")) {
                    JSONObject v = (JSONObject) o;
                    if (!v.getString("familyid").equals(fid)) continue;
                    gear.add(v.getString("geartype"));
                    output.add(v.getString("output"));
                    years.computeIfAbsent(v.getString("makeyear"), k -> new JSONArray()).add(obj("salesdesc", v.getString("salesdesc"),
                            "price", v.getString("price"), "makeyear", v.getIntValue("makeyear"), "vehiclekey", v.getString("vehiclekey"),
                            "saleyear", v.getIntValue("saleyear"), "stopyear", v.getString("stopyear"), "geartype", v.getString("geartype"), "output", v.getString("output")));
                }
                if (years.isEmpty()) return r(400, "该车系暂无车型");
                JSONObject byYear = new JSONObject(true);
                byYear.putAll(years);
                return path.endsWith("list") ? ok("singleResult", byYear) : ok("data", obj("geartype", gear, "output", output));
            }
            case "/app/showInsruanceCompanies":
                return ok("result", data.getJSONArray("companies"));
            case "/taocan/app/paylist": {
                JSONArray out = new JSONArray();
                for (Object o : data.getJSONArray("packages")) if (((JSONObject) o).getString("dealerid").equals(s(p, "dealerid"))) out.add(o);
                return ok("data", out);
            }
        }
        if (!path.startsWith("/app/") && !path.startsWith("/app1/") && !path.equals("/useRpacke") && !path.startsWith("/selling/getSellingLeadsList"))
            return null;
        u = auth(p);
        switch (path) {
            case "/app/blancerereports":
                return ok("singleResult", obj("blance", "" + u.getIntValue("points"), "reports", "" + u.getIntValue("points") / data.getIntValue("reportPrice")));
            case "/app/getGrowValue":
                return ok("data", grow(u));
            case "/app/accountlist":
                return paged(newest(list(u, "ledger")), s(p, "currPageNo"), "result");
            case "/selling/getSellingLeadsList":
                return paged(newest(list(u, "leads")), s(p, "pageNo"), "singleResult");
            case "/app1/searchEvaluLog": {
                List<JSONObject> l = newest(list(u, "logs"));
                l.sort(Comparator.comparingInt(o -> -o.getIntValue("top")));
                return ok("data", l);
            }
            case "/app/updateEvaluLog":
                find(list(u, "logs"), s(p, "id")).put("top", toInt(s(p, "top")));
                return r(200, "操作成功");
            case "/app/deleteEvaluLog":
                return remove(list(u, "logs"), s(p, "id"));
            case "/app/showPushMessageList":
                return ok("result", newest(list(u, "messages")));
            case "/app/showPushMessage": {
                JSONObject m = find(list(u, "messages"), s(p, "id"));
                m.put("msgReadstatus", 0);
                return ok("data", m);
            }
            case "/app/deletePushMessage":
                return remove(list(u, "messages"), s(p, "id"));
            case "/app/countNewPrivateMessage": {
                int n = 0;
                for (JSONObject m : list(u, "messages")) if (m.getIntValue("msgReadstatus") != 0) n++;
                return ok("data", n);
            }
            case "/app/reportList": {
                List<JSONObject> l = views(u, "reports");
                if (!s(p, "familyid").isEmpty()) l.removeIf(o -> !o.getString("familyid").equals(s(p, "familyid")));
                return paged(l, s(p, "currPageNo"), "result");
            }
            case "/app/countReports": {
                int finishing = 0, finished = 0;
                for (JSONObject o : views(u, "reports")) if (o.getString("status").equals("0")) finishing++; else finished++;
                return ok("singleResult", obj("finishingCount", "" + finishing, "finishedCount", "" + finished));
            }
            case "/app/getBrandFamilyFromVinroport": {
                Map<String, JSONObject> brands = new LinkedHashMap<>();
                for (JSONObject o : list(u, "reports")) {
                    JSONObject v = vehicle(o.getString("vehiclekey")), b = brand(v), f = family(v);
                    JSONObject e = brands.computeIfAbsent(b.getString("id"), k -> obj("brandname", b.getString("brandname"), "brandId", b.getString("id"), "family", new JSONArray()));
                    JSONObject fam = obj("id", f.getString("id"), "family", f.getString("family"));
                    if (!e.getJSONArray("family").contains(fam)) e.getJSONArray("family").add(fam);
                }
                return ok("result", new ArrayList<>(brands.values()));
            }
            case "/app/updatecommentOrReadStatus":
            case "/app/updatecommentForInsurance":
            case "/app/updatecommentForEndorancement":
                find(list(u, path.endsWith("ReadStatus") ? "reports" : path.endsWith("Insurance") ? "insurances" : "violations"), s(p, "id")).put("comment", s(p, "comment"));
                return r(200, "备注已保存");
            case "/app/getShareURL": {
                JSONObject rep = find(list(u, "reports"), s(p, "vinreportid"));
                if (rep.getString("share").isEmpty()) rep.put("share", token());
                return ok("singleResult", "/h5/h5showdetail?id=" + rep.getString("id") + "&share=" + rep.getString("share"));
            }
            case "/app/validatevin": {
                String vinCode = s(p, "inVIN").trim().toUpperCase();
                JSONObject m, v, bought = null;
                try { m = vin(vinCode); } catch (Reply e) { e.body.put("reportcode", ""); throw e; } // the app needs reportcode in every reply
                v = vehicle(m.getString("vehiclekey"));
                for (JSONObject o : list(u, "reports")) if (o.getString("vin").equals(vinCode)) bought = o;
                int code = u.getIntValue("points") >= data.getIntValue("reportPrice") ? 201 : 202;
                return r(code, code == 201 ? "积分足够查询" : "积分不足，请购买套餐", "reportcode", bought != null ? "505" : "0", "singleResult",
                        obj("blance", "" + u.getIntValue("points"), "brandname", brand(v).getString("brandname"), "extradata", m.getIntValue("extradata"),
                                "factoryname", family(v).getString("factoryname"), "gearnumber", v.getString("gearnumber"), "geartype", v.getString("geartype"),
                                "modelid", v.getString("vehiclekey"), "output", v.getString("output"), "vin", vinCode, "id", bought != null ? bought.getString("id") : ""));
            }
            case "/app/buyvinreport":
                return buyReport(u, s(p, "vin").trim().toUpperCase(), s(p, "relationshipId"), s(p, "licensenumber"), "");
            case "/app/alipayVOsave":
                return ok("singleResult", order(u, product(s(p, "productid")), p).getString("id"));
            case "/app/buyIntegral": {
                JSONObject o = order(u, product(s(p, "productid")), p);
                // The pay parameters are made up here: a fixed appid and partnerid, the order id
                // as prepayid, and a sign from Encrypt.signParams over the order id and the user's
                // key. No payment provider is called, and nothing in this class ever marks an
                // order paid or credits its points.
                return ok("singleResult", obj("appid", "wx-guguche-test", "partnerid", "guguche", "prepayid", o.getString("id"), "pack", "Sign=WXPay",
                        "noncestr", token(), "timestamp", "" + System.currentTimeMillis() / 1000, "sign", Encrypt.signParams(o.getString("id"), u.getString("key"))));
            }
            case "/app/rpackeList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject k : newest(list(u, "packets"))) {
                    k.put("status", packetStatus(k));
                    if (k.getString("status").equals(s(p, "status"))) l.add(k);
                }
                return ok("singleResult", l);
            }
            case "/useRpacke": {
                if (s(p, "id").isEmpty()) return r(200, "成功");
                JSONObject k = find(list(u, "packets"), s(p, "id"));
                if (packetStatus(k) != 1) return r(400, "红包不可用");
                k.put("used", true);
                return r(200, "红包已使用");
            }
            case "/app/rpackeShare": {
                String id = token();
                shares.put(id, obj("from", u, "claimed", new HashSet<String>()));
                return ok("singleResult", id);
            }
            case "/app/postInsurance": {
                if (byId("companies", "companyId", s(p, "companyId")) == null) return r(400, "请选择保险公司");
                String vinCode = s(p, "vin").trim().toUpperCase(), rl = rel(u, vinCode, s(p, "relationshipId"));
                JSONObject policy = byId("policies", "policyNo", s(p, "policyNo")); // its claims on record; none for a policy not held
                int claims = policy != null && policy.getString("companyId").equals(s(p, "companyId")) ? policy.getIntValue("claims") : 0;
                JSONObject o = obj("id", "" + ++seq, "companyId", s(p, "companyId"), "policyNo", s(p, "policyNo"), "identifyNo", s(p, "identifyNo"),
                        "vin", vinCode, "insuranceType", s(p, "insuranceType"), "relationshipId", rl, "createtime", now(), "comment", "",
                        "compenstates", "" + claims, "orderId", "", "data", "", "status", "2", "memberid", "" + u.getIntValue("id"),
                        "readstatus", 1, "isGoback", 0, "reportSource", 1, "source1", 3);
                list(u, "insurances").add(o);
                return r(200, "查询成功", "url", base + "/h5insure/getNews?relationshipId=" + rl + "&id=" + o.getString("id"));
            }
            case "/app/showInsuranceList":
                return paged(views(u, "insurances"), s(p, "currPageNo"), "result");
            case "/app/deleteInsruance":
                return remove(list(u, "insurances"), s(p, "id"));
            case "/app/postEndorsements": {
                String vinCode = s(p, "vinCode").trim().toUpperCase(), plate = s(p, "licensePlate").trim(), rl = rel(u, vinCode, s(p, "relationshipId"));
                JSONObject car = byId("plates", "plate", plate); // its violations on record; none for a plate and VIN not held
                // Violations are only those data.json lists for this plate, and only when its VIN
                // matches. Nothing outside the file is consulted.
                JSONArray found = car != null && car.getString("vin").equals(vinCode) ? car.getJSONArray("violations") : new JSONArray();
                int fine = 0, score = 0;
                String time = "";
                for (Object c : found) {
                    JSONObject v = (JSONObject) c;
                    fine += v.getIntValue("fine");
                    score += v.getIntValue("score");
                    if (v.getString("time").compareTo(time) > 0) time = v.getString("time");
                }
                list(u, "violations").add(obj("id", "" + ++seq, "vin", vinCode, "enginno", s(p, "engineNumber"), "licenseno", plate,
                        "city", cityName(s(p, "cityid")), "licensetype", "02", "illegalrecords", "" + found.size(), "fine", "" + fine, "score", "" + score,
                        "time", time, "relationshipId", rl, "createtime", now(), "comment", "",
                        "data", "", "status", "2", "memberid", "" + u.getIntValue("id"), "readstatus", 1, "isGoback", 0, "reportSource", 1, "source1", 3));
                return r(200, "查询成功", "url", base + "/h5endorse/getNews?relationshipId=" + rl);
            }
            case "/app/showEndoresmentsList":
                return paged(views(u, "violations"), s(p, "currPageNo"), "result");
            case "/app/deleteEndorancement":
                return remove(list(u, "violations"), s(p, "id"));
        }
        return null;
    }
}
