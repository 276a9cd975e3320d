package com.renrivia.guguche;

import com.evvirix.journey.http.util.ApiHelper;
import com.renrivia.guguche.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher (and the start of every other test) leads to MainActivity's first tab. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainActivityAndLoggedInUserLogsIn() throws Exception {
        AppHarness.startServer();
        MainActivity main = AppHarness.launch();
        AppHarness.idleFor(1000);
        assertTrue(AppHarness.shownText(main).contains("一键估值"));
        assertEquals(AppHarness.IMEI, ApiHelper.userIdKey); // the journey user id, from the phone's IMEI
        AppHarness.logIn();
    }
}
