/*
 * Parses an acceleration-advice JSON object into a flag, three count strings and aelLst, which
 * holds one JourneyAdviceAccelDetailModel per array element.
 */
package com.evvirix.journey.http.bean.advice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceAccelModel {

    /*<aelAdv>
        <aelLst>
          <evtTyp/>
          <evtTme/>
          <evtLng/>
          <evtLat/>
        </aelLst>
        ...
        <hasAelAdv/>
        <gnlAelCnt/>
        <srsAelCnt/>
        <ttlAelCnt/>
    </aelAdv>*/
    public List<JourneyAdviceAccelDetailModel> aelLst = new ArrayList<>();
    public boolean hasAelAdv;
    public String gnlAelCnt;
    public String srsAelCnt;
    public String ttlAelCnt;

    /**
     * aelLst is never cleared, so a second call on the same instance appends the events again as
     * duplicates.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            // The scalar fields are read first, so a missing one leaves aelLst empty; errors are
            // printed, not thrown.
            hasAelAdv = jsonObject.getBoolean("hasAelAdv");
            gnlAelCnt = jsonObject.getString("gnlAelCnt");
            srsAelCnt = jsonObject.getString("srsAelCnt");
            ttlAelCnt = jsonObject.getString("ttlAelCnt");

            JSONArray list = jsonObject.getJSONArray("aelLst");
            if (list != null) {
                for (int i = 0; i < list.length(); i++){
                    JourneyAdviceAccelDetailModel detailModel = new JourneyAdviceAccelDetailModel();
                    // A non-object element ends the loop and keeps the earlier events; an element
                    // with missing keys is still added, partly null.
                    detailModel.populateFromJSON(list.getJSONObject(i));
                    aelLst.add(detailModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
