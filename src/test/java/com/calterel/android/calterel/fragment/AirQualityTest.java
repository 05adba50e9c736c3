/*
 * Tests the air-quality screens reached from the home. Before the home starts, the test stores a
 * home widget list that switches the air-quality widget on. It then taps the widget's real-time
 * area to open today's index and its pollutants. After going back, it taps a day of the widget to
 * open the day pager at that day. The forecast served once for the class gives every hour the same
 * index, 4, which the widget, the screen and the hour rows all show as Poor.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.adapter.AirQualityDetailPagerAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.AirQuality;
import com.calterel.android.calterel.model.HomeWidget;
import com.calterel.android.calterel.views.HomeAirQualityWidget;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Air quality: the home widget (switched on by the user; the light variant has it off) opens
 * today's index with the pollutants, and a day of the widget opens the day pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AirQualityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // Every hour row carries index 4 with its own flag, O3 61 with a flag, NO2 12 and PM10 23.
        // Today's screen reads these values.
        replyForecast("aria_iqa_index=\"4\" aria_iqa_flag=\"#EFB100\" aria_o3=\"61\" aria_o3_flag=\"#EFB100\" aria_no2=\"12\" aria_pm10=\"23\"");
    }

    /**
     * The forecast of Roma with its air quality: every day's index 9 (very good) and one
     * three-hour row a day, day n at (9 + 3n):00, with the hourAttrs (the hour's index...).
     */
    static void replyForecast(String hourAttrs) throws IOException {
        StringBuilder hours = new StringBuilder();
        for (int day = 0; day < 5; day++) {
            // Each day gets a single three-hour row. For example, day 2 gets 9 + 3 * 2 = 15, so
            // its only row reads 15:00.
            hours.append("<previsione day=\"").append(day).append("\" step=\"trihoral\">")
                    .append("<riga ora=\"").append(9 + 3 * day).append(":00\" simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\" ")
                    .append(hourAttrs).append("/></previsione>");
        }
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy", "aria_iqa_index=\"9\" aria_iqa_flag=\"#00CCCB\"", hours.toString());
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    /** What the home customization stores when the user switches the air-quality widget on. */
    static void switchAirQualityWidgetOn() {
        List<HomeWidget> widgets = Arrays.asList(new HomeWidget(HomeWidget.AIR_QUALITY, 0, true));
        // The JSON must be stored before startHome, because the home reads its widget list when it
        // builds. The key and the Gson form are the ones the home customization uses.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(HomeWidget.SETTINGS_KEY, new Gson().toJson(widgets)).apply();
    }

    /** The home's air-quality widget, scrolled into view. */
    static HomeAirQualityWidget airQualityWidget(MainActivity activity) {
        // The widget is a row of the days list and is only created when shown, so showRow scrolls
        // to the row bound to AirQuality data.
        return (HomeAirQualityWidget) TestEnvironment.showRow(activity.findViewById(R.id.days_list), AirQuality.class);
    }

    private static int legendColour(ViewGroup legend, int row) {
        // Each legend row's first child is the coloured circle, an ImageView whose drawable is a
        // GradientDrawable. getColor returns its ColorStateList, and the default colour is
        // compared.
        ImageView circle = (ImageView) ((ViewGroup) legend.getChildAt(row)).getChildAt(0);
        return ((GradientDrawable) circle.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void homeWidgetOpensTodaysIndexAndTheDayPager() {
        switchAirQualityWidgetOn();
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            HomeAirQualityWidget widget = airQualityWidget(activity);
            List<String> widgetTexts = TestEnvironment.texts(widget);
            // 4 and Poor are the hour values, 9 and Very good the daily index served in
            // replyForecast.
            assertTrue(widgetTexts.toString(), widgetTexts.containsAll(Arrays.asList("4", "Poor", "9", "Very good")));

            widget.findViewById(R.id.real_time_container).performClick();
            TestEnvironment.run(500);

            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof AirQualityFragment);
            View screen = FragmentsManager.getInstance().getActualContentFragment().getView();
            assertEquals("Roma", ((TextView) screen.findViewById(R.id.location_tv)).getText().toString());
            assertEquals("Poor", ((TextView) screen.findViewById(R.id.air_quality_tv)).getText().toString());
            assertEquals("61", ((TextView) screen.findViewById(R.id.value_o3)).getText().toString());
            assertEquals("23", ((TextView) screen.findViewById(R.id.value_pm10)).getText().toString());
            // Only O3 has a flag among the pollutants that the asserts read, and its alert
            // triangle is shown.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.triangle_alert_container_o3).getVisibility());
            // Each level of the legend keeps its own colour.
            ViewGroup legend = screen.findViewById(R.id.legend_left_container);
            assertNotEquals(legendColour(legend, 0), legendColour(legend, 1));

            // Back returns to the home so the widget can be found again for the day tap.
            activity.onBackPressed();
            TestEnvironment.run(500);
            airQualityWidget(activity).findViewById(R.id.day2_container).performClick();
            TestEnvironment.run(500);

            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof AirQualityDetailPagerFragment);
            ViewPager pager = activity.findViewById(R.id.day_pager);
            // The day2 container opens the pager at position 2, the third forecast day.
            assertEquals(2, pager.getCurrentItem());
            assertEquals("Wednesday 16", activity.getSupportActionBar().getTitle());
            assertEquals("Roma", activity.getSupportActionBar().getSubtitle());
            View page = ((AirQualityDetailPagerAdapter) pager.getAdapter()).getItem(2).getView();
            List<String> hours = TestEnvironment.texts(page.findViewById(R.id.air_quality_detail_rv));
            // Day 2's page lists its single row: 15:00, then index 4 and its label Poor.
            assertEquals("[15:00, 4, Poor]", hours.toString());
        }
    }
}
