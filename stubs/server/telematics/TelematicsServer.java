// Stand-in for the telematics server at https://api.telematics.example that the journey SDK
// (com.evvirix.journey) uploads journeys to and asks for driving scores. Written from the SDK's
// requests and response parsers: it checks their HMAC-SHA1 signatures, keeps uploaded journeys in
// memory and answers every query from them. Start it in-process with new TelematicsServer(secret)
// .start(0), or run main (-Djourney.port, default 8090; -Djourney.secret, default the app's key), then
// point the SDK at it with -Djourney.host=http://127.0.0.1:<port>.
package server.telematics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TelematicsServer {

    static final double SPEED_LIMIT = 120 / 3.6;      // m/s
    static final double SERIOUS_ACCEL = 4.0;          // m/s², a harsh event at or above is serious

    private final String secretKey;
    private HttpServer http;
    /** Journeys per userId, in upload order. */
    private final Map<String, List<Trip>> trips = new HashMap<>();
    private final List<JSONObject> uploads = new ArrayList<>();

    public TelematicsServer(String secretKey) {
        this.secretKey = secretKey;
    }

    /** Listens on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The upload bodies accepted and stored, oldest first. */
    public synchronized List<JSONObject> uploads() {
        return new ArrayList<>(uploads);
    }

    public static void main(String[] args) throws IOException {
        TelematicsServer server = new TelematicsServer(System.getProperty("journey.secret", "YOUR_JOURNEY_SECRET_KEY"));
        int port = server.start(Integer.getInteger("journey.port", 8090));
        System.out.println("telematics stand-in on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            answer = answer(exchange.getRequestURI().getPath(), body.toString("UTF-8"));
        } catch (Exception e) {
            answer = status(100);
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    synchronized JSONObject answer(String path, String body) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(body);
        } catch (JSONException e) {
            return status(21);
        }
        if (path.equals("/telemetry/processSdkJny")) return upload(req);
        if (!path.startsWith("/driving/")) return null;
        if (!sign(queryText(req)).equals(req.optString("signature"))) return status(1);
        String userId = req.optString("userId", "");
        if (userId.isEmpty()) return status(12);
        List<Trip> mine = new ArrayList<>(trips.containsKey(userId) ? trips.get(userId) : new ArrayList<Trip>());
        Collections.sort(mine, (a, b) -> Long.compare(b.start, a.start));   // newest first
        switch (path.substring("/driving/".length())) {
            case "getSummary": return summary(mine);
            case "getLatestJourney": return mine.isEmpty() ? status(1001) : status(0).put("journey", mine.get(0).json);
            case "getPagingJourneyList": return page(mine, req.optString("pageNo"), req.optString("pageSize"));
            case "getJourneyListByDay": return mine.isEmpty() ? status(1001) : status(0).put("journeys", days(mine));
            case "getJourneyList": return byTime(mine, req.optString("sttTme", null), req.optString("endTme", null));
            case "getJourney":
                for (Trip t : mine) if (t.json.getString("sttTme").equals(req.optString("sttTme"))) return status(0).put("journey", t.json);
                return status(1001);
            case "getJourneyAdvice": return advice(mine, req.optString("sttTme", null));
            case "getDaySummary": return periods(mine, "yyyy-MM-dd");
            case "getWeekSummary": return periods(mine, "YYYY-'W'ww");
            case "getMonthSummary": return periods(mine, "yyyy-MM");
            case "getYearSummary": return periods(mine, "yyyy");
        }
        return null;
    }

    /** The upload is signed over its header values and the sample count, joined as the SDK does. */
    private JSONObject upload(JSONObject req) throws JSONException {
        JSONArray samples = req.optJSONArray("mobileTelemetry");
        if (samples == null) return status(21);
        String text = "" + req.opt("callCount") + req.opt("callTime") + req.opt("channelId") + req.opt("deviceName")
                + req.opt("deviceNo") + req.opt("deviceType") + samples.length() + req.opt("sdkVer") + req.opt("sysVer")
                + req.opt("unlockCount") + req.opt("userId");
        if (!sign(text).equals(req.optString("signature"))) return status(1);
        String userId = req.optString("userId", "");
        if (userId.isEmpty()) return status(12);

        List<Point> points = new ArrayList<>();
        for (int i = 0; i < samples.length(); i++) {
            JSONObject s = samples.getJSONObject(i);
            Point p = new Point();
            p.type = s.optInt("msgType");
            if (p.type != 1 && p.type != 3 && p.type != 4 && p.type != 51 && p.type != 52 && p.type != 53) return status(71);
            try {
                p.lat = number(s, "gpsLatitude");
                p.lng = number(s, "gpsLongitude");
                p.speed = number(s, "gpsSpeed");
                p.ori = number(s, "gpsOrientation");
                p.accel = number(s, "accelValue");
            } catch (NumberFormatException e) {
                return status(72);
            }
            if (Math.abs(p.lat) > 90 || Math.abs(p.lng) > 180 || (p.lat == 0 && p.lng == 0)) return status(72);
            p.time = s.optLong("gpsTime");
            points.add(p);
        }
        Trip trip = new Trip(points, req.optInt("unlockCount"), req.optInt("callCount"), req.optLong("callTime"));
        if (trip.km == 0) return status(78);
        if (trip.end - trip.start < 3 * 60 * 1000) return status(13);

        if (!trips.containsKey(userId)) trips.put(userId, new ArrayList<Trip>());
        for (Trip t : trips.get(userId)) {
            if (t.start == trip.start) return status(0).put("message", "success");   // a resent journey
        }
        trips.get(userId).add(trip);
        uploads.add(req);
        return status(0).put("message", "success");
    }

    private JSONObject summary(List<Trip> mine) throws JSONException {
        double km = 0, bonus = 0;
        long ms = 0;
        int score = 0, points = 0;
        for (Trip t : mine) {
            km += t.km;
            ms += t.end - t.start;
            score += t.scr;
            points += t.points;
            bonus += t.bonus;
        }
        return status(0).put("scr", mine.isEmpty() ? 0 : score / mine.size()).put("dur", duration(ms))
                .put("dis", String.format(Locale.US, "%.2f", km)).put("pnt", String.valueOf(points))
                .put("bns", String.format(Locale.US, "%.2f", bonus)).put("isExample", mine.isEmpty());
    }

    private JSONObject page(List<Trip> mine, String pageNo, String pageSize) throws JSONException {
        int no, size;
        try {
            no = Integer.parseInt(pageNo);
        } catch (NumberFormatException e) {
            return status(22);
        }
        try {
            size = Integer.parseInt(pageSize);
        } catch (NumberFormatException e) {
            return status(23);
        }
        if (no < 1) return status(22);
        if (size < 1) return status(23);
        if (size > 100) return status(24);
        JSONArray list = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(mine.size(), no * size); i++) list.put(mine.get(i).json);
        return list.length() == 0 ? status(1001) : status(0).put("journeys", list);
    }

    private JSONObject byTime(List<Trip> mine, String from, String to) throws JSONException {
        Long start = time(from), end = time(to);
        if (start == null) return status(32);
        if (end == null) return status(33);
        if (start > end) return status(34);
        JSONArray list = new JSONArray();
        for (Trip t : mine) if (t.start >= start && t.start <= end) list.put(t.json);
        return list.length() == 0 ? status(1001) : status(0).put("journeys", list);
    }

    /** Days newest first, each with its journeys newest first. */
    private JSONArray days(List<Trip> mine) throws JSONException {
        Map<String, List<Trip>> byDay = group(mine, "yyyy-MM-dd");
        JSONArray days = new JSONArray();
        for (Map.Entry<String, List<Trip>> day : byDay.entrySet()) {
            JSONObject sum = summary(day.getValue());
            JSONArray detail = new JSONArray();
            for (Trip t : day.getValue()) detail.put(t.json);
            days.put(new JSONObject().put("dayScr", String.valueOf(sum.getInt("scr"))).put("dayDate", day.getKey())
                    .put("dayDis", sum.getString("dis")).put("dayDur", sum.getString("dur"))
                    .put("dayBns", sum.getString("bns")).put("jnyDtl", detail));
        }
        return days;
    }

    /** One entry per day, week, month or year, newest first, with the averaged scores of its journeys. */
    private JSONObject periods(List<Trip> mine, String pattern) throws JSONException {
        if (mine.isEmpty()) return status(1001);
        JSONArray list = new JSONArray();
        for (List<Trip> period : group(mine, pattern).values()) {
            String[] keys = {"scr", "aelScr", "delScr", "spdScr", "ngtScr", "araScr", "durScr", "disScr", "aelCnt", "delCnt"};
            int[] sums = new int[keys.length];
            JSONArray scores = new JSONArray();
            long ms = 0;
            double km = 0;
            for (Trip t : period) {
                for (int k = 0; k < keys.length; k++) sums[k] += t.json.getInt(keys[k]);
                scores.put(new JSONObject().put("scr", String.valueOf(t.scr)));
                ms += t.end - t.start;
                km += t.km;
            }
            JSONObject p = new JSONObject();
            for (int k = 0; k < keys.length; k++) {
                p.put(keys[k], String.valueOf(keys[k].endsWith("Cnt") ? sums[k] : sums[k] / period.size()));
            }
            p.put("sttTme", format(period.get(period.size() - 1).start)).put("endTme", format(period.get(0).end))
                    .put("dur", duration(ms)).put("dis", String.format(Locale.US, "%.2f", km)).put("scrDtl", scores);
            list.put(p);
        }
        return status(0).put("journeys", list);
    }

    /** Harsh accelerations, braking and speeding of the journeys started at or after sttTme. */
    private JSONObject advice(List<Trip> mine, String from) throws JSONException {
        Long start = from == null ? Long.valueOf(0) : time(from);
        if (start == null) return status(32);
        JSONArray ael = new JSONArray(), del = new JSONArray(), spd = new JSONArray();
        int[] serious = new int[2];
        double km = 0, overKm = 0;
        for (Trip t : mine) {
            if (t.start < start) continue;
            km += t.km;
            overKm += t.overKm;
            for (Point p : t.all) {
                JSONObject e = new JSONObject().put("evtTme", format(p.time * 1000))
                        .put("evtLng", String.valueOf(p.lng)).put("evtLat", String.valueOf(p.lat));
                boolean harsh = Math.abs(p.accel) >= SERIOUS_ACCEL;
                if (p.type == 51) ael.put(e.put("evtTyp", harsh ? "2" : "1"));
                if (p.type == 52) del.put(e.put("evtTyp", harsh ? "2" : "1"));
                if (p.type == 51 && harsh) serious[0]++;
                if (p.type == 52 && harsh) serious[1]++;
                if (p.type != 51 && p.type != 52 && p.type != 53 && p.speed > SPEED_LIMIT) {
                    spd.put(e.put("evtDst", String.format(Locale.US, "%.1f", p.speed * 3.6)));
                }
            }
        }
        return status(0)
                .put("aelAdv", new JSONObject().put("hasAelAdv", ael.length() > 0).put("gnlAelCnt", String.valueOf(ael.length() - serious[0]))
                        .put("srsAelCnt", String.valueOf(serious[0])).put("ttlAelCnt", String.valueOf(ael.length())).put("aelLst", ael))
                .put("spdAdv", new JSONObject().put("hasSpdAdv", spd.length() > 0).put("ttlDis", String.format(Locale.US, "%.2f", km))
                        .put("oveSpdDis", String.format(Locale.US, "%.2f", overKm))
                        .put("oveSpdPct", String.format(Locale.US, "%.1f", km == 0 ? 0 : 100 * overKm / km)).put("oveSpdLst", spd))
                .put("delAdv", new JSONObject().put("hasDelAdv", del.length() > 0).put("gnlDelCnt", String.valueOf(del.length() - serious[1]))
                        .put("srsDelCnt", String.valueOf(serious[1])).put("ttlDelCnt", String.valueOf(del.length())).put("delLst", del));
    }

    /** Groups newest-first journeys by their start time formatted with pattern, keeping the order. */
    private static Map<String, List<Trip>> group(List<Trip> mine, String pattern) {
        Map<String, List<Trip>> groups = new LinkedHashMap<>();
        for (Trip t : mine) {
            String key = new SimpleDateFormat(pattern, Locale.US).format(new Date(t.start));
            if (!groups.containsKey(key)) groups.put(key, new ArrayList<Trip>());
            groups.get(key).add(t);
        }
        return groups;
    }

    /** The text ApiRequest signs: values in sorted key order, strings without spaces and URL-encoded. */
    private static String queryText(JSONObject req) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("signature")) keys.add(key);
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            Object value = req.get(key);
            if (value instanceof String) {
                String s = (String) value;
                if (s.contains("/Date(")) {
                    s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(Long.parseLong(s.substring(6, s.length() - 2))));
                }
                text.append(URLEncoder.encode(s.replaceAll(" ", ""), "UTF-8"));
            } else if (value instanceof Boolean) {
                text.append((Boolean) value ? "True" : "False");
            } else {
                text.append(value);
            }
        }
        return text.toString();
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" or "/Date(ms)/"; null if it is neither. */
    private static Long time(String text) {
        if (text == null) return null;
        try {
            if (text.startsWith("/Date(")) return Long.parseLong(text.substring(6, text.length() - 2));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }

    /** The SDK formats decimals in the device locale, so a comma may stand for the point. */
    private static double number(JSONObject sample, String key) {
        return Double.parseDouble(sample.optString(key, "x").replace(',', '.'));
    }

    static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static String duration(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static JSONObject status(int status) {
        return new JSONObject(Collections.singletonMap("status", status));
    }

    static class Point {
        int type;
        long time;        // epoch seconds
        double lat, lng, speed, ori, accel;
    }

    /** One uploaded journey and what it is scored from. */
    static class Trip {
        final List<Point> all;
        long start, end;
        double km, overKm;
        int scr, points;
        double bonus;
        JSONObject json;

        /**
         * Scores out of 100 from the fixes (types 1, 3, 4) and events (51 harsh acceleration, 52
         * harsh braking, 53 turn): each harsh event costs 15 of its score, speed loses the share of
         * fixes above 120 km/h, night the share between 22:00 and 06:00, and drives over 4 hours or
         * 300 km lose a point per 3 minutes or 10 km more. The driving score weighs them 30/20/20/
         * 10/10/10; area, with no map data, stays 100 and is not weighed. Phone use then costs the
         * driving score 5 per unlock, 5 per call and 1 per started minute of calls.
         */
        Trip(List<Point> all, int unlocks, int calls, long callSeconds) throws JSONException {
            this.all = all;
            List<Point> track = new ArrayList<>();
            int ael = 0, del = 0, over = 0, night = 0, overSpells = 0;
            double maxSpeed = 0, speedSum = 0;
            JSONArray events = new JSONArray();
            Calendar cal = Calendar.getInstance();
            for (Point p : all) {
                if (p.type == 51 || p.type == 52 || p.type == 53) {
                    if (p.type == 51) ael++;
                    if (p.type == 52) del++;
                    events.put(new JSONObject().put("typ", p.type).put("tme", format(p.time * 1000)).put("lat", p.lat)
                            .put("lng", p.lng).put("spd", round(p.speed * 3.6, 1)).put("spdLmt", 120)
                            .put("spdUnt", "km/h").put("ori", p.ori));
                    continue;
                }
                if (!track.isEmpty()) {
                    Point prev = track.get(track.size() - 1);
                    double d = haversineKm(prev, p);
                    km += d;
                    if (p.speed > SPEED_LIMIT) overKm += d;
                    if (p.speed > SPEED_LIMIT && prev.speed <= SPEED_LIMIT) overSpells++;
                }
                if (p.speed > SPEED_LIMIT) over++;
                cal.setTimeInMillis(p.time * 1000);
                if (cal.get(Calendar.HOUR_OF_DAY) >= 22 || cal.get(Calendar.HOUR_OF_DAY) < 6) night++;
                maxSpeed = Math.max(maxSpeed, p.speed);
                speedSum += p.speed;
                track.add(p);
            }
            if (track.isEmpty()) return;
            start = track.get(0).time * 1000;
            end = track.get(track.size() - 1).time * 1000;
            long minutes = (end - start) / 60000;
            int aelScr = Math.max(0, 100 - 15 * ael);
            int delScr = Math.max(0, 100 - 15 * del);
            int spdScr = (int) Math.round(100.0 * (track.size() - over) / track.size());
            int ngtScr = (int) Math.round(100.0 * (track.size() - night) / track.size());
            int durScr = (int) Math.max(0, 100 - Math.max(0, minutes - 240) / 3);
            int disScr = (int) Math.max(0, 100 - Math.max(0, km - 300) / 10);
            scr = (int) Math.round(0.3 * spdScr + 0.2 * aelScr + 0.2 * delScr + 0.1 * ngtScr + 0.1 * durScr + 0.1 * disScr);
            scr = (int) Math.max(0, scr - 5 * unlocks - 5 * calls - (callSeconds + 59) / 60);
            points = (int) Math.round(km * scr / 100);
            bonus = points / 100.0;
            Point first = track.get(0), last = track.get(track.size() - 1);
            json = new JSONObject().put("dis", round(km, 2)).put("disUnt", "km").put("scr", scr)
                    .put("aelScr", aelScr).put("delScr", delScr).put("spdScr", spdScr).put("ngtScr", ngtScr)
                    .put("araScr", 100).put("durScr", durScr).put("disScr", disScr)
                    .put("sttAds", String.format(Locale.US, "%.6f,%.6f", first.lat, first.lng))
                    .put("endAds", String.format(Locale.US, "%.6f,%.6f", last.lat, last.lng))
                    .put("aelCnt", ael).put("delCnt", del).put("oveSpdCnt", overSpells)
                    .put("sttTme", format(start)).put("endTme", format(end)).put("dur", duration(end - start))
                    .put("jnyEvts", events).put("pnt", String.valueOf(points))
                    .put("bns", String.format(Locale.US, "%.2f", bonus))
                    .put("maxSpd", String.format(Locale.US, "%.1f", maxSpeed * 3.6))
                    .put("avgSpd", String.format(Locale.US, "%.1f", speedSum / track.size() * 3.6));
        }

        static double haversineKm(Point a, Point b) {
            double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371.0 * Math.asin(Math.sqrt(h));
        }

        static double round(double v, int decimals) {
            double f = Math.pow(10, decimals);
            return Math.round(v * f) / f;
        }
    }
}
