/*
 * Walks the webcam section from the menu, first to the highlighted places, then a region, a
 * locality and one webcam. It then starts the webcam report from the same screen. Started
 * activities are only queued as intents, so the detail and report activities are built from them
 * by hand and checked separately. The last step checks the JSON that the report posts to the
 * canned reports endpoint.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.WebcamDetailActivity;
import com.calterel.android.calterel.WebcamReportActivity;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The webcams from the menu (a region, a locality, a webcam) and reporting a webcam. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WebcamHomeFragmentTest {

    /**
     * Locality JSON reused by the highlighted and localities replies. Its thumbnail uses {{base}},
     * so the image request goes to the local backend.
     */
    private static final String ROMA = "{\"lid\":5913,\"name\":\"Roma\",\"webcams\":[{\"wid\":1,\"name\":\"Colosseo\","
            + "\"description\":\"View over the Colosseum\",\"thumbnail\":\"{{base}}/none.png\",\"sourceType\":1}]}";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The highlighted reply puts the locality in the top group, so "Roma" is expected on the
        // first webcam screen before any region is chosen.
        TestEnvironment.reply("webcam/api/location/highlighted", "default.json", "{\"statusCode\":200,\"highlighted\":"
                + "{\"top\":[" + ROMA + "],\"cities\":[],\"snow\":[],\"marine\":[]}}");
        TestEnvironment.reply("webcam/api/localities", "pid=RM.json", "{\"statusCode\":200,\"localities\":[" + ROMA + "]}");
        // Webcam list for locality 5913. Unlike the embedded entry in ROMA, it carries a
        // referral_url.
        TestEnvironment.reply("webcam/api/location/5913/webcams", "default.json", "{\"statusCode\":200,\"webcams\":"
                + "[{\"wid\":1,\"name\":\"Colosseo\",\"description\":\"View over the Colosseum\",\"thumbnail\":\"{{base}}/none.png\","
                + "\"referral_url\":\"https://webcams.example/1\",\"sourceType\":1}]}");
        // The reports endpoint replies with statusCode 200, after which the report activity is
        // expected to finish.
        TestEnvironment.reply("webcam/api/reports", "default.json", "{\"statusCode\":200}");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theMenuLeadsThroughARegionAndALocalityToAWebcamAndItsReport() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            TestEnvironment.run(1000);
            TestEnvironment.clickMenu(main, MenuItem.Type.WEBCAM);
            TestEnvironment.run(1500);
            List<String> texts = TestEnvironment.texts(main.findViewById(R.id.content_frame));
            assertTrue(texts.toString(), texts.contains("Roma"));

            TestEnvironment.clickRow(main.findViewById(R.id.regionsRecyclerView), "Lazio");
            TestEnvironment.run(1500);
            // After the region is chosen, the province container must list the locality.
            ViewGroup province = main.findViewById(R.id.webcam_provinces_container);
            assertTrue(TestEnvironment.texts(province).toString(), TestEnvironment.texts(province).contains("Roma"));

            TestEnvironment.clickRow(province.findViewById(R.id.webcam_cities_rv), "Roma");
            TestEnvironment.run(1500);
            // The row text joins the webcam's name and description with " - ".
            TestEnvironment.clickRow(main.findViewById(R.id.webcams_list_rv), "Colosseo - View over the Colosseum");

            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(WebcamDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail activity is built from the queued intent, and its decor view must show
            // both the webcam name and its description.
            try (ActivityController<WebcamDetailActivity> detailController = Robolectric.buildActivity(WebcamDetailActivity.class, detail).setup()) {
                List<String> detailTexts = TestEnvironment.texts(detailController.get().getWindow().getDecorView());
                assertTrue(detailTexts.toString(), detailTexts.contains("Colosseo"));
                assertTrue(detailTexts.toString(), detailTexts.contains("View over the Colosseum"));
            }

            // Reporting a webcam of this locality.
            main.findViewById(R.id.webcam_report_button).performClick();
            // The report starts from the locality screen, and the posted body below is expected to
            // carry that locality's id and name, which the test never types.
            Intent report = shadowOf(main).getNextStartedActivity();
            try (ActivityController<WebcamReportActivity> reportController = Robolectric.buildActivity(WebcamReportActivity.class, report).setup()) {
                WebcamReportActivity activity = reportController.get();
                ((EditText) activity.findViewById(R.id.webcam_report_url)).setText("https://cams.example/forum");
                ((EditText) activity.findViewById(R.id.webcam_report_email)).setText("anna@example.com");
                activity.findViewById(R.id.webcam_report_send).performClick();
                // 1500 ms lets the post reach the backend before the request is inspected.
                TestEnvironment.run(1500);

                // Takes the latest request whose path matches "/reports", here the report post.
                BackendStandIn.Request posted = TestEnvironment.lastRequest("/reports");
                String body = new String(posted.body, StandardCharsets.UTF_8);
                assertEquals("POST", posted.method);
                assertTrue(body, body.contains("\"lid\":5913"));
                assertTrue(body, body.contains("\"webcam_url\":\"https://cams.example/forum\""));
                // Besides the typed URL, the body must hold lid 5913 and city "Roma", taken from
                // the locality that was open.
                assertTrue(body, body.contains("\"city\":\"Roma\""));
                // The activity finishes after a successful post.
                assertTrue(activity.isFinishing());
            }
        }
    }
}
