/*
 * Checks the climatic averages card and the screen it opens, using one place's statistics file
 * served by the test backend. The setup registers Roma's forecast (lid 5913) and a stats file with
 * fixed daily, monthly and per-day record arrays, so each rounded figure on screen can be traced
 * to its source. The test builds the card in the activity's content frame, clicks through to the
 * month calendar, switches to records and opens one day's records dialog. dayCell walks the
 * calendar's views to find the cell for a given day.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.ClimaticAveragesWidgetData;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.views.HomeClimaticAveragesWidget;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The climatic averages card and screen. The light variant's home widget list has no such card,
 * so the test builds the card the way the home's list builds it for its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ClimaticAveragesFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma");
        StringBuilder max = new StringBuilder();
        StringBuilder min = new StringBuilder();
        StringBuilder records = new StringBuilder();
        // There are 366 entries, one for each day of a leap year, so any day index the screens
        // look up has a value. Only the first entry skips the comma, which keeps the arrays valid
        // JSON.
        for (int day = 0; day < 366; day++) {
            String comma = day > 0 ? "," : "";
            max.append(comma).append("12.4");
            min.append(comma).append("3.6");
            // Every day's record has a high of 20.5 and a low of -5.25 with their years. The test
            // later expects 21° for the high, and -5.3° with the year 1985 for the low.
            records.append(comma).append("{\"t_max\":20.5,\"t_min\":-5.25,\"y_max\":2003,\"y_min\":1985}");
        }
        // The monthly arrays run from January to December. 31 appears only as the July and August
        // maximum, so the month screen's 31° can come only from this array and not from the daily
        // values.
        TestEnvironment.reply("climatic/roma___5913_stats.json", "default.json", "{\"lid\":5913,"
                + "\"giorni\":{\"t_max\":[" + max + "],\"t_min\":[" + min + "]},"
                + "\"mesi\":{\"t_max\":[11,13,16,19,24,28,31,31,27,22,16,12],\"t_min\":[3,3,5,8,12,16,18,18,15,11,7,4]},"
                + "\"records_assoluti_per_giorno\":[" + records + "]}");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theCardOpensTheMonthCalendarAndARecordDayOpensItsRecords() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            Meteo roma = FragmentsManager.getInstance().getCurrentMeteoInfo();
            ViewGroup content = activity.findViewById(R.id.content_frame);
            HomeClimaticAveragesWidget card = HomeClimaticAveragesWidget.inflateAndLoad(activity, content, roma,
                    new ClimaticAveragesWidgetData(roma, 0).getSelectedDate());
            TestEnvironment.run(1000);
            List<String> texts = TestEnvironment.texts(card);
            // 12.4 and 3.6 round to 12° and 4°. December's monthly 12 and 4 give the same text, so
            // these checks hold whichever source the card uses.
            assertTrue(texts.toString(), texts.contains("12°"));
            assertTrue(texts.toString(), texts.contains("4°"));
            // The file of the place: its file name and real lid.
            assertNotNull(TestEnvironment.lastRequest("/climatic/roma___5913_stats.json"));

            card.findViewById(R.id.widget_inner_container).performClick();
            TestEnvironment.run(1000);
            texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("December 2026"));
            assertTrue(texts.toString(), texts.contains("Average maximums"));
            assertTrue(texts.toString(), texts.contains("31°"));

            activity.findViewById(R.id.climatic_averages_switch_records).performClick();
            TestEnvironment.run(300);
            texts = TestEnvironment.contentTexts(activity);
            assertTrue(texts.toString(), texts.contains("Record highs"));
            assertTrue(texts.toString(), texts.contains("21°"));
            // Day 25 is found by its day_index text inside the calendar container. If no cell
            // matches, dayCell returns null and the click throws.
            dayCell(activity.findViewById(R.id.climatic_averages_calendar_container), "25").performClick();
            TestEnvironment.run(500);
            // The records open in a dialog, so the texts are read from the dialog window's decor
            // view rather than from the content frame.
            Dialog dialog = ShadowDialog.getLatestDialog();
            texts = TestEnvironment.texts(dialog.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Records of 25 December"));
            assertTrue(texts.toString(), texts.contains("-5.3°"));
            assertTrue(texts.toString(), texts.contains("1985"));
        }
    }

    /** The calendar cell that shows the day of the month. */
    private static View dayCell(View view, String day) {
        // The search is depth-first. A group is the cell when its own direct child with id
        // day_index shows the day; otherwise its children are searched in order and the first
        // match wins. Because findViewById also matches deeper descendants, the parent check stops
        // an outer container from being returned for a nested cell's label.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View index = group.findViewById(R.id.day_index);
            if (index != null && index.getParent() == group && day.contentEquals(((TextView) index).getText())) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = dayCell(group.getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
