/*
 * Checks the path from a place's weather warnings to the paged alerts screen under Robolectric,
 * against a backend started once for the class and stopped after it. The test first fetches the
 * warnings through the weather API manager and keeps the list its callback receives. It then hands
 * that list to the home fragment's alert tap inside a running MainActivity and captures the intent
 * that tap starts. WeatherAlertsActivity is built from that intent, and the test reads the texts
 * of the current page, pages right with the arrow, and recreates the activity to check that the
 * rebuilt pages still respond.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.weather.WeatherAlert;
import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings of a place from the weather API, opened from the home and paged one by one. In
 * the light variant the home's ticker, which loads them and is tapped to open them, is hidden: the
 * test loads them and taps for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WeatherAlertsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // Gives place 5913 the name "Roma", the text later looked for on the first alert page.
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        // One element holding two entries: an ORANGE THUNDERSTORM alert first, then a YELLOW
        // DAILY_WIND forecast. The assertions below expect them on pages 0 and 1, shown as "orange
        // Alert" and "wind Warning".
        TestEnvironment.reply("weatherapi/v1/warnings/places/5913", "default.json", "[{\"contents\": ["
                + "{\"kind\": \"alert\", \"level\": \"ORANGE\", \"type\": \"THUNDERSTORM\", \"description\": \"Thunderstorms\","
                + " \"startsAt\": \"2026-12-14T12:00:00GMT+01:00\", \"endsAt\": \"2026-12-14T20:00:00GMT+01:00\"},"
                + "{\"kind\": \"forecast\", \"level\": \"YELLOW\", \"type\": \"DAILY_WIND\", \"description\": \"Strong wind\","
                + " \"startsAt\": \"2026-12-14T12:00:00GMT+01:00\", \"endsAt\": \"2026-12-15T00:00:00GMT+01:00\"}]}]");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theWarningsOfAPlaceArePagedOneByOne() {
        Context app = RuntimeEnvironment.getApplication();
        // Holds one entry per success call, so the size check below also catches a callback that
        // fires twice.
        List<List<WeatherAlert>> received = new ArrayList<>();
        // failure and onComplete do nothing, so a failed request shows up only as an empty
        // received list.
        WeatherApiManager.getInstance().getWeatherAlerts(app, 5913, new ApiCallback<List<WeatherAlert>>() {
            @Override
            public void success(List<WeatherAlert> alerts) {
                received.add(alerts);
            }

            @Override
            public void failure(String error) {
            }

            @Override
            public void onComplete() {
            }
        });
        // Advances scheduled work by 1500 ms so the request and its callback run before the
        // asserts; without it received stays empty.
        TestEnvironment.run(1500);
        BackendStandIn.Request request = TestEnvironment.lastRequest("");
        assertEquals("/weatherapi/v1/warnings/places/5913", request.path);
        // The manager asks for warnings over an 8-hour window, sent as the "hours" query value.
        assertEquals("8", request.params.get("hours"));
        assertEquals(1, received.size());

        // What the home's ticker does when its warning is tapped.
        TestEnvironment.finishOnboarding();
        // Declared outside the try so the captured intent outlives the closed MainActivity
        // controller.
        Intent intent;
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(1500);
            ((HomeFragment) FragmentsManager.getInstance().getActualContentFragment()).onAlertDistressClick(new ArrayList<>(received.get(0)));
            // Robolectric records the started intent without launching anything, so the alerts
            // activity is built by hand below.
            intent = shadowOf(main.get()).getNextStartedActivity();
        }
        try (ActivityController<WeatherAlertsActivity> alerts = Robolectric.buildActivity(WeatherAlertsActivity.class, intent).setup()) {
            // Lets the pager and its fragments finish attaching before their views are read.
            TestEnvironment.run(500);
            ViewPager pager = alerts.get().findViewById(R.id.pager);
            List<String> texts = TestEnvironment.texts(currentPage(pager));
            assertTrue(texts.toString(), texts.contains("Roma"));
            assertTrue(texts.toString(), texts.contains("orange Alert"));
            assertTrue(texts.toString(), texts.contains("Thunderstorms"));

            // The arrow on page 0 should move the pager to index 1.
            currentPage(pager).findViewById(R.id.arrow_right).performClick();
            TestEnvironment.run(500);
            assertEquals(1, pager.getCurrentItem());
            texts = TestEnvironment.texts(currentPage(pager));
            assertTrue(texts.toString(), texts.contains("wind Warning"));
            assertTrue(texts.toString(), texts.contains("Strong wind"));

            // Turned: the pages are built again from the intent, and each one's icons still page.
            alerts.recreate();
            // Lets the recreated activity rebuild its fragments from the intent before they are
            // walked.
            TestEnvironment.run(500);
            for (Fragment page : alerts.get().getSupportFragmentManager().getFragments()) {
                ((ViewGroup) page.requireView().findViewById(R.id.weather_alerts_icon_container)).getChildAt(0).performClick();
            }
            // The pager is looked up again because recreate replaced the activity; the earlier
            // reference belongs to the destroyed one.
            assertEquals(0, ((ViewPager) alerts.get().findViewById(R.id.pager)).getCurrentItem());
        }
    }

    /**
     * Returns the view of the fragment the adapter gives for the current index, or null if that
     * fragment has no view.
     */
    private static View currentPage(ViewPager pager) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }
}
