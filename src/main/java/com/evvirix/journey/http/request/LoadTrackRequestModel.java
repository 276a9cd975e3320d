/*
 * Request body with a single "loadTrack" flag string.
 */
package com.evvirix.journey.http.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadTrackRequestModel extends RequestModel {

    // 是否加载轨迹,默认为 '0'
    public String loadTrack;

    public LoadTrackRequestModel() {
        // Defaults to "0", so the key carries a value even when callers never set it.
        loadTrack = "0";
    }

    @Override
    public void fillJson(JSONObject parent) throws JSONException {
        parent.put("loadTrack", loadTrack);
    }
}
