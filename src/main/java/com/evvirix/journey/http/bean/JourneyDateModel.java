/*
 * Parses a journey record from JSON and keeps every score, time, distance and count as a string.
 * It also fills a list with the "scr" value of each object in the "scrDtl" array, in array order.
 */
package com.evvirix.journey.http.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDateModel {
    //风险评分
    public String riskScore;
    //开始时间
    public String startTime;

    //结束时间
    public String endTime;

    //时间
    public String duration;

    //行程行驶距离
    public String distanceTravelled;

    //疲劳驾驶
    public String durationScore;

    //夜间驾驶
    public String nightScore;

    //边界行驶
    public String areaScore;

    //行驶距离
    public String distanceScore;

    //超速
    public String speedScore;

    //急加速
    public String accelScore;

    //急减速
    public String decelScore;

    //急加速次数
    public String accelCount;

    //急减速次数
    public String decelCount;

    //所有评分
    public List<String> scoreList = new ArrayList<>();

    public JourneyDateModel() {

    }

    /**
     * All reads share one try block, so a missing key stops parsing at that point and the error is
     * only printed. "scrDtl" is read last, so any earlier failure leaves scoreList as it was.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            decelScore = jsonObject.getString("delScr");
            accelCount = jsonObject.getString("aelCnt");
            distanceScore = jsonObject.getString("disScr");
            riskScore = jsonObject.getString("scr");
            endTime = jsonObject.getString("endTme");
            nightScore = jsonObject.getString("ngtScr");
            startTime = jsonObject.getString("sttTme");
            areaScore = jsonObject.getString("araScr");
            duration = jsonObject.getString("dur");
            distanceTravelled = jsonObject.getString("dis");
            accelScore = jsonObject.getString("aelScr");
            decelCount = jsonObject.getString("delCnt");
            speedScore = jsonObject.getString("spdScr");
            durationScore = jsonObject.getString("durScr");
            JSONArray scoreArray = jsonObject.getJSONArray("scrDtl");
            if (scoreArray != null){
                // Clearing here makes a repeated call replace the old scores, unlike the details
                // list in JourneyDailyModel, which keeps growing.
                scoreList.clear();
                int length = scoreArray.length();
                for (int index = 0; index < length; index ++ ){
                    // A bad element ends the loop, and the scores added before it are kept.
                    scoreList.add(scoreArray.getJSONObject(index).getString("scr"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
