/*
 * Parses a daily total of score, duration, distance, points and bonus from JSON, plus an
 * "isExample" flag.
 */
package com.evvirix.journey.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneySumModel {
    //当日风险评分
    public int riskScore;
    //当日行驶时间
    public String duration;
    //当日行驶里程
    public String distanceTravelled;
    //当日获得行驶积分
    public String jnyPoint;
    //当日获得奖励
    public String jnyMoney;
    //  示例数据
    public boolean isExample = false;

    public void populateFromJSON(JSONObject jsonObject) {
        try {
            riskScore = jsonObject.getInt("scr");
            duration = jsonObject.getString("dur");
            distanceTravelled = jsonObject.getString("dis");
            jnyPoint = jsonObject.getString("pnt");
            jnyMoney = jsonObject.getString("bns");
            // The flag is read last and defaults to false, so a response without "isExample" still
            // fills every other field and only prints the error.
            isExample = jsonObject.getBoolean("isExample");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
