package com.evvirix.journey.utils;

import android.util.Log;

/**
 * The SDK's log. Writes through android.util.Log only while JourneyConfig.isLogEnnable is true.
 */
public class JourneyLogger {

    public static void log(String tag, String msg) {
        if (JourneyConfig.isLogEnnable) {
            Log.d(tag, msg);
        }
    }
}
