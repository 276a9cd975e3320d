/*
 * Drives a journey with one unlock and a call of about two seconds in its middle, then checks the
 * counters and device number in its upload.
 */
package com.evvirix.journey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Unlocks and calls during a journey are counted into its upload. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUseTest extends JourneyTestSupport {

    @Test
    public void unlocksAndCallsDuringAJourneyAreUploaded() throws Exception {
        launchApp();
        drive(repeat(15f, 60));

        // Sixty seconds into the drive, so both events fall inside the journey.
        unlockAndCall();
        drive(repeat(15f, 150));
        parkAndWait();
        awaitUploaded(1);

        JSONObject upload = server.uploads().get(0);
        assertEquals(1, upload.getInt("unlockCount"));
        assertEquals(1, upload.getInt("callCount"));
        // At least 2 for a call that lasted about 2.1 s of wall time.
        assertTrue(upload.getLong("callTime") >= 2);
        assertEquals(IMEI, upload.getString("deviceNo"));
    }
}
