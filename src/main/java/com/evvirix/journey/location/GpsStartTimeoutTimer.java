/*
 * A 60 s countdown started by each switch into GPS no-journey mode. If no trip has been confirmed
 * when it ends, it returns LocationManager to network mode. If a trip has started, the mode check
 * makes it do nothing.
 */
package com.evvirix.journey.location;

import android.os.CountDownTimer;

import com.evvirix.journey.utils.JourneyLogger;

class GpsStartTimeoutTimer extends CountDownTimer {
    final LocationManager manager;
    GpsStartTimeoutTimer(LocationManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {

        if(manager.locationMode.equals(manager.gpsNoJourneyMode)) {

            JourneyLogger.log(LocationManager.TAG, "60s内没启动，切回网络定位模式");

            manager.switchToNetLocationMode();

        }

    }
}
