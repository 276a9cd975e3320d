package com.evvirix.journey;

import android.widget.CheckBox;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.DrivingEvaluationSystemActivity;
import com.renrivia.guguche.activity.JourneySettingActivity;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.utils.JourneyConfig;
import com.renrivia.guguche.utils.SharedPrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The trip switch in JourneySettingActivity starts a journey at once and stops it, which
 * uploads it; while it is off, saved or just switched, drives are not recorded; when it is off,
 * DrivingEvaluationSystemActivity offers to turn it on.
 */
@RunWith(RobolectricTestRunner.class)
public class TripSwitchTest extends JourneyTestSupport {

    @Test
    public void theSwitchStartsAndStopsAJourney() throws Exception {
        SharedPrefsUtils.setStringPreference(app, "journey_switch_state", "off"); // saved by an earlier run
        launchApp();
        drive(repeat(15f, 200));
        parkAndWait();
        settle();
        assertEquals(0, server.uploads().size()); // off: the drive is not recorded
        assertEquals(0, queued());

        JourneySettingActivity settings = Robolectric.buildActivity(JourneySettingActivity.class).setup().get();
        CheckBox trip = (CheckBox) settings.findViewById(R.id.start_journey_switch);
        assertFalse(trip.isChecked());
        long first = fixTime / 1000;
        trip.performClick(); // on: a journey starts at once, so the first fix is in it
        drive(repeat(15f, 200));
        trip.performClick(); // off: the journey ends and is uploaded
        awaitUploaded(1);
        assertEquals("off", SharedPrefsUtils.getStringPreference(settings, "journey_switch_state"));

        JSONObject upload = server.uploads().get(0);
        assertEquals(first, samples(upload).getJSONObject(0).getLong("gpsTime"));
        assertEquals(200, samples(upload).length());

        drive(repeat(15f, 200)); // off again: the next drive is not recorded
        parkAndWait();
        settle();
        assertEquals(1, server.uploads().size());
    }

    @Test
    public void switchedOffBeforeAnyFixTheJourneyEnds() throws Exception {
        launchApp();
        CheckBox trip = (CheckBox) Robolectric.buildActivity(JourneySettingActivity.class).setup().get()
                .findViewById(R.id.start_journey_switch);
        trip.performClick(); // off
        trip.performClick(); // on
        assertTrue(JourneyManager.isInDriving);
        trip.performClick(); // off
        assertFalse(JourneyManager.isInDriving);
    }

    @Test
    public void whenOffTheEvaluationScreenOffersToTurnItOn() throws Exception {
        launchApp();
        SharedPrefsUtils.setStringPreference(app, "journey_switch_state", "off");
        Robolectric.buildActivity(DrivingEvaluationSystemActivity.class).setup();
        assertFalse(JourneyManager.isInDriving);

        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("on", SharedPrefsUtils.getStringPreference(app, "journey_switch_state"));
        assertTrue(JourneyManager.isInDriving);
        assertTrue(JourneyConfig.isAutoMode);
    }
}
