/*
 * A 9 s countdown in LocationManager that ignores its ticks. When it finishes, it clears
 * accelCooldown so the next hard acceleration or braking can be recorded.
 */
package com.evvirix.journey.location;

import android.os.CountDownTimer;

class AccelCooldownTimer extends CountDownTimer {
    final LocationManager manager;
    AccelCooldownTimer(LocationManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        manager.accelCooldown = false;
    }
}
