package com.evvirix.journey.receive;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evvirix.journey.http.util.ApiHelper;

/**
 * Counts calls and call time into ApiHelper.deviceInfo, which uploads sampleCount as callCount and
 * lastTimestamp as callTime (seconds).
 */
class CallStateListener extends PhoneStateListener {
    final PhoneReceiver receiver;
    CallStateListener(PhoneReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Ringing or off hook starts one call, counted once; going idle adds its length.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (PhoneReceiver.lastCallTime != 0) {
                ApiHelper.deviceInfo.lastTimestamp += (System.currentTimeMillis() - PhoneReceiver.lastCallTime) / 1000;
                PhoneReceiver.lastCallTime = 0;
            }
        } else if (PhoneReceiver.lastCallTime == 0) {
            ApiHelper.deviceInfo.sampleCount += 1;
            PhoneReceiver.lastCallTime = System.currentTimeMillis();
        }
    }
}
