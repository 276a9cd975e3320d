/*
 * Holds one deceleration event read from a JSON object; JourneyAdviceDecelModel fills one per
 * delLst element through populateFromJSON.
 */
package com.evvirix.journey.http.bean.advice;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceDecelDetailModel {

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

    public String evtTyp;
    public String evtTme;
    public String evtLng;
    public String evtLat;

    /**
     * Keys are read in order; on a missing key the exception is only printed, so earlier fields
     * stay set and later ones stay null.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            evtTyp = jsonObject.getString("evtTyp");
            evtTme = jsonObject.getString("evtTme");
            evtLng = jsonObject.getString("evtLng");
            evtLat = jsonObject.getString("evtLat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
