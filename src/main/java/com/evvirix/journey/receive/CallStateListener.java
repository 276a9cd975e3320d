package com.evvirix.journey.receive;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evvirix.journey.http.util.ApiHelper;

/**
 * Counts calls and call time (seconds) into ApiHelper.deviceInfo, which the journey upload sends
 * as callCount and callTime.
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
                ApiHelper.deviceInfo.callTime += (System.currentTimeMillis() - PhoneReceiver.lastCallTime) / 1000;
                PhoneReceiver.lastCallTime = 0;
            }
        } else if (PhoneReceiver.lastCallTime == 0) {
            ApiHelper.deviceInfo.callCount += 1;
            PhoneReceiver.lastCallTime = System.currentTimeMillis();
        }
    }
}
