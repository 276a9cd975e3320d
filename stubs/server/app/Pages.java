// Stand-in for the app backend's H5 pages (opened by EstimateResultActivity and ExchangeCarFragment's WebViews, and by
// share links) and its static images and update APK: plain HTML rendered from AppServer's store, placeholder images.
package server.app;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.Map;

import static server.app.AppServer.*;

class Pages {

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static Object route(String path, Map<String, String> p, String uri) {
        if (path.startsWith("/static/images/") || path.equals("/app01.jpg") || path.equals("/hongbao1.jpg")) return PNG;
        if (path.equals("/static/guguche.apk")) {
            // The response here is 64 KiB of bytes counting 0 to 255 over and over, not an
            // installable package, so an update download completes but the file cannot be
            // installed the way a real APK from the backend would be.
            byte[] apk = new byte[64 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
            return apk;
        }
        if (path.startsWith("/article/")) {
            JSONObject a = byId("articles", "id", path.substring(9));
            return a == null ? null : page(a.getString("title"), row("发布时间", a.getString("creatTime")) + "<p>" + esc(a.getString("body")) + "</p>");
        }
        if (path.startsWith("/share/register/") || path.startsWith("/share/qrcode/")) {
            JSONObject u = null;
            for (JSONObject o : users.values()) if (path.endsWith("/" + o.getString("unicode"))) u = o;
            if (u == null) return null;
            return path.startsWith("/share/register/")
                    ? page("注册估估车", "<p>您的好友" + esc(u.getString("realName")) + "邀请您使用估估车，下载App后用手机号注册即可。</p>")
                    : page("我的二维码", row("邀请码", u.getString("unicode")) + "<p><a href='" + base + "/share/register/" + u.getString("unicode") + "'>邀请链接</a></p>");
        }
        switch (path) {
            case "/h5Evaluate/h5Evaluatedetail": {
                JSONObject v = vehicle(s(p, "vehiclekey"));
                double[] pr = price(s(p, "vehiclekey"), s(p, "regdate"), s(p, "miles"));
                if (!p.containsKey("shared")) {
                    evaluations.add(uri);
                    for (JSONObject u : users.values()) {
                        if (!u.getString("id").equals(s(p, "memberId"))) continue;
                        boolean known = false;
                        for (JSONObject l : list(u, "logs")) known |= l.getString("url").equals(base + uri);
                        if (!known) list(u, "logs").add(obj("id", ++seq, "create_time", now(), "vehiclename", vehicleName(v), "reg_date", s(p, "regdate"),
                                "reg_cityname", cityName(s(p, "zoneid")), "evalu_result1", "" + pr[0], "evalu_result2", "" + pr[1],
                                "miles", toInt(s(p, "miles")), "top", 0, "url", base + uri, "vehiclekey", s(p, "vehiclekey"), "reg_zone", s(p, "provinceid") + "," + s(p, "zoneid")));
                    }
                    if (!s(p, "relationshipId").isEmpty()) valuations.put(s(p, "relationshipId"), "" + pr[1]);
                }
                return page("估值结果", row("车型", vehicleName(v)) + row("上牌时间", s(p, "regdate")) + row("所在城市", cityName(s(p, "zoneid")))
                        + row("行驶里程", s(p, "miles") + "万公里") + row("收购价", pr[0] + "万") + row("零售价", pr[1] + "万")
                        + bridge("evaluation", "skiptowb", "查维保记录"));
            }
            case "/h5Evaluate/showH5Evaluatedetail": {
                String price = valuations.get(s(p, "relationshipId"));
                return page("估值详情", price == null ? "<p>暂无估值</p>" : row("零售价", price + "万"));
            }
            case "/h5/h5showdetail":
            case "/h5/h5getReport": {
                JSONObject rep = null, owner = null;
                for (JSONObject u : users.values())
                    for (JSONObject o : list(u, "reports")) if (o.getString("id").equals(s(p, "id"))) { rep = o; owner = u; }
                if (rep == null) return page("维保报告", "<p>报告不存在</p>");
                if (path.endsWith("h5showdetail") && (s(p, "share").isEmpty() || !s(p, "share").equals(rep.getString("share")))) {
                    if (auth(p) != owner) throw new Reply(401, "无权查看该报告");
                    rep.put("readstatus", 2);
                }
                view(owner, rep);
                return page("维保报告", row("VIN", rep.getString("vin")) + row("车型", rep.getString("vhicledesc")) + row("生成时间", rep.getString("createtime"))
                        + row("状态", rep.getString("status").equals("0") ? "生成中" : "已生成") + row("备注", rep.getString("comment")));
            }
            case "/h5insure/getNews":
            case "/h5endorse/getNews": {
                boolean ins = path.startsWith("/h5insure");
                StringBuilder b = new StringBuilder();
                for (JSONObject u : users.values())
                    for (JSONObject o : list(u, ins ? "insurances" : "violations")) {
                        if (!o.getString("relationshipId").equals(s(p, "relationshipId")) || !s(p, "id").isEmpty() && !o.getString("id").equals(s(p, "id"))) continue;
                        view(u, o);
                        if (ins) b.append(row("保险公司", byId("companies", "companyId", o.getString("companyId")).getString("companyName"))).append(row("保单号", o.getString("policyNo")))
                                .append(row("险种", o.getString("insuranceType").equals("1") ? "交强险" : "商业险")).append(row("出险次数", o.getString("compenstates")))
                                .append(row("到期", o.getString("dueDay") + "天后"));
                        else b.append(row("车牌", o.getString("licenseno"))).append(row("城市", o.getString("city"))).append(row("违章", o.getString("illegalrecords") + "次"))
                                .append(row("罚款", o.getString("fine") + "元")).append(row("扣分", o.getString("score"))).append(row("最近违章", o.getString("time")));
                    }
                return page(ins ? "保险详情" : "违章详情", b.length() == 0 ? "<p>暂无记录</p>" : b.toString());
            }
            case "/selling/goSell":
                auth(p);
                return page("我要卖车", "<form action='/selling/goSelling' method='get'>" + hidden(p, "cellphone") + hidden(p, "customcode") + hidden(p, "pwd")
                        + "<p>城市 <input name='city'></p><p>车型 <input name='vehicledesc'></p><p>上牌时间 <input name='ondate'></p>"
                        + "<p>联系电话 <input name='phone'></p><p><button type='submit'>提交</button></p></form>"
                        + bridge("salecar", "skiptosalecar", "卖车记录"));
            case "/selling/goSelling": {
                JSONObject u = auth(p);
                if (s(p, "vehicledesc").trim().isEmpty()) throw new Reply(400, "请填写车型");
                list(u, "leads").add(obj("id", "" + ++seq, "city", s(p, "city"), "creatTime", now(), "phone", phone(s(p, "phone")), "ondate", s(p, "ondate"),
                        "vehicledesc", s(p, "vehicledesc"), "vehiclekey", s(p, "vehiclekey"), "source", "3"));
                return page("提交成功", "<p>我们会尽快与您联系。</p>" + bridge("salecar", "skiptosalecar", "卖车记录"));
            }
            case "/app/goRob": {
                JSONObject sh = shares.get(s(p, "shareId"));
                if (sh == null) return page("抢红包", "<p>红包不存在</p>");
                if (s(p, "cellphone").isEmpty())
                    return page("抢红包", "<form action='/app/goRob' method='get'>" + hidden(p, "shareId") + "<p>手机号 <input name='cellphone'></p><button type='submit'>领取</button></form>");
                JSONObject u = users.get(s(p, "cellphone").trim());
                @SuppressWarnings("unchecked") java.util.Set<String> claimed = (java.util.Set<String>) sh.get("claimed");
                if (u == null) return page("抢红包", "<p>请先注册估估车</p>");
                if (!claimed.add(u.getString("cellphone"))) return page("抢红包", "<p>您已领取过该红包</p>");
                packet(u, data.getJSONObject("sharePacket"));
                return page("抢红包", "<p>领取成功，红包已放入您的账户</p>");
            }
            case "/app/detailcharts": {
                StringBuilder pts = new StringBuilder();
                int i = 0;
                for (String v : s(p, "dataText").split(",")) {
                    if (!v.trim().matches("\\d+(\\.\\d+)?")) continue;
                    pts.append(i * 50 + 10).append(',').append(110 - Double.parseDouble(v.trim())).append(' ');
                    i++;
                }
                return page("驾驶评分", "<svg width='330' height='120'><polyline fill='none' stroke='#f60' points='" + pts + "'/></svg>");
            }
        }
        return null;
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;"); }

    static String row(String k, String v) { return "<p>" + k + "：" + esc(v) + "</p>"; }

    static String hidden(Map<String, String> p, String k) { return "<input type='hidden' name='" + k + "' value='" + esc(s(p, k)) + "'>"; }

    static String bridge(String name, String function, String label) {
        return "<p><button onclick='window.android.method(JSON.stringify({name:\"" + name + "\",function:\"" + function + "\"}))'>" + label + "</button></p>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
