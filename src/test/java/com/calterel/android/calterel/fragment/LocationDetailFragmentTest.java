/*
 * Opens the home, taps its header and checks the right drawer for the place Roma: its region, its
 * sun and moon times from the ephemerides reply, and the intent its archive button starts. The
 * replies are set up once before the class, and the test reads the views only after waiting for
 * them to load.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The home's header opens the side panel of the place: where it is, its weather now, the
 * sun and moon times of the weather API, and its weather archive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LocationDetailFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        // Sun rise and set come as full date-times and moon rise and set as bare times; the panel
        // shows hours and minutes of both kinds.
        TestEnvironment.reply("weatherapi/v3/ephemerides/5913", "default.json",
                "{\"placeId\": 5913, \"ephemerides\": [{\"day\": \"2026-12-14\", \"sunRise\": \"2026-12-14T07:31:00\","
                        + " \"sunSet\": \"2026-12-14T16:41:00\", \"moonRise\": \"10:50:00\", \"moonSet\": \"21:20:00\","
                        + " \"phase\": \"WAXING_CRESCENT\"}]}");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theHeaderOpensThePanelOfThePlace() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(1500);
            main.get().findViewById(R.id.home_header).performClick();
            // The drawer state is only read after runDrawing has advanced the clock.
            TestEnvironment.runDrawing(main.get(), 1000);
            assertTrue(((DrawerLayout) main.get().findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));

            View panel = main.get().findViewById(R.id.right_drawer);
            List<String> texts = TestEnvironment.texts(panel);
            assertTrue(texts.toString(), texts.contains("Roma"));
            // The region line is matched inside the joined text, so its view may carry more text
            // around it.
            assertTrue(texts.toString(), texts.toString().contains("RM, Lazio, Italy"));
            // Worked from the reply: a sunRise ending in 07:31:00 and a sunSet ending in 16:41:00
            // give Rise 07:31 · Set 16:41, and moonRise 10:50:00 with moonSet 21:20:00 give the
            // next line.
            assertTrue(texts.toString(), texts.contains("Rise 07:31 · Set 16:41"));
            assertTrue(texts.toString(), texts.contains("Rise 10:50 · Set 21:20"));

            panel.findViewById(R.id.archive_button).performClick();
            Intent archive = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(NewsDetailActivity.class.getName(), archive.getComponent().getClassName());
            // The archive opens in NewsDetailActivity, its URL built from the place name Roma and
            // the id 5913 as the c parameter.
            assertEquals("https://www.calterel.it/portale/archivio-meteo/Roma?c=5913", archive.getStringExtra("WEATHER_ARCHIVE_URL"));
        }
    }
}
