/*
 * Two tests check the sea forecast screens against canned replies. One reply answers the sea with
 * id 301 and type 2: its current situation, wind, waves, water and one forecast row. The other is
 * Roma's forecast, carrying four marine forecast days. The first test opens the sea from the
 * search and then its first day; the second enables the home's Sea widget and opens the marine
 * detail from it.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MarineWidgetForecast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The sea forecast from the search, and the marine forecast from the home's widget. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SeaSnowFragmentTest {

    /**
     * These are the hourly attributes shared by the sea row and the marine rows: time, symbol,
     * temperature in both units, and wind in knots and km/h with its colour and rotation.
     */
    private static final String HOUR = "ora=\"12:00\" simbolo=\"1\" temperatura=\"14°C\" temperaturaF=\"57°F\" wind=\"NE 12 nodi\""
            + " windKM=\"NE 22 km/h\" wind_color=\"#8BC34A\" wind_rotation=\"45\"";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The sea of the bundled database (mari 301).
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=301&type=2.xml",
                "<calteRel refresh=\"30\"><localita lid=\"301\" nome=\"Mar Tirreno\" type=\"2\" nid=\"IT\"/>"
                        + "<situazione simbolo=\"1\" temperatura=\"14°C\" temperaturaF=\"57°F\"/>"
                        + "<descrizione>Sunny</descrizione><lastUpdate>10:30</lastUpdate><dataLocale>14/12/2026 10:30</dataLocale>"
                        + "<vento icona=\"vento3\" rotazione=\"45\" descrizione=\"Moderate breeze\" direzione=\"NE\" velocita=\"12 kn\" velocitaKM=\"22 km/h\"/>"
                        + "<mare icona=\"mare2\" altezzaOnda=\"0.5 m\"/><acqua temperatura=\"16°\" temperaturaF=\"61°\"/>"
                        + "<previsione day=\"0\"><riga giorno=\"14/12/2026\" " + HOUR + " sea_ico=\"mareDet2\" altezza_onda=\"50 cm\"/></previsione>"
                        + "</calteRel>");
        StringBuilder marine = new StringBuilder("<marine>");
        // The loop adds four marine days, numbered 0 to 3, each with one row describing a slight
        // sea with 60 cm waves.
        for (int day = 0; day < 4; day++) {
            marine.append("<previsione day=\"").append(day).append("\"><riga ").append(HOUR)
                    .append(" sea_ico=\"mareDet2\" descrizione=\"Slight sea\" altezza_onda=\"60 cm\" periodo_onda=\"5 s\" direzione_onda=\"SW\"/></previsione>");
        }
        // Roma's forecast carries the marine block that the home's Sea widget and the marine
        // detail are expected to show.
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy", "", marine.append("</marine>").toString());
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theSearchOpensASeaForecast() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            TestEnvironment.search(activity, "Sea", "Italy", "Mar Tirreno");
            TestEnvironment.run(1500);

            List<String> texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("Mar Tirreno"));
            assertTrue(texts.toString(), texts.contains("Moderate breeze"));
            assertTrue(texts.toString(), texts.contains("0.5 m"));
            // 0.5 m is the mare element's wave height and 16° is the acqua element's water
            // temperature, both part of the current situation.
            assertTrue(texts.toString(), texts.contains("16°"));
            // The date text comes from the reply's 14/12/2026.
            assertTrue(texts.toString(), texts.contains("14 December 2026"));
            assertNotNull(TestEnvironment.lastRequest("ajax_app.php", "method", "situationAndForecast", "id", "301", "type", "2"));

            // The first day, after the list's three header rows.
            ListView days = activity.findViewById(R.id.days_list);
            // performItemClick needs the row's view, so the adapter builds a fresh view for
            // position 3. The position and the id passed are both 3.
            days.performItemClick(days.getAdapter().getView(3, null, days), 3, 3);
            TestEnvironment.run(1500);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof SeaDetailPagerFragment);
            // 14/12/2026 falls on a Monday, so the day page's title reads Monday 14.
            assertEquals("Monday 14", String.valueOf(activity.getSupportActionBar().getTitle()));
            texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("12:00"));
        }
    }

    @Test
    public void theHomeMarineWidgetOpensTheMarineDetail() {
        TestEnvironment.finishOnboarding();
        // The Sea widget is enabled before the activity starts, so the home list builds its marine
        // row.
        TestEnvironment.enableHomeWidget("Sea");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(2000);
            ListView home = activity.findViewById(R.id.days_list);
            // showRow brings the marine widget row into view and returns it. Clicking its
            // real-time container must open the marine detail.
            TestEnvironment.showRow(home, MarineWidgetForecast.class).findViewById(R.id.real_time_container).performClick();
            TestEnvironment.run(1000);

            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof MarineDetailPagerFragment);
            List<String> texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("Slight sea"));
            assertTrue(texts.toString(), texts.contains("60 cm"));
        }
    }
}
