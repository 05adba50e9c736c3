/*
 * Tests the day and hour detail reached from the home's days list. The forecast served once for
 * the class gives every day two hourly rows, 11 and 12. Tapping the first day opens a pager whose
 * page for day 0 lists those hours. Tapping hour 12 shows its detail, and back closes it. Then the
 * reply for the other step of the hours is replaced with a broken document, and after the
 * toolbar's hour button loads it the day pager must be visible again.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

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

/**
 * A day row of the home opens that day's hours, and an hour row its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class DayDetailPagerFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy", "", dayDetail());
    }

    /**
     * What a day's detail reads besides the days: the ad units (none), the texts of the symbols
     * and the hours, two (11 and 12) of each day.
     */
    private static String dayDetail() {
        StringBuilder xml = new StringBuilder("<adv><adunits/></adv><testi><simbolo id=\"3\">Partly cloudy</simbolo></testi>");
        for (int day = 0; day < 5; day++) {
            xml.append("<previsione day=\"").append(day).append("\" step=\"hourly\">")
                    .append(hour("11", "13°C")).append(hour("12", "14°C")).append("</previsione>");
        }
        return xml.toString();
    }

    private static String hour(String hour, String temperature) {
        // Every field of an hour row is fixed except the hour and the temperature. Only these two
        // are asserted, so the detail can be matched to the row that was tapped.
        return "<riga ora=\"" + hour + "\" simbolo=\"3\" temperatura=\"" + temperature + "\" temperaturaF=\"55°F\" wind=\"NE 11 km/h\""
                + " wind_rotation=\"45\" precipitazioni_descri=\"No rain\" precipitazioni_valore=\"\" precipitazioni_ico=\"0\""
                + " umidita=\"70%\" pressione=\"1020 hPa\"/>";
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void aDayRowOpensItsHoursAndAnHourItsDetail() throws Exception {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(1500);
            ListView days = main.get().findViewById(R.id.days_list);
            // The row view comes from the adapter and not from the list's children, so the click
            // also works for a row that has not been laid out. Position 0 is today.
            days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
            TestEnvironment.run(1000);

            Fragment pager = FragmentsManager.getInstance().getActualContentFragment();
            assertTrue(pager instanceof DayDetailPagerFragment);
            DayDetailFragment today = null;
            // The pager keeps neighbouring pages too, so the page for today is found by its
            // selected_day_index argument. If no page matches, today stays null and the next line
            // fails.
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page instanceof DayDetailFragment && page.getArguments().getInt("selected_day_index") == 0) {
                    today = (DayDetailFragment) page;
                }
            }
            ListView hours = today.getView().findViewById(R.id.day_hours_list);
            List<String> texts = TestEnvironment.rowTexts(hours);
            assertTrue(texts.toString(), texts.contains("11"));
            assertTrue(texts.toString(), texts.contains("12"));

            TestEnvironment.clickRow(hours, "12");
            TestEnvironment.run(500);
            // The detail replaces the pager's content, so it is read from the
            // day_content_container of the pager's view. Its time label and the 14°C come from
            // hour("12", "14°C").
            texts = TestEnvironment.texts(pager.getView().findViewById(R.id.day_content_container));
            assertTrue(texts.toString(), texts.contains("Time 12 - "));
            assertTrue(texts.toString(), texts.contains("14°C"));

            // Back closes the hour (FragmentsManager, which holds it, outlives the activity).
            main.get().onBackPressed();
            TestEnvironment.run(300);
            assertFalse(TestEnvironment.texts(pager.getView().findViewById(R.id.day_content_container)).contains("Time 12 - "));

            // The other step of the hours comes broken: after the error the days show again.
            TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=5913&type=10.xml", "<calteRel>");
            // The hour button sits in the action view of the action_hour toolbar item, and tapping
            // it requests the other step of the hours.
            main.get().getToolbar().getMenu().findItem(R.id.action_hour).getActionView().findViewById(R.id.hour_button).performClick();
            TestEnvironment.run(1500);
            // After the failed load, the days pager must still be visible.
            assertEquals(View.VISIBLE, pager.getView().findViewById(R.id.day_pager).getVisibility());
        }
    }
}
