package com.renrivia.guguche;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivia.guguche.activity.LoadingActivity;
import com.renrivia.guguche.activity.LoginActivity;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.utils.Encrypt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.app.AppServer;
import server.telematics.TelematicsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's tests and for the start command: the stand-in server on loopback with the
 * settings pointed at it, the manifest's permissions granted as an install would, the main looper advanced,
 * and screens followed from the Intents the app starts.
 */
public final class AppHarness {

    /** The seeded account of the server stand-in. */
    public static final String PHONE = "13800138000", PASSWORD = "123456";

    /** The phone's IMEI. */
    public static final String IMEI = "861234567890123";

    private AppHarness() {
    }

    /** The telematics stand-in of the journey SDK, with the secret key LoadingActivity sets. */
    public static TelematicsServer telematics;

    /** Starts fresh server stand-ins and grants the manifest's permissions. Call before the first screen. */
    public static String startServer() throws Exception {
        String base = AppServer.start();
        telematics = new TelematicsServer("YOUR_JOURNEY_SECRET_KEY");
        System.setProperty("journey.host", "http://127.0.0.1:" + telematics.start(0));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // the phone's IMEI (the journey user id) and ANDROID_ID, as a device of the app's era has them
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return base;
    }

    /** Posts a form to a stand-in as another client would, and returns the reply's body. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The form fields that sign a request as the logged-in user. */
    public static String signedIn() throws Exception {
        return "cellphone=" + PHONE + "&customcode=" + MyInfoFragment2.customkey
                + "&pwd=" + URLEncoder.encode(Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey), "UTF-8");
    }

    /** The password changed on another device: the app's signed requests are refused from then on. */
    public static void changePasswordElsewhere() throws Exception {
        post(AppConfig.APP_HTTP_SAVEPWD, signedIn() + "&pwd1=654321&pwd2=654321");
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Advances the main looper until the condition holds, while the network answers on other threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** Launches LoadingActivity and follows it, after the fade, to MainActivity. */
    public static MainActivity launch() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idleFor(1500);
        return follow(loading, MainActivity.class);
    }

    /** Starts the screen the given one opened last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T to = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return to;
    }

    /** The text a person sees on a screen, in view order. */
    public static String shownText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof EditText)) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Logs the seeded user in through LoginActivity, as a person would, and returns the finished screen. */
    public static LoginActivity logIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_account_et, PHONE);
        type(login, R.id.user_pwd_et, PASSWORD);
        click(login, R.id.commit_btn);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }
}
