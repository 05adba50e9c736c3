/*
 * Walks from the road search through a road's sections and tolls to one toll's forecast, with the
 * Italian locale set by the configuration qualifiers. Three situationAndForecast replies are
 * registered. The one for id 1 and type 5 lists two sections; the one for id 11 and type 6 has
 * five daily entries and two tolls; the one for id 112 and type 7 holds a toll's current
 * situation. Every click is followed by a run, so its request completes before the texts and
 * requests are checked.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The search lists the roads with the Italian locale only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-w360dp-h740dp-xhdpi")
public class HighwayForecastFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=1&type=5.xml",
                "<calteRel refresh=\"30\"><localita lid=\"1\" nome=\"Milano - Napoli\" type=\"5\"/>"
                        + "<tratto id=\"11\" nome=\"Milano - Bologna\" simbolo=\"3\" minima=\"4°\" massima=\"11°\"/>"
                        + "<tratto id=\"12\" nome=\"Bologna - Firenze\" simbolo=\"2\" minima=\"5°\" massima=\"12°\"/></calteRel>");
        // This is section 11's reply. The loop runs day from 14 to 18 and adds five daily entries,
        // dated 14/12/2026 to 18/12/2026, before the two tolls.
        StringBuilder section = new StringBuilder("<calteRel refresh=\"30\"><localita lid=\"11\" nome=\"Milano - Bologna\" type=\"6\"/>");
        for (int day = 14; day < 19; day++) {
            section.append("<giornaliero data=\"").append(day).append("/12/2026\" simbolo=\"3\"/>");
        }
        section.append("<casello cid=\"111\" nome=\"Milano Sud\"/><casello cid=\"112\" nome=\"Lodi\"/></calteRel>");
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=11&type=6.xml", section.toString());
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=112&type=7.xml",
                "<calteRel refresh=\"30\"><localita lid=\"112\" nome=\"Lodi\" type=\"7\"/>"
                        + "<situazione simbolo=\"3\" temperatura=\"9°C\" temperaturaF=\"48°F\"/>"
                        + "<descrizione>Cloudy</descrizione><lastUpdate>10:30</lastUpdate><dataLocale>14/12/2026 10:30</dataLocale>"
                        + "<effemeridi sole_sorge=\"07:31\" sole_tramonta=\"16:35\" luna_leva=\"10:50\" luna_cala=\"21:20\" fase_lunare=\"Waxing crescent\"/></calteRel>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theSearchLeadsFromARoadToItsSectionsTollsAndATollsForecast() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            // After the search, the list must show the two tratto names from the id 1 reply.
            TestEnvironment.search(activity, "Roads", "A1");
            TestEnvironment.run(1500);

            List<String> texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("Milano - Bologna"));
            assertTrue(texts.toString(), texts.contains("Bologna - Firenze"));

            // Clicking the section row by its name must request id 11 with type 6, whose reply
            // lists the tolls.
            TestEnvironment.clickContentRow(activity, R.id.home_days_list, "Milano - Bologna");
            TestEnvironment.run(1500);
            assertNotNull(TestEnvironment.lastRequest("ajax_app.php", "method", "situationAndForecast", "id", "11", "type", "6"));
            texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("Lodi"));

            // A toll is a place of type 7, shown by the home.
            TestEnvironment.clickContentRow(activity, R.id.tolls_list, "Lodi");
            TestEnvironment.run(1500);
            // The toll opens in the home fragment. That fragment requests id 112 with type 7 and
            // shows the toll's name and its description.
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof HomeFragment);
            assertNotNull(TestEnvironment.lastRequest("ajax_app.php", "method", "situationAndForecast", "id", "112", "type", "7"));
            texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("Lodi"));
            assertTrue(texts.toString(), texts.contains("Cloudy"));
        }
    }
}
