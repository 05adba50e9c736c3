package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.ForecastReplies;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.Screens;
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

/**
 * J9: a day row of the home opens that day's hours, and an hour row its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class DayDetailPagerFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        ForecastReplies.forecast(5913, "Roma", "Partly cloudy");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void aDayRowOpensItsHoursAndAnHourItsDetail() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(1500);
            ListView days = main.get().findViewById(R.id.days_list);
            days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
            TestEnvironment.run(1000);

            Fragment pager = FragmentsManager.getInstance().getActualContentFragment();
            assertTrue(pager instanceof DayDetailPagerFragment);
            DayDetailFragment today = null;
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page instanceof DayDetailFragment && page.getArguments().getInt("selected_day_index") == 0) {
                    today = (DayDetailFragment) page;
                }
            }
            ListView hours = today.getView().findViewById(R.id.day_hours_list);
            List<String> texts = Screens.rowTexts(hours);
            assertTrue(texts.toString(), texts.contains("11"));
            assertTrue(texts.toString(), texts.contains("12"));

            Screens.clickRow(hours, "12");
            TestEnvironment.run(500);
            texts = TestEnvironment.texts(pager.getView().findViewById(R.id.day_content_container));
            assertTrue(texts.toString(), texts.contains("Time 12 - "));
            assertTrue(texts.toString(), texts.contains("14°C"));

            // Back closes the hour (FragmentsManager, which holds it, outlives the activity).
            main.get().onBackPressed();
            TestEnvironment.run(300);
            assertFalse(TestEnvironment.texts(pager.getView().findViewById(R.id.day_content_container)).contains("Time 12 - "));
        }
    }
}
