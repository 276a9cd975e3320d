/*
 * Countdown owned by HandleJourneyService that ignores its ticks. When it finishes, it logs the
 * action name and broadcasts the service's refreshDataIntent.
 */
package com.evvirix.journey;

import android.os.CountDownTimer;

import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyLogger;

class RefreshDataTimer extends CountDownTimer {
    final HandleJourneyService hostService;
    RefreshDataTimer(HandleJourneyService hostService, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.hostService = hostService;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        JourneyLogger.log(HandleJourneyService.TAG, JourneyConfig.REFRESH_DATA_MESSAGE_ACTION ) ;
        hostService.sendBroadcast(hostService.refreshDataIntent);
    }
}
