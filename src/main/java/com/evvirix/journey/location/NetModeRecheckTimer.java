/*
 * A 10 min countdown started by LocationManager.start. If network mode is still active when it
 * ends, it switches to GPS no-journey mode for a GPS check. It then restarts itself, so it repeats
 * every 10 minutes.
 */
package com.evvirix.journey.location;

import android.os.CountDownTimer;

import com.evvirix.journey.utils.JourneyLogger;

class NetModeRecheckTimer extends CountDownTimer {
    final LocationManager manager;
    NetModeRecheckTimer(LocationManager manager, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {

        if(manager.locationMode.equals(manager.netLocationMode)) {
            JourneyLogger.log(LocationManager.TAG, "every 10 mins, switch to GPS no journey mode !") ;
            manager.switchToGpsNoJourneyMode();
        }
        manager.netModeRecheckTimer.cancel();
        manager.netModeRecheckTimer.start();
    }
}
