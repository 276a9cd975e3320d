package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDetailsModel;

/**
 * Result of JourneyManager.getJourneyDetail. The failure message comes from
 * JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface JourneyDetailsListener {
    void onGetJourneyDetailSuccess(JourneyDetailsModel journey);

    void onGetJourneyDetailFailed(String errorMessage);
}
