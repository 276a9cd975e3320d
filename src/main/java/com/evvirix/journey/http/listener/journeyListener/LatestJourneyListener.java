package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDetailsModel;

/**
 * Result of JourneyManager.getLatestJourney. The failure message comes from
 * JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface LatestJourneyListener {
    void onGetLatestJourneySuccess(JourneyDetailsModel journey);

    void onGetLatestJourneyFailed(String errorMessage);
}
