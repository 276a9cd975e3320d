/*
 * Holds one over-speed event read from a JSON object; JourneyAdviceSpeedModel fills one per
 * oveSpdLst element through populateFromJSON.
 */
package com.evvirix.journey.http.bean.advice;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceSpeedDetailModel {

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

    public String evtDst;
    public String evtTme;
    public String evtLng;
    public String evtLat;

    /**
     * Keys are read in order; on a missing key the exception is only printed, so the earlier
     * fields stay set and the later ones stay null.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            evtDst = jsonObject.getString("evtDst");
            evtTme = jsonObject.getString("evtTme");
            evtLng = jsonObject.getString("evtLng");
            evtLat = jsonObject.getString("evtLat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
