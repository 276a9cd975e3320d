/*
 * Counts screen unlocks and starts call-state monitoring from system broadcasts, and writes the
 * results into the shared ApiHelper.deviceInfo object. The first broadcast an instance handles
 * fetches the TelephonyManager and copies the device id into deviceInfo. After that, unlock
 * broadcasts raise deviceInfo.unlockCount, outgoing-call broadcasts are only logged, and any other
 * action registers a CallStateListener for call-state changes. Unlock timing lives in static
 * fields, so every receiver instance in the process shares it.
 */
package com.evvirix.journey.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evvirix.journey.http.util.ApiHelper;

public class PhoneReceiver extends BroadcastReceiver {

    private TelephonyManager telephonyManager;

    public static boolean screenUnlocked = false;

    public static long lastCallTime = 0L;

    PhoneStateListener phoneStateListener = new CallStateListener(this);

    public static long lastUnlockTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is cached per receiver instance, so the device id is copied only when this
        // instance receives its first broadcast.
        if (telephonyManager == null){
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ApiHelper.deviceInfo.deviceId = telephonyManager.getDeviceId();
        }
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            //用户解锁
            Log.d("PhoneReceiver", "解锁======================================");
            Log.d("PhoneReceiver", "System.currentTimeMillis() == " + System.currentTimeMillis());
            Log.d("PhoneReceiver", "lastUnlockTime1 == " + lastUnlockTime);
            Log.d("PhoneReceiver", "System.currentTimeMillis() - lastUnlockTime == " + (System.currentTimeMillis() - lastUnlockTime));
            // An unlock less than 1000 ms after the previous one is not counted. lastUnlockTime is
            // refreshed on every unlock, not only on counted ones, so a burst keeps extending the
            // window: unlocks at 5000, 5800 and 6600 ms count once, because each gap is 800 ms.
            if (lastUnlockTime == 0 || System.currentTimeMillis() - lastUnlockTime > 1000){
                ApiHelper.deviceInfo.unlockCount += 1;
                Log.d("PhoneReceiver", "ApiHelper.deviceInfo.unlockCount" + ApiHelper.deviceInfo.unlockCount);
            }
            lastUnlockTime = System.currentTimeMillis();
            Log.d("PhoneReceiver", "lastUnlockTime2 == " + lastUnlockTime);
        }
        else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
        {
            Log.d("PhoneReceiver", "去电======================================");
        }
        else {
            Log.d("PhoneReceiver", "来电======================================");
            // Any action other than unlock or outgoing call lands here and registers this
            // instance's listener object, which was built with a reference back to this receiver.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
