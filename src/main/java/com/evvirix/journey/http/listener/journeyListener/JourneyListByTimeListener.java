package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDetailsModel;

import java.util.List;

/**
 * Result of JourneyManager.getJourneyListByTime. The failure message comes from
 * JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface JourneyListByTimeListener {
    void onGetJourneyListByTimeSuccess(List<JourneyDetailsModel> journeys);

    void onGetJourneyListByTimeFailed(String errorMessage);
}
