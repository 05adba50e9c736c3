/*
 * Checks a ski resort's snow widget on the place's home and the resort detail it opens. The setup
 * turns the ski info setting on and maps the place with lid 5918 to resort 901 through the resorts
 * map setting. It then registers Livigno's forecast and the resort's combined report. The test
 * opens the place through a weather deep link, reads the widget's summary and clicks through to
 * the detail.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.snow.SkiinfoReport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The snow widget of a ski resort's home (its resort in the remote resort map) and the resort's
 * detail; the snow menu and search are hidden in the light variant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SnowResortDetailFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.setting("ski_info_enabled", "1");
        // The map's value for 5918 is itself a JSON string, hence the double escaping. It holds
        // resort id 901, which is the id in the combinedreport path.
        TestEnvironment.setting("ski_info_resorts_map", "{\"5918\":\"{\\\"id\\\":901,\\\"n\\\":\\\"Livigno\\\",\\\"pid\\\":\\\"SO\\\",\\\"rid\\\":\\\"LOM\\\"}\"}");
        TestEnvironment.replyForecast(5918, "Livigno");
        TestEnvironment.reply("snow/resort/901/combinedreport", "token=stand-in.json", "{\"resortId\":901,\"resortName\":\"Livigno\","
                + "\"info\":{\"isEnabledDetail\":true,\"resortName\":\"Livigno\",\"lifts\":{\"numLifts\":31},"
                + "\"terrain\":{\"numRuns\":20,\"numBeginnerRuns\":5,\"numIntermediateRuns\":8,\"numAdvancedRuns\":5,\"numExpertRuns\":2,"
                + "\"kmPistes\":115,\"elevationTop\":2798,\"elevationBase\":1816,\"verticalHeight\":982},"
                + "\"location\":{\"street\":\"Via Saroch 1\",\"city\":\"Livigno\",\"latitude\":46.53,\"longitude\":10.13}},"
                + "\"snowreport\":{\"report\":{\"latestSnowDate\":\"2026-12-12\",\"liftsReport\":{\"liftsOpen\":12},"
                + "\"terrainReport\":{\"numBeginnerRuns\":3,\"numIntermediateRuns\":4,\"numAdvancedRuns\":2,\"numExpertRuns\":1,\"numKmOpen\":60},"
                + "\"snowQuality\":{\"onSlope\":{\"lowerDepth\":40,\"upperDepth\":90,\"surfaceTop\":\"Powder\",\"surfaceBottom\":\"Packed\"}}}}}");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theResortsHomeShowsItsSnowReportAndOpensTheResort() {
        TestEnvironment.finishOnboarding();
        TestEnvironment.enableHomeWidget("Snow");
        // The deep link carries lid 5918, so the activity opens that place's home, which has a
        // resort in the map.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("calterel://weather/5918"));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(2000);
            ListView home = activity.findViewById(R.id.days_list);
            // The first showRow brings the widget row into view so it loads, and the run lets the
            // report arrive before the texts are read.
            TestEnvironment.showRow(home, SkiinfoReport.class);
            TestEnvironment.run(1000);
            List<String> texts = TestEnvironment.contentTexts(activity);
            // latestSnowDate 2026-12-12 is expected to show as 12/12/2026.
            assertTrue(texts.toString(), texts.contains("12/12/2026"));
            // The open runs add up to 3 + 4 + 2 + 1 = 10, and the info's numRuns is 20, which
            // gives Open runs: 10 of 20.
            assertTrue(texts.toString(), texts.contains("Open runs: 10 of 20"));

            // The row is fetched again after loading instead of reusing an earlier view, and its
            // clickable area opens the resort detail.
            TestEnvironment.showRow(home, SkiinfoReport.class).findViewById(R.id.widget_clickable).performClick();
            TestEnvironment.run(1500);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof SnowResortDetailFragment);
            // The detail must request resort 901's combined report with the token value its reply
            // is registered under.
            assertNotNull(TestEnvironment.lastRequest("resort/901/combinedreport", "token", "stand-in"));
            texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("Via Saroch 1, Livigno"));
            // The address joins street and city with a comma, and 12/31 pairs the 12 open lifts
            // with the resort's 31 lifts.
            assertTrue(texts.toString(), texts.contains("12/31"));
        }
    }
}
