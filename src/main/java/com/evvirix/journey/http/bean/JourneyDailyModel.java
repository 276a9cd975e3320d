/*
 * Parses one day's journey summary from JSON into string fields and builds a JourneyDetailsModel
 * for each object in the "jnyDtl" array through that class's own populateFromJSON. The details
 * list is made in the constructor and is never reset.
 */
package com.evvirix.journey.http.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDailyModel {
    //每日风险评分
    public String dailyRiskScore;
    //行驶距离
    public String dailyDistance;
    //行驶时间
    public String dailyDuration;
    //日期
    public String dailyDate;
    //每日累计奖励
    public String dailyJnyMoney;
    //每日行程详情
    public ArrayList<JourneyDetailsModel> journeyDetailsModelArrayList;

   public JourneyDailyModel() {
        journeyDetailsModelArrayList = new ArrayList<JourneyDetailsModel>();
    }

    /**
     * One try block covers all reads, so the first missing or mistyped key stops parsing. Fields
     * read before that key keep their new values, and the error is only printed. A second call
     * appends details rather than replacing them.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            dailyRiskScore = jsonObject.getString("dayScr");
            dailyDate = jsonObject.getString("dayDate");
            dailyDistance = jsonObject.getString("dayDis");
            dailyDuration = jsonObject.getString("dayDur");
            dailyJnyMoney = jsonObject.getString("dayBns");
            JSONArray journeyDetails = jsonObject.getJSONArray("jnyDtl");
            if (journeyDetails != null){
                int length = journeyDetails.length();
                for (int index = 0; index < length; index ++ ){
                    JourneyDetailsModel journeyDetailsModel = new JourneyDetailsModel();
                    journeyDetailsModel.populateFromJSON(journeyDetails.getJSONObject(index));
                    journeyDetailsModelArrayList.add(journeyDetailsModel);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
