/*
 * Opens the location drawer from the home header, taps its report button and checks the reports
 * list built from a canned situationAndForecast reply with type 9. The test then opens one report
 * and checks that its fields and its symbol's text reach the detail screen and the action bar.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The users' reports of the locality, from the location drawer, and one report's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ReportsListFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Rome");
        // The reply holds a testi block mapping symbol 3 to a caption with mixed case, plus two
        // reports. The first report carries every field; the second lacks humidity, pressure and
        // details.
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=5913&type=9.xml",
                "<calteRel refresh=\"30\"><testi><simbolo id=\"3\">PARTLY cloudy</simbolo></testi>"
                        + "<segnalazione ora=\"10:15\" reporter=\"Anna\" simbolo=\"3\" temperatura=\"12°C\" umidita=\"70%\""
                        + " pressione=\"n/d\" dettagli=\"Light breeze by the river\"/>"
                        + "<segnalazione ora=\"09:40\" reporter=\"Marco\" simbolo=\"1\" temperatura=\"11°C\"/></calteRel>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theLocationDrawerListsTheReportsAndOneOpensInDetail() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            // 1500 ms lets the home screen load its forecast before the header is clicked.
            TestEnvironment.run(1500);
            main.findViewById(R.id.home_header).performClick();
            // The report button sits in the drawer the header opens, so the drawer is given 300 ms
            // first.
            TestEnvironment.run(300);
            main.findViewById(R.id.report_button).performClick();
            TestEnvironment.run(1500);

            // An empty path filter takes the latest recorded request of any kind, which here is
            // the reports fetch; its type parameter must be "9".
            BackendStandIn.Request reports = TestEnvironment.lastRequest("");
            assertEquals("9", reports.params.get("type"));
            List<String> texts = TestEnvironment.texts(main.findViewById(R.id.reports_list));
            assertTrue(texts.toString(), texts.contains("Anna"));
            assertTrue(texts.toString(), texts.contains("Marco"));

            // No run follows this click, so the detail is expected on screen straight after it.
            TestEnvironment.clickRow(main.findViewById(R.id.reports_list), "Anna");
            List<String> detail = TestEnvironment.texts(main.findViewById(R.id.content_frame));
            assertTrue(detail.toString(), detail.contains("12°C"));
            assertTrue(detail.toString(), detail.contains("70%"));
            assertTrue(detail.toString(), detail.contains("Light breeze by the river"));
            // The title is symbol 3's caption from the testi block. The reply's "PARTLY cloudy"
            // must appear as "Partly cloudy", so the caption's case is expected to change before
            // display.
            assertEquals("Partly cloudy", main.getSupportActionBar().getTitle().toString());
        }
    }
}
