package com.evvirix.journey;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;

import com.evvirix.journey.utils.StepDetector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The running SDK starts and ends a journey by itself from the fixes it gets, queues it in
 * a file and uploads it gzip-encoded and signed; a queued journey survives a restart, queued
 * journeys are each sent once, a failed upload is retried, and a stopped service lets go.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest extends JourneyTestSupport {

    @Test
    public void drivingMakesAJourneyThatIsUploaded() throws Exception {
        launchApp();
        long start = fixTime / 1000;

        driveWithHarshBraking();
        parkAndWait();
        awaitUploaded(1);

        JSONObject upload = server.uploads().get(0);
        assertEquals(IMEI, upload.getString("userId"));
        assertEquals(3, samples(upload).getJSONObject(0).getInt("msgType"));
        assertEquals(start + 2, samples(upload).getJSONObject(0).getLong("gpsTime")); // the 2nd moving fix starts it
        assertEquals(4, samples(upload).getJSONObject(samples(upload).length() - 1).getInt("msgType"));
        assertEquals(1, countType(upload, 52));
        assertEquals(0, countType(upload, 51));
    }

    @Test
    public void eventsAreFoundInFixesUnderASecondApartAndABendThroughNorthIsNoTurn() throws Exception {
        launchApp();
        fixStep = 900;
        for (int i = 0; i < 100; i++) {
            bearing = (350 + i) % 360; // one degree a fix
            drive(15f);
        }
        drive(10f, 5f, 8f, 11f, 14f);
        drive(repeat(15f, 110));
        parkAndWait();
        awaitUploaded(1);
        assertEquals(1, countType(server.uploads().get(0), 52));
        assertEquals(0, countType(server.uploads().get(0), 53));
    }

    /** The system stops the journey service, waiting for a drive or in one, and may start it again. */
    @Test
    public void aStoppedServiceLetsGoAndStartsAfresh() throws Exception {
        launchApp();
        journeyService.destroy(); // waiting
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // its timers run out
        journeyService = Robolectric.buildService(JourneyService.class).create();
        drive(repeat(15f, 10));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(StepDetector.getInstance()));
        journeyService.destroy(); // in a drive
        assertFalse(shadowOf(sensors).hasListener(StepDetector.getInstance()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // its timers run out
    }

    @Test
    public void aQueuedJourneySurvivesARestart() throws Exception {
        System.setProperty("journey.host", host + "/unreachable"); // the stand-in answers 404 there
        launchApp();
        driveWithHarshBraking();
        parkAndWait();
        settle();
        assertEquals(0, server.uploads().size());
        assertTrue(new File(app.getFilesDir(), "pendingJourneys.sdf").exists());

        restartProcess();
        System.setProperty("journey.host", host);
        launchApp();
        awaitUploaded(1);
        assertEquals(1, countType(server.uploads().get(0), 52));
    }

    @Test
    public void queuedJourneysAreEachSentOnce() throws Exception {
        System.setProperty("journey.host", host + "/unreachable");
        launchApp();
        driveWithHarshBraking();
        parkAndWait();
        driveWithHarshBraking();
        parkAndWait();
        settle();
        assertEquals(2, queued());

        System.setProperty("journey.host", host);
        awaitMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the retry's delay
            return server.uploads().size() == 2 && queued() == 0;
        });
        settle();
        assertEquals(2, ShadowLog.getLogsForTag("HandleJourneyService").stream()
                .filter(log -> log.msg.startsWith("upload journey finished")).count());
    }

    @Test
    public void aFailedUploadIsRetried() throws Exception {
        retriedAfterFailingAt(host + "/unreachable"); // the stand-in answers 404 there
    }

    @Test
    public void anUploadAnsweredWithAnErrorPageIsRetried() throws Exception {
        retriedAfterFailingAt(failingHost(ERROR_PAGE));
    }

    private void retriedAfterFailingAt(String failingHost) throws Exception {
        System.setProperty("journey.host", failingHost);
        launchApp();
        driveWithHarshBraking();
        parkAndWait();
        settle();
        assertEquals(0, server.uploads().size());

        System.setProperty("journey.host", host);
        awaitMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the retry's delay
            return server.uploads().size() == 1 && queued() == 0;
        });
    }
}
