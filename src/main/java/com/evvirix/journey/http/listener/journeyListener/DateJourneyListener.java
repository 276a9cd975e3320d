package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDateModel;

import java.util.List;

/**
 * Result of JourneyManager.getDay/Week/Month/YearJourney. The failure message comes from
 * JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface DateJourneyListener {
    void onGetDateJourneySuccess(List<JourneyDateModel> journeys);

    void onGetDateJourneyFailed(String errorMessage);
}
