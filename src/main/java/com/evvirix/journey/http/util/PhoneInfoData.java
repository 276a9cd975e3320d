package com.evvirix.journey.http.util;

/**
 * The phone-use counters of the current journey. They are held in ApiHelper.deviceInfo, which
 * PhoneReceiver and CallStateListener count into and the upload reads.
 */
public class PhoneInfoData {

    /**
     * Called at journey start: unlocks and calls counted from now on belong to this journey.
     */
    public static void collect() {
        ApiHelper.deviceInfo.reset();
    }
}
