package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDetailsModel;

import java.util.List;

/**
 * Result of JourneyManager.getJourneyListByPage. The failure message comes from
 * JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface JourneyListByPageListener {
    void onGetJourneyListByPageSuccess(List<JourneyDetailsModel> journeys);

    void onGetJourneyListByPageFailed(String errorMessage);
}
