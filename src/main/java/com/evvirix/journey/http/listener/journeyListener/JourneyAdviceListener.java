package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.advice.JourneyAdviceModel;

/**
 * Result of JourneyManager.getJourneyAdvice. The failure message comes from
 * JourneyManager.JourneyStatusCodeMap and may be null.
 */
public interface JourneyAdviceListener {
    void onGetJourneyAdviceSuccess(JourneyAdviceModel advice);

    void onGetJourneyAdviceFailed(String errorMessage);
}
