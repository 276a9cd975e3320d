package com.evvirix.journey;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.DrivingEvaluationSystemActivity;
import com.renrivia.guguche.activity.JourneyHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a drive, DrivingEvaluationSystemActivity shows the totals, the latest
 * journey and the recent scores, phone use costing points, and a failing server as a network
 * error; its history link opens JourneyHistoryActivity with the day and its journeys, which expand
 * and collapse.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingEvaluationTest extends JourneyTestSupport {

    @Test
    public void theEvaluationScreenShowsTheJourney() throws Exception {
        driveAndUpload();
        DrivingEvaluationSystemActivity screen = Robolectric.buildActivity(DrivingEvaluationSystemActivity.class).setup().get();
        // The label reads 最近1次平均得分 only once the server's answer has been applied, so it is the
        // sign that the other fields are filled.
        awaitMain(() -> text(screen, R.id.latest_num_tv).equals("最近1次平均得分"));

        String score = text(screen, R.id.overall_score_tv);
        assertTrue(Integer.parseInt(score) < 100); // the harsh braking costs points
        // Fixes start at 08:00:00 and the journey starts at 08:00:02; 215 driving fixes and three
        // still ones end at 08:03:37, so the journey lasts 3 min 35 s.
        assertEquals("08:00:02", text(screen, R.id.start_time_tv));
        assertEquals("08:03:37", text(screen, R.id.end_time_tv));
        assertEquals("0:03:35", text(screen, R.id.time2_tv));
        // With a single journey, its score, the big figure and the recent average are the same
        // number.
        assertEquals(score, text(screen, R.id.mileage_big_tv));
        assertEquals(score, text(screen, R.id.latest_seven_average_tv));
        assertEquals("0:03:35", text(screen, R.id.time_tv));
        // The moving fixes cover about 100 × 15 + 48 + 110 × 15 = 3198 m, a bit over 3 km.
        assertTrue(Double.parseDouble(text(screen, R.id.mileage_tv)) > 3);
        WebView chart = (WebView) screen.findViewById(R.id.webview);
        // The chart URL lists the recent scores, each followed by a comma, so one journey ends in
        // its score and a comma.
        assertTrue(shadowOf(chart).getLastLoadedUrl().endsWith(score + ","));
        // checkActivities(true) makes startActivity throw when nothing handles the intent, so the
        // loop shows the page's client takes tel, sms and geo links without starting an unresolved
        // activity.
        shadowOf(screen.getApplication()).checkActivities(true); // no app here dials, texts or shows a map
        for (String link : new String[]{"tel:4008001234", "sms:4008001234", "geo:31.3,120.6"})
            assertTrue(shadowOf(chart).getWebViewClient().shouldOverrideUrlLoading(chart, link)); // no crash
    }

    @Test
    public void phoneUseLowersTheScoreOfTheSameDrive() throws Exception {
        driveAndUpload();
        // The second drive repeats the first route and braking but adds an unlock and a call of
        // about two seconds before parking.
        driveWithHarshBraking();
        unlockAndCall();
        parkAndWait();
        awaitUploaded(2);

        DrivingEvaluationSystemActivity screen = Robolectric.buildActivity(DrivingEvaluationSystemActivity.class).setup().get();
        awaitMain(() -> text(screen, R.id.latest_num_tv).equals("最近2次平均得分"));
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        String[] scores = url.substring(url.lastIndexOf('=') + 1).split(","); // newest first
        assertEquals(scores[0], text(screen, R.id.mileage_big_tv));
        // Same route and braking, so the lower newest score comes from the phone use.
        assertTrue(Integer.parseInt(scores[0]) < Integer.parseInt(scores[1]));
    }

    @Test
    public void aFailingServerIsShownAsANetworkError() throws Exception {
        launchApp();
        System.setProperty("journey.host", failingHost(ERROR_PAGE));
        Robolectric.buildActivity(DrivingEvaluationSystemActivity.class).setup();
        awaitMain(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHistoryShowsTheDayAndItsJourneys() throws Exception {
        driveAndUpload();
        DrivingEvaluationSystemActivity screen = Robolectric.buildActivity(DrivingEvaluationSystemActivity.class).setup().get();
        screen.findViewById(R.id.history_tv).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(JourneyHistoryActivity.class.getName(), opened.getComponent().getClassName());
        // Built with the intent the click produced, so the history screen gets whatever extras the
        // evaluation screen put in it.
        JourneyHistoryActivity history = Robolectric.buildActivity(JourneyHistoryActivity.class, opened).setup().get();
        RecyclerView days = (RecyclerView) history.findViewById(R.id.recyclerview);
        awaitMain(() -> days.getAdapter() != null && days.getChildCount() == 1);

        View day = days.getChildAt(0);
        // The date comes from the simulated fix times, which start on 2024-05-10.
        assertEquals("2024-05-10", text(day, R.id.date_tv));
        assertEquals("0:03:35", text(day, R.id.time_day_tv));
        ListView journeys = (ListView) day.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, journeys.getVisibility());
        assertEquals(1, journeys.getAdapter().getCount());
        // The row is built straight from the adapter, since the ListView inside a RecyclerView row
        // need not have laid out its children.
        View journey = journeys.getAdapter().getView(0, null, journeys);
        assertEquals("08:00:02-08:03:37", text(journey, R.id.time_tv));
        // One journey that day, so the day's score is that journey's score.
        assertEquals(text(day, R.id.score_day_tv), text(journey, R.id.single_score_tv));

        // Each click on the switch toggles the journey list between gone and visible.
        day.findViewById(R.id.switch_show_detail).performClick();
        assertEquals(View.GONE, journeys.getVisibility());
        day.findViewById(R.id.switch_show_detail).performClick();
        assertEquals(View.VISIBLE, journeys.getVisibility());
    }

    private void driveAndUpload() throws Exception {
        launchApp();
        driveWithHarshBraking();
        parkAndWait();
        awaitUploaded(1);
    }

    /**
     * The id must name a TextView that the screen contains.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
