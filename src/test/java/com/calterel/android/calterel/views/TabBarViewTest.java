package com.calterel.android.calterel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * J42: the tab bar's share button sends the address of the forecast shown.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBarViewTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        StringBuilder days = new StringBuilder();
        StringBuilder hours = new StringBuilder();
        for (int day = 0; day < 5; day++) {
            days.append("<giorno data=\"").append(14 + day).append("/12/2026\" simbolo=\"3\" min=\"7°\" max=\"15°\" minF=\"45°\" maxF=\"59°\"")
                    .append(" wind=\"NE 11 km/h\" wind_rotation=\"45\" precipitazioni_valore=\"0 mm\" precipitazioni_ico=\"0\"/>");
            hours.append("<previsione day=\"").append(day).append("\" step=\"hourly\"><riga ora=\"12:00\" simbolo=\"3\" temperatura=\"14°C\"")
                    .append(" temperaturaF=\"57°F\" wind=\"NE 11 km/h\" wind_rotation=\"45\" precipitazioni_ico=\"0\"/></previsione>");
        }
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=5913.xml", "<calteRel refresh=\"30\">"
                + "<localita lid=\"5913\" nome=\"Roma\" type=\"0\" lat=\"41.89\" lon=\"12.48\" nid=\"IT\" alt=\"21\"/>"
                + "<situazione simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\" wind=\"NE 11 km/h\"/>"
                + "<descrizione>Partly cloudy</descrizione><dataLocale>14/12/2026 10:30</dataLocale>"
                + "<effemeridi sole_sorge=\"07:29\" sole_tramonta=\"16:39\"/>"
                + "<contenturl>https://www.forecast-site.example/meteo/roma?standard=1</contenturl>"
                + "<giornaliere>" + days + "</giornaliere>" + hours + "</calteRel>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void shareSendsTheForecastAddress() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(2000);
            List<String> texts = TestEnvironment.texts(activity.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Roma"));

            activity.findViewById(R.id.tab_bar_button_share).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("https://www.forecast-site.example/meteo/roma", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
