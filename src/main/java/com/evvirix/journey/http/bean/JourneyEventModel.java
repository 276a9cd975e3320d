/*
 * Parses one journey event from JSON into a type code, time, position, speed, speed limit, units
 * and bearing. One try block covers every read, so the first missing key stops parsing and the
 * error is only printed.
 */
package com.evvirix.journey.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyEventModel {
    //事件类型
    public int eventType;
    //事件时间
    public String eventTime;
    //经度
    public Double longitude;
    //纬度
    public Double latitude;
    //当时速度
    public Double eventSpeed;
    //指定位置限速
    public int speedLimit;
    //速度单位
    public String speedUnits;
    //方向
    public Double bearing;


    public void populateFromJSON(JSONObject jsonObject) {
        try {
            eventType = jsonObject.getInt("typ");
            eventTime = jsonObject.getString("tme");
            // Coordinates, speed and bearing are boxed Double fields and stay null if parsing
            // stops before them.
            latitude = jsonObject.getDouble("lat");
            longitude = jsonObject.getDouble("lng");
            eventSpeed = jsonObject.getDouble("spd");
            speedLimit = jsonObject.getInt("spdLmt");
            speedUnits = jsonObject.getString("spdUnt");
            bearing = jsonObject.getDouble("ori");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
