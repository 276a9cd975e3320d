/*
 * A 10 min countdown that each GPS-provider fix restarts during a journey. If no GPS fix arrives
 * in that time, it ends the trip, but only while still in journey mode.
 */
package com.evvirix.journey.location;

import android.os.CountDownTimer;

class JourneyIdleTimer extends CountDownTimer {
    final LocationManager manager;
    JourneyIdleTimer(LocationManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        if(manager.locationMode.equals(manager.gpsJourneyMode))
            manager.onJourneyStop();
    }
}
