/*
 * Checks two ways into the Italy forecast map. From the search activity, the search closes and
 * leaves the map in MainActivity. From the air-quality detail, the map button opens a map screen
 * whose tabs swap child fragments. The current content fragment is read from FragmentsManager and
 * the current tab through tab. Both paths compare the first day button with tomorrow's label, so
 * the assertions follow the device clock and locale.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.SearchHomeActivity;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.adapter.AirQualityDetailPagerAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The Italy forecast map, from the search's "Italy forecast" button (the light variant's way
 * to it), and the stations map with it again as tabs of the map screen that the air-quality
 * page opens (its air-quality tab checks whether the pollution maps exist). Robolectric has no
 * Google Play services, so the maps stop where the map itself would load: the screens open with
 * their controls, the map and what it loads do not come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class MapsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The two settings switch on the Italy forecast and the interactive air quality. The
        // air-quality forecast reply gives the days an index, and maps.json with presenza_mappe 0
        // reports that there are no pollution maps.
        TestEnvironment.setting("weather_italy_enabled", "true");
        TestEnvironment.setting("interactive_air_quality_enabled", "true");
        AirQualityTest.replyForecast("aria_iqa_index=\"4\" aria_iqa_flag=\"#EFB100\"");
        TestEnvironment.reply("airquality/maps.json", "default.json", "{\"presenza_mappe\": 0}");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    /**
     * Builds the label the first day button is expected to show: tomorrow's weekday name and day
     * of month in the default locale, first letter upper-cased; in a lower-case locale, lunedì 15
     * becomes Lunedì 15.
     */
    private static String tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String label = new SimpleDateFormat("EEEE d").format(tomorrow.getTime());
        return label.substring(0, 1).toUpperCase() + label.substring(1);
    }

    @Test
    public void searchOpensTheItalyForecastMap() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.toolbar_search_button).performClick();
            Intent search = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(SearchHomeActivity.class.getName(), search.getComponent().getClassName());

            // The started search activity is only recorded, so it is built from the recorded
            // intent; its button finishes it and leaves the Italy forecast in MainActivity.
            try (ActivityController<SearchHomeActivity> searchController = Robolectric.buildActivity(SearchHomeActivity.class, search).setup()) {
                searchController.get().findViewById(R.id.forecastItalyButton).performClick();
                TestEnvironment.run(500);
                assertTrue(searchController.get().isFinishing());
            }

            // FragmentsManager is one instance shared by both activities, so the content set from
            // the search is read here after the search has closed.
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof ForecastItalyFragment);
            assertEquals(tomorrow(), ((TextView) activity.findViewById(R.id.forecast_day_button_1)).getText().toString());
        }
    }

    @Test
    public void airQualityMapOpensTheStationsAndTheForecastTabs() {
        // The air-quality widget is switched on before the home starts, so the home shows it.
        AirQualityTest.switchAirQualityWidgetOn();
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            AirQualityTest.airQualityWidget(activity).findViewById(R.id.day1_container).performClick();
            TestEnvironment.run(500);
            ViewPager pager = activity.findViewById(R.id.day_pager);
            // Page 0 is selected and given time, so its fragment has a view before the map button
            // is looked up.
            pager.setCurrentItem(0);
            TestEnvironment.run(500);
            ((AirQualityDetailPagerAdapter) pager.getAdapter()).getItem(0).getView()
                    .findViewById(R.id.air_quality_map_button).performClick();
            TestEnvironment.run(1000);

            Fragment maps = FragmentsManager.getInstance().getActualContentFragment();
            // The map screen opens on its interactive tab, held as a child fragment.
            assertTrue(maps instanceof RadarMapsNewFragment);
            assertTrue(tab(maps) instanceof InteractiveRadarMapFragment);
            // The pollution maps are missing today: the player is hidden.
            assertNotNull(TestEnvironment.backend.requests().toString(), TestEnvironment.lastRequest("/airquality/maps.json"));
            assertEquals(View.INVISIBLE, tab(maps).getView().findViewById(R.id.playerContainer).getVisibility());

            // Each tab button replaces the child fragment, so tab reads it again after every
            // click.
            activity.findViewById(R.id.centraline_button).performClick();
            TestEnvironment.run(500);
            assertTrue(tab(maps) instanceof CentralineMapFragment);

            activity.findViewById(R.id.forecasts_button).performClick();
            TestEnvironment.run(500);
            assertTrue(tab(maps) instanceof ForecastItalyFragment);
            // The forecast tab shows the same first-day label as the screen reached from the
            // search.
            assertEquals(tomorrow(), ((TextView) activity.findViewById(R.id.forecast_day_button_1)).getText().toString());
        }
    }

    /**
     * Reads the tab fragment now in the map screen's container, or null if none is there.
     */
    private static Fragment tab(Fragment maps) {
        return maps.getChildFragmentManager().findFragmentById(R.id.fragments_container);
    }
}
