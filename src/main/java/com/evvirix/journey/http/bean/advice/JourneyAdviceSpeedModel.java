/*
 * Parses a speed-advice JSON object into a flag, three distance or percentage strings and
 * oveSpdLst, which holds one JourneyAdviceSpeedDetailModel per array element.
 */
package com.evvirix.journey.http.bean.advice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceSpeedModel {

    /*<spdAdv>
        <oveSpdLst>
          <evtDst/>
          <evtTme/>
          <evtLng/>
          <evtLat/>
        </oveSpdLst>
        ...
        <hasSpdAdv/>
        <ttlDis/>
        <oveSpdDis/>
        <oveSpdPct/>
    </spdAdv>*/

    public List<JourneyAdviceSpeedDetailModel> oveSpdLst = new ArrayList<>();
    public boolean hasSpdAdv;
    public String ttlDis;
    public String oveSpdDis;
    public String oveSpdPct;

    /**
     * oveSpdLst is never cleared, so a second call on the same instance appends the events again
     * as duplicates.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            // The scalar fields are read first, so a missing one leaves oveSpdLst empty; errors
            // are printed, not thrown.
            hasSpdAdv = jsonObject.getBoolean("hasSpdAdv");
            ttlDis = jsonObject.getString("ttlDis");
            oveSpdDis = jsonObject.getString("oveSpdDis");
            oveSpdPct = jsonObject.getString("oveSpdPct");

            JSONArray list = jsonObject.getJSONArray("oveSpdLst");
            if (list != null) {
                for (int i = 0; i < list.length(); i++){
                    JourneyAdviceSpeedDetailModel detailModel = new JourneyAdviceSpeedDetailModel();
                    // A non-object element ends the loop and keeps the earlier events; an element
                    // with missing keys is still added, partly null.
                    detailModel.populateFromJSON(list.getJSONObject(i));
                    oveSpdLst.add(detailModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
