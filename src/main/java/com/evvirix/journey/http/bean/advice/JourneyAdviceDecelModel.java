/*
 * Parses a deceleration-advice JSON object into a flag, three count strings and delLst, which
 * holds one JourneyAdviceDecelDetailModel per array element.
 */
package com.evvirix.journey.http.bean.advice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceDecelModel {

    /*<delAdv>
        <delLst>
          <evtTyp/>
          <evtTme/>
          <evtLng/>
          <evtLat/>
        </delLst>
        ...
        <hasDelAdv/>
        <gnlDelCnt/>
        <srsDelCnt/>
        <ttlDelCnt/>
    </delAdv>*/

    public List<JourneyAdviceDecelDetailModel> delLst = new ArrayList<>();
    public boolean hasDelAdv;
    public String gnlDelCnt;
    public String srsDelCnt;
    public String ttlDelCnt;

    /**
     * delLst is never cleared, so a second call on the same instance appends the events again as
     * duplicates.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            // The scalar fields are read first, so a missing one leaves delLst empty; errors are
            // printed, not thrown.
            hasDelAdv = jsonObject.getBoolean("hasDelAdv");
            gnlDelCnt = jsonObject.getString("gnlDelCnt");
            srsDelCnt = jsonObject.getString("srsDelCnt");
            ttlDelCnt = jsonObject.getString("ttlDelCnt");

            JSONArray list = jsonObject.getJSONArray("delLst");
            if (list != null) {
                for (int i = 0; i < list.length(); i++){
                    JourneyAdviceDecelDetailModel detailModel = new JourneyAdviceDecelDetailModel();
                    // A non-object element ends the loop and keeps the earlier events; an element
                    // with missing keys is still added, partly null.
                    detailModel.populateFromJSON(list.getJSONObject(i));
                    delLst.add(detailModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
