package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDailyModel;

import java.util.List;

/**
 * Result of JourneyManager.getDailyJourney: one entry per day, newest first. The failure message
 * comes from JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface DailyJourneyListener {
    void onGetDailyJourneySuccess(List<JourneyDailyModel> journeys);

    void onGetDailyJourneyFailed(String errorMessage);
}
