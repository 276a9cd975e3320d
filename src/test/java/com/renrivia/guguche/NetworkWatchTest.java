/*
 * Checks that MainService turns each system connectivity broadcast into the app's own AT_NET
 * broadcast, and that an image still loads after the last change. The test launches the app,
 * starts the service and sends three CONNECTIVITY_ACTION broadcasts. Before each one it sets the
 * shadow ConnectivityManager's active network: first the default, then none, then connected Wi-Fi.
 * It idles the main looper after every send. It then checks the AT_NET actions in the order they
 * were sent, opens the VIN check screen and waits for its example image to become a
 * PicassoDrawable.
 */
package com.renrivia.guguche;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.activity.ValidateCarActivity;
import com.renrivia.guguche.service.BroadcastActions;
import com.renrivia.guguche.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainService turns connectivity changes into the app's AT_NET_* broadcasts; images load after them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkWatchTest {

    @Test
    public void connectivityChangesBecomeAppBroadcastsAndImagesStillLoad() throws Exception {
        AppHarness.startServer();
        MainActivity main = AppHarness.launch(); // the home tab's images: Picasso now watches the network
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(MainService.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        // The shadow ConnectivityManager still reports its default active network here, which the
        // assertion below expects to produce AT_NET_CONNECTED.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast now, while the active network is still the one set for it;
        // without this, the receiver could read a later state.
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, the next broadcast is expected to produce AT_NET_DISSCONNECT.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded intents include the three CONNECTIVITY_ACTION intents sent above, in send
        // order; only actions starting with "AT_NET" are kept.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        StringBuilder actions = new StringBuilder();
        for (Intent i : sent) {
            if (i.getAction().startsWith("AT_NET")) actions.append(i.getAction()).append(' ');
        }
        // Each kept action is followed by one space, so the expected string also ends with a
        // space.
        assertEquals(BroadcastActions.AT_NET_CONNECTED + " " + BroadcastActions.AT_NET_DISSCONNECT + " "
                + BroadcastActions.AT_NET_CONNECTED + " ", actions.toString());
        // after the switch to Wi-Fi an image still loads
        AppHarness.click(main, R.id.queary_weibao_ll);
        ImageView image = (ImageView) AppHarness.follow(main, ValidateCarActivity.class).findViewById(R.id.iv_example_bg);
        // Each poll advances the clock 50 ms, so several polls are needed to reach Picasso's 200
        // ms hand-over; the drawable is matched by its simple class name.
        AppHarness.waitUntil(() -> { // Picasso hands results over in batches every 200 ms of the clock
            AppHarness.idleFor(50);
            return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }
}
