package server.app;

import com.alibaba.fastjson.JSONObject;

/**
 * Billing for the tests alone: pays the app server stand-in's open orders as a confirmed payment would, crediting
 * their points and buying their reports. No request to the stand-in can do this.
 */
public final class TestBilling {

    private TestBilling() {
    }

    public static void payAllOrders() {
        synchronized (AppServer.class) {
            for (JSONObject o : AppServer.orders.values()) {
                if (o.getBooleanValue("paid")) continue;
                o.put("paid", true);
                JSONObject u = o.getJSONObject("user");
                AppServer.credit(u, o.getIntValue("credit"), "充值 " + o.getString("id"), "1");
                AppServer.message(u, "充值成功，获得" + o.getIntValue("credit") + "积分");
                if (!o.getString("vin").isEmpty())
                    AppServer.buyReport(u, o.getString("vin"), o.getString("relationshipId"), "", o.getString("id"));
            }
        }
    }
}
