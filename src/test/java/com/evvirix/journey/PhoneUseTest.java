package com.evvirix.journey;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 39: unlocks and calls during a journey are counted into its upload. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUseTest extends JourneyTestSupport {

    @Test
    public void unlocksAndCallsDuringAJourneyAreUploaded() throws Exception {
        launchApp();
        drive(repeat(15f, 60));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        Thread.sleep(2100); // the SDK times calls by the wall clock
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        drive(repeat(15f, 150));
        parkAndWait();
        awaitUploaded(1);

        JSONObject upload = server.uploads().get(0);
        assertEquals(1, upload.getInt("unlockCount"));
        assertEquals(1, upload.getInt("callCount"));
        assertTrue(upload.getLong("callTime") >= 2);
        assertEquals(IMEI, upload.getString("deviceNo"));
    }
}
