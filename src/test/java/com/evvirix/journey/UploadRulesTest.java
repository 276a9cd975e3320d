package com.evvirix.journey;

import com.evvirix.journey.http.listener.JourneyManager;
import com.renrivia.guguche.activity.DrivingEvaluationSystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.telematics.TelematicsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the SDK does with journeys that are not drives, and with a server that refuses its signature. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest extends JourneyTestSupport {

    @Test
    public void aRefusedSignatureIsShownAndTheJourneyStaysQueued() throws Exception {
        server.stop();
        server = new TelematicsServer("A_KEY_THE_APP_DOES_NOT_HAVE");
        host = "http://127.0.0.1:" + server.start(0);
        System.setProperty("journey.host", host);
        launchApp();
        driveWithHarshBraking();
        parkAndWait();

        Robolectric.buildActivity(DrivingEvaluationSystemActivity.class).setup();
        awaitMain(() -> "数据签名错误".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(0, server.uploads().size());
        assertEquals(1, queued()); // kept to be sent again
    }

    @Test
    public void aSlowTripIsNotADrive() throws Exception {
        launchApp();
        drive(repeat(4f, 240)); // 14 km/h, fast enough to start a journey, too slow to be a drive
        assertTrue(JourneyManager.isInDriving);
        parkAndWait();
        assertFalse(JourneyManager.isInDriving);
        assertFalse(new File(app.getFilesDir(), "pendingJourneys.sdf").exists()); // nothing queued
    }
}
