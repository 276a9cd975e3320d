package com.evvirix.journey;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.amap.api.location.AMapLocation;
import com.evvirix.journey.data.DeviceInfo;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.http.util.FileObjectStore;
import com.evvirix.journey.location.LocationManager;
import com.evvirix.journey.receive.PhoneReceiver;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.LocationBuffer;
import com.renrivia.guguche.AppHarness;
import com.renrivia.guguche.activity.LoadingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import server.telematics.TelematicsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the journey tests share: the SDK state of a fresh process, the telematics stand-in on a free
 * loopback port with journey.host pointed at it, the app opened as a user opens it, and fixes
 * delivered to LocationManager as the AMap client delivers them.
 */
public abstract class JourneyTestSupport {

    static final String SECRET = "YOUR_JOURNEY_SECRET_KEY";
    static final String IMEI = AppHarness.IMEI;
    static final double LAT = 31.2304, LNG = 121.4737;
    /** What a failing server or its proxy may answer with. */
    static final String ERROR_PAGE = "<div style=\"width:100%\">502 Bad Gateway</div>";

    Application app;
    TelematicsServer server;
    String host;
    /** Time of the next fix: 2024-05-10 08:00:00 on this machine's clock. */
    long fixTime;
    long fixStep = 1000;
    float bearing = 90;
    double lng = LNG;
    HttpServer failing;
    ServiceController<HandleJourneyService> handleService;
    ServiceController<JourneyService> journeyService;

    @Before
    public void freshProcess() throws Exception {
        resetSdkStatics();
        fixTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-05-10 08:00:00").getTime();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony()).setDeviceId(IMEI);

        server = new TelematicsServer(SECRET);
        host = "http://127.0.0.1:" + server.start(0);
        System.setProperty("journey.host", host);
    }

    /** Robolectric keeps the SDK's statics from test to test; a new process starts without them. */
    void resetSdkStatics() throws Exception {
        Field instance = LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocationBuffer.clearAll();
        ApiHelper.deviceInfo = new DeviceInfo();
        PhoneReceiver.lastUnlockTime = 0;
        PhoneReceiver.lastCallTime = 0;
        JourneyManager.isInDriving = false;
        JourneyConfig.isAutoMode = true;
    }

    /** The process dies and starts again: the services go, the SDK's statics are lost, files stay. */
    void restartProcess() throws Exception {
        journeyService.destroy();
        handleService.destroy();
        resetSdkStatics();
    }

    @After
    public void stopServer() {
        server.stop();
        if (failing != null) failing.stop(0);
        System.clearProperty("journey.host");
    }

    /** A host that answers every request with HTTP 500 and this body. */
    String failingHost(String body) throws Exception {
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] out = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(500, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        failing.start();
        return "http://127.0.0.1:" + failing.getAddress().getPort();
    }

    TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Opens the app as a user does: LoadingActivity sets the SDK up and starts HandleJourneyService,
     * which starts JourneyService; the system then runs both.
     */
    void launchApp() {
        Robolectric.buildActivity(LoadingActivity.class).create();
        handleService = Robolectric.buildService(HandleJourneyService.class, nextStarted(HandleJourneyService.class))
                .create().startCommand(0, 1);
        journeyService = Robolectric.buildService(JourneyService.class, nextStarted(JourneyService.class))
                .create().startCommand(0, 1);
    }

    /** The next start asked for of the given service; others (MainService, the AMap client's) are skipped. */
    Intent nextStarted(Class<?> service) {
        Intent next = shadowOf(app).getNextStartedService();
        while (!next.getComponent().getClassName().equals(service.getName())) {
            next = shadowOf(app).getNextStartedService();
        }
        return next;
    }

    /** GPS fixes fixStep ms apart (one second unless set), moving east at the given speeds (m/s). */
    void drive(float... speeds) {
        for (float speed : speeds) {
            lng += speed / (111320 * Math.cos(Math.toRadians(LAT)));
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(LAT);
            fix.setLongitude(lng);
            fix.setSpeed(speed);
            fix.setBearing(bearing);
            fix.setAccuracy(5);
            fix.setSatellites(9);
            fix.setTime(fixTime);
            fixTime += fixStep;
            LocationManager.getInstance().onLocationChanged(fix);
        }
    }

    /** A drive of about 3.5 minutes at 54 km/h with one harsh braking (15, 10, 5 m/s) in it. */
    void driveWithHarshBraking() {
        drive(repeat(15f, 100));
        drive(10f, 5f, 8f, 11f, 14f);
        drive(repeat(15f, 110));
    }

    static float[] repeat(float speed, int n) {
        float[] speeds = new float[n];
        java.util.Arrays.fill(speeds, speed);
        return speeds;
    }

    /** The phone unlocked once, then a call of about two seconds. */
    void unlockAndCall() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        Thread.sleep(2100); // the SDK times calls by the wall clock
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    /** Parked: a few still fixes, then ten minutes with no GPS fix, which ends the journey. */
    void parkAndWait() {
        drive(0f, 0f, 0f);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(11));
    }

    /**
     * Runs the main looper until done is true. HTTP answers come back to it from the HTTP client's
     * threads, so this also waits (in real time, up to 15 s) for them.
     */
    static void awaitMain(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Journeys waiting in the SDK's upload queue file. */
    int queued() {
        List<?> queue = (List<?>) FileObjectStore.loadObject("pendingJourneys.sdf", app);
        return queue == null ? 0 : queue.size();
    }

    /** Waits until the stand-in holds n journeys and the SDK has taken the uploaded ones off its queue. */
    void awaitUploaded(int n) throws Exception {
        awaitMain(() -> server.uploads().size() == n && queued() == 0);
    }

    /** Lets the HTTP client's answers arrive for about a second. */
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static JSONArray samples(JSONObject upload) throws Exception {
        return upload.getJSONArray("mobileTelemetry");
    }

    static int countType(JSONObject upload, int type) throws Exception {
        int n = 0;
        for (int i = 0; i < samples(upload).length(); i++) {
            if (samples(upload).getJSONObject(i).getInt("msgType") == type) n++;
        }
        return n;
    }
}
