/*
 * Parses one journey from JSON, converting scores and counts to int and distance to Double, and
 * builds a JourneyEventModel for each object in "jnyEvts". Reads are split into three independent
 * try blocks: core fields with events, then points and bonus, then maximum and average speed. A
 * missing "pnt" or "maxSpd" therefore does not block the rest, and a failure in the core block
 * still lets the later two run.
 */
package com.evvirix.journey.http.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDetailsModel {
    //风险评分
    public int riskScore;
    //开始时间
    public String startTime;

    //结束时间
    public String endTime;

    //时间
    public String duration;

    //行程行驶距离
    public Double distanceTravelled;

    //距离单位
    public String distanceUnits;

    //疲劳驾驶
    public int durationScore;

    //夜间驾驶
    public int nightScore;

    //边界行驶
    public int areaScore;

    //行驶距离
    public int distanceScore;

    //超速
    public int speedScore;

    //急加速
    public int accelScore;

    //急减速
    public int decelScore;

    //急加速次数
    public int accelCount;

    //急减速次数
    public int decelCount;

    //超速次数
    public int overSpeedCount;

    //最高速度
    public String maxSpd;

    //平均速度
    public String avgSpd;

    //起点地址
    public String startAddress;

    //终点地址
    public String endAddress;

    //行程积分
    public String jnyPoint;

    //行程奖励
    public String jnyMoney;

    //事件集合
    public ArrayList<JourneyEventModel> journeyEvents;

    public JourneyDetailsModel() {
        journeyEvents = new ArrayList<JourneyEventModel>();
    }

    /**
     * On a fresh object, int fields left unread stay 0 and distanceTravelled stays null, since
     * "dis" is the first key read. Callers cannot tell a real 0 score from a missing one.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            distanceTravelled = jsonObject.getDouble("dis");
            distanceUnits = jsonObject.getString("disUnt");
            riskScore = jsonObject.getInt("scr");
            accelScore = jsonObject.getInt("aelScr");
            decelScore = jsonObject.getInt("delScr");
            speedScore = jsonObject.getInt("spdScr");
            startAddress = jsonObject.getString("sttAds");
            endAddress = jsonObject.getString("endAds");
            nightScore = jsonObject.getInt("ngtScr");
            areaScore = jsonObject.getInt("araScr");
            durationScore = jsonObject.getInt("durScr");
            distanceScore = jsonObject.getInt("disScr");
            accelCount = jsonObject.getInt("aelCnt");
            decelCount = jsonObject.getInt("delCnt");
            overSpeedCount = jsonObject.getInt("oveSpdCnt");
            startTime = jsonObject.getString("sttTme");
            endTime = jsonObject.getString("endTme");
            duration = jsonObject.getString("dur");
            // Events come last in the first block, so any earlier failure leaves journeyEvents
            // empty. A second call appends to the existing events.
            JSONArray jsonArray = jsonObject.getJSONArray("jnyEvts");
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int index = 0; index < length; index++) {
                    JourneyEventModel model = new JourneyEventModel();
                    model.populateFromJSON(jsonArray.getJSONObject(index));
                    journeyEvents.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If "pnt" fails, "bns" is not read and jnyMoney keeps its earlier value.
            jnyPoint = jsonObject.getString("pnt");
            jnyMoney = jsonObject.getString("bns");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The same rule applies here: a missing "maxSpd" leaves avgSpd unset.
            maxSpd = jsonObject.getString("maxSpd");
            avgSpd = jsonObject.getString("avgSpd");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
