package com.evvirix.journey.http.bean.advice;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceModel {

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
      </aelAdv>
      <spdAdv>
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
      </spdAdv>
      <delAdv>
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
    public JourneyAdviceSpeedModel journeyAdviceSpeed = new JourneyAdviceSpeedModel();
    public JourneyAdviceAccelModel journeyAdviceAccel = new JourneyAdviceAccelModel();
    public JourneyAdviceDecelModel journeyAdviceDecel = new JourneyAdviceDecelModel();

    /**
     * Sections fill in the order accel, speed, decel. Each sub-model catches its own errors, so a
     * bad field inside aelAdv does not stop spdAdv. A missing section object throws here, which
     * leaves it and every later section unpopulated.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try {
            journeyAdviceAccel.populateFromJSON(jsonObject.getJSONObject("aelAdv"));
            journeyAdviceSpeed.populateFromJSON(jsonObject.getJSONObject("spdAdv"));
            journeyAdviceDecel.populateFromJSON(jsonObject.getJSONObject("delAdv"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
