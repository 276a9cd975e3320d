/*
 * Request body for a time span, writing startTime under "sttTme" and endTime under "endTme".
 */
package com.evvirix.journey.http.request;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeRangeRequestModel extends RequestModel {

    // 起始时间
    public String startTime;

    // 结束时间
    public String endTime;

    @Override
    public void fillJson(JSONObject parent) throws JSONException {
        parent.put("sttTme", startTime);// startTime
        parent.put("endTme", endTime);// endTime
    }
}
