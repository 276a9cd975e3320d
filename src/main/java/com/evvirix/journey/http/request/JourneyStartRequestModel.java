/*
 * Request body carrying one start time string, sent under the "sttTme" key.
 */
package com.evvirix.journey.http.request;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyStartRequestModel extends RequestModel {

    // 开始时间
    public String startTime;

    @Override
    public void fillJson(JSONObject parent) throws JSONException {
        parent.put("sttTme", startTime);
    }
}
