package com.renrivia.guguche;

import com.renrivia.guguche.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the server stand-in on loopback, then the launcher under Robolectric,
 * followed to MainActivity; prints what the first tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + AppHarness.startServer());
        MainActivity main = AppHarness.launch();
        AppHarness.idleFor(2000);
        System.out.println("== " + main.getClass().getSimpleName() + " shows:\n" + AppHarness.shownText(main));
    }
}
