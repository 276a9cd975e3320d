package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneySumModel;

/**
 * Result of JourneyManager.getSumJourney: the user's totals. The failure message comes from
 * JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface SumJourneyListener {
    void onGetSumJourneySuccess(JourneySumModel summary);

    void onGetSumJourneyFailed(String errorMessage);
}
