/*
 * Checks that a place's moon and sun data reach both the home's place panel and the ephemerides
 * page, with a test backend answering for place 5913. The class setup starts that backend once and
 * queues a forecast reply and a three-day ephemerides reply, and the class teardown stops it. The
 * test opens the panel from the home's header, checks its moon row, then taps that row and
 * captures the intent it starts. It then builds the ephemerides activity from that intent and
 * checks its texts, month grid, request parameters and sun view.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class EphemeridesActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma");
        // Builds the ephemerides reply for days 13 to 15. Each day's moon rise is 10:5 followed by
        // day minus 11, and its illumination is day plus 7, so day 14 gives 10:53 and 21.0.
        StringBuilder days = new StringBuilder("{\"placeId\":5913,\"realPlaceId\":5913,\"placeName\":\"Roma\",\"ephemerides\":[");
        for (int day = 13; day <= 15; day++) {
            // The comma is added only before days after the 13th, which keeps the JSON array
            // valid.
            days.append(day > 13 ? "," : "").append("{\"day\":\"2026-12-").append(day).append("\",")
                    .append("\"sunRisesAndSets\":\"RISES_AND_SETS\",\"twilightRisesAndSets\":\"RISES_AND_SETS\",")
                    .append("\"sunRise\":\"2026-12-").append(day).append("T07:29:00\",\"sunSet\":\"2026-12-").append(day).append("T16:39:00\",")
                    .append("\"morningTwilight\":\"2026-12-").append(day).append("T06:58:00\",\"eveningTwilight\":\"2026-12-").append(day).append("T17:10:00\",")
                    .append("\"moonRise\":\"10:5").append(day - 11).append(":00\",\"moonSet\":\"21:18:00\",")
                    .append("\"phase\":\"WAXING_CRESCENT\",\"illuminatedPercentage\":").append(day + 7).append(".0,\"moonPhase\":0}");
        }
        // Closes the array and object before the reply is registered for the ephemerides path of
        // place 5913.
        TestEnvironment.reply("weatherapi/v3/ephemerides/5913", "default.json", days.append("]}").toString());
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once after all tests, matching the single start in the class setup.
        TestEnvironment.stop();
    }

    @Test
    public void theLocationPanelOpensTheMoonAndSunOfTheDay() {
        Intent opened;
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            // The home's header opens the panel of the place, whose sun and moon row opens the
            // ephemerides.
            activity.findViewById(R.id.home_header).performClick();
            // Lets the panel load before its texts are read, since the asserted strings come from
            // the backend replies.
            TestEnvironment.run(1500);
            List<String> panel = TestEnvironment.texts(activity.getSupportFragmentManager().findFragmentById(R.id.right_drawer).getView());
            // 10:52 is the 13th's moon rise, which is 13 minus 11 giving 2.
            assertTrue(panel.toString(), panel.contains("Rise 10:52 \u00b7 Set 21:18"));
            assertTrue(panel.toString(), panel.contains("Waxing crescent"));
            activity.findViewById(R.id.ephemeridesContainer).performClick();
            // Robolectric records the start instead of launching the activity. The intent is kept
            // outside the block because the home's controller is closed when the block ends.
            opened = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EphemeridesActivity.class.getName(), opened.getComponent().getClassName());

        // Builds the activity from the captured intent, so it gets whatever the home's click put
        // into it.
        try (ActivityController<EphemeridesActivity> controller = Robolectric.buildActivity(EphemeridesActivity.class, opened).setup()) {
            TestEnvironment.run(2000);
            List<String> texts = TestEnvironment.texts(controller.get().getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Waxing crescent"));
            assertTrue(texts.toString(), texts.contains("21% illuminated"));
            // 10:53 and 21% both come from the 14th: 14 minus 11 gives 3, and 14 plus 7 gives 21.
            assertTrue(texts.toString(), texts.contains("10:53"));
            // The month's calendar holds its days although the data starts on the 13th.
            List<String> month = TestEnvironment.texts(controller.get().findViewById(R.id.monthGrid));
            assertTrue(month.toString(), month.contains("14"));
            // From the first day of the month before the place's day, three months.
            assertNotNull(TestEnvironment.backend.requests().toString(),
                    TestEnvironment.lastRequest("v3/ephemerides/5913", "from", "2026-11-01", "days", "92"));

            // The page's switch shows the sun.
            controller.get().findViewById(R.id.switchButton).performClick();
            TestEnvironment.run(1500);
            texts = TestEnvironment.texts(controller.get().getWindow().getDecorView());
            // 07:29 and 16:39 are the sun rise and set shared by every day in the reply.
            assertTrue(texts.toString(), texts.contains("07:29"));
            assertTrue(texts.toString(), texts.contains("16:39"));
        }
    }
}
