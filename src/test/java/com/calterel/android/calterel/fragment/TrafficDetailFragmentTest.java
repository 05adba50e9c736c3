/*
 * Drives MainActivity through the traffic screens against a local stub backend. The class setup
 * registers one XML traffic reply for road A1. The test opens the traffic menu and checks the road
 * list. It then taps A1 and checks both the request that went out and the rows built from the
 * reply. Last, it taps one of those rows and checks that the highway forecast fragment becomes the
 * content and that its own request is sent. The backend is started once before the class's tests
 * and stopped after all of them.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Traffic is in the menu with the Italian locale only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-w360dp-h740dp-xhdpi")
public class TrafficDetailFragmentTest {

    /**
     * Runs once for the class, so every test in it shares this backend and the A1 reply registered
     * below.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The reply answers requests to ws/ajax_app.php that carry method=trafficoPerStrada and
        // sigla=A1, the same parameters the test later finds with lastRequest.
        TestEnvironment.reply("ws/ajax_app.php", "method=trafficoPerStrada&sigla=A1.xml",
                "<traffico><row><image>https://traffic.example/img/coda.png</image><timeAgo>10 min</timeAgo>"
                        + "<title>Lodi - Piacenza</title><description>Queue of 3 km</description></row></traffico>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theMenuListsTheRoadsAndARoadShowsItsTrafficThenItsForecast() {
        TestEnvironment.finishOnboarding();
        // Try-with-resources closes the controller when the block ends, so the activity does not
        // outlive the test.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Each pause lets queued work and network replies advance before the next click or
            // assertion.
            TestEnvironment.run(500);
            TestEnvironment.clickMenu(activity, MenuItem.Type.TRAFFICO);
            TestEnvironment.run(500);
            // "Milano - Napoli" does not come from the reply registered above, and the full text
            // list is the failure message.
            assertTrue(TestEnvironment.contentTexts(activity).toString(), TestEnvironment.contentTexts(activity).contains("Milano - Napoli"));

            TestEnvironment.clickContentRow(activity, R.id.traffic_list, "A1");
            TestEnvironment.run(1500);
            assertNotNull(TestEnvironment.lastRequest("ajax_app.php", "method", "trafficoPerStrada", "sigla", "A1"));
            List<String> texts = TestEnvironment.contentTexts(activity);
            // The match is exact, so the trailing space must be there as the row's text has it.
            assertTrue(texts.toString(), texts.contains("Lodi - Piacenza "));
            assertTrue(texts.toString(), texts.contains("Queue of 3 km"));

            // A row leads on to the road's forecast.
            TestEnvironment.clickContentRow(activity, R.id.traffic_list, "Queue of 3 km");
            TestEnvironment.run(1000);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof HighwayForecastFragment);
            // The forecast screen's request must carry all three listed parameters with these
            // exact values.
            assertNotNull(TestEnvironment.lastRequest("ajax_app.php", "method", "situationAndForecast", "id", "1", "type", "5"));
        }
    }
}
