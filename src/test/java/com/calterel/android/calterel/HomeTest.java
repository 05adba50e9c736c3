/*
 * Drives the home screen under Robolectric against a backend started once for the class. That
 * backend answers the forecast for locality 5913 and a list of one webcam for it. Each test opens
 * the home with TestEnvironment.startHome and reads the rows of its days list. The customize test
 * moves to CustomizeHomeActivity and back by stepping the home's lifecycle by hand, because
 * Robolectric only records a started intent and never launches it. The helpers build on one
 * another: homeRows gives the rows, widgets turns them into names, openCustomize and backToHome
 * move between the screens, and drag sends touches to the customize list.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.views.HomeChartsWidget;
import com.calterel.android.calterel.views.HomeWebcamsWidget;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The home of a locality, with the widgets the light variant shows by default (webcams, then
 * charts), and the customize-home screen that turns them off and on and orders them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class HomeTest {

    /**
     * The replies set up here serve every test in the class. A test that changes one must set it
     * back, because the tests can run in any order.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        // The webcam path carries the same locality id, 5913, as the forecast reply, so both
        // replies match the one home.
        TestEnvironment.reply("webcam/api/location/5913/webcams", "default.json",
                "{\"statusCode\":200,\"webcams\":[{\"wid\":1,\"name\":\"Roma - Centre\",\"description\":\"\",\"thumbnail\":\"\",\"sourceType\":1,\"position\":1}]}");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theHomeShowsTheForecastAndTheDefaultWidgets() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            List<String> header = TestEnvironment.texts(controller.get().findViewById(R.id.home_header));
            assertEquals(List.of("Roma", "10:30", "Partly cloudy", "13°"), header);

            List<View> rows = homeRows(controller.get());
            // Advances the clock so the widgets make their requests. The request checks below
            // depend on this.
            TestEnvironment.run(1000);
            assertEquals(List.of("webcams", "charts"), widgets(rows));
            // The last row is the customize button, and openCustomize depends on that position
            // too.
            assertTrue(TestEnvironment.texts(rows.get(rows.size() - 1)).contains("Customize home"));
            // The charts widget calls ajax_app.php with method graphData. Its id parameter must be
            // the home's locality.
            assertEquals("5913", TestEnvironment.firstRequest("ajax_app.php", "method", "graphData").params.get("id"));
            // The full request list is the failure message, so a missing webcam call shows what
            // was asked instead.
            assertNotNull(TestEnvironment.backend.requests().toString(), TestEnvironment.firstRequest("/webcam/api/location/5913/webcams"));
        }
    }

    @Test
    public void aDescriptionWithAnEntityIsShownWhole() throws Exception {
        // The description arrives with an HTML entity, and the header must show it decoded. The
        // finally block restores the class-wide reply so later tests see "Partly cloudy" again.
        TestEnvironment.replyForecast(5913, "Roma", "Sun &amp; clouds");
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            assertEquals(List.of("Roma", "10:30", "Sun & clouds", "13°"), TestEnvironment.texts(controller.get().findViewById(R.id.home_header)));
        } finally {
            TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        }
    }

    @Test
    public void customizingTheHomeReordersAndTurnsOffItsWidgets() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            // Webcams dragged below charts.
            try (ActivityController<CustomizeHomeActivity> customize = openCustomize(controller)) {
                RecyclerView list = customize.get().findViewById(R.id.customize_widget_list);
                // Rows are in display order, so dragging child 0 (webcams) onto child 1 (charts)
                // swaps them.
                drag(list, 0, 1);
                // Back closes the customize screen. The new order is only checked once the home
                // has resumed.
                customize.get().onBackPressed();
            }
            backToHome(controller);
            assertEquals(List.of("charts", "webcams"), widgets(homeRows(controller.get())));

            // Charts turned off.
            try (ActivityController<CustomizeHomeActivity> customize = openCustomize(controller)) {
                RecyclerView list = customize.get().findViewById(R.id.customize_widget_list);
                // After the earlier swap, charts is now child 0. The text assertion confirms this
                // before the click unchecks it.
                CheckBox charts = list.getChildAt(0).findViewById(R.id.customize_widget_checkbox);
                assertEquals("Charts", charts.getText().toString());
                charts.performClick();
                customize.get().onBackPressed();
            }
            backToHome(controller);
            // Only webcams is left, so turning charts off removed it and left no empty slot.
            assertEquals(List.of("webcams"), widgets(homeRows(controller.get())));
        }
    }

    /** Taps the home's customize button; the home goes to the background. */
    private static ActivityController<CustomizeHomeActivity> openCustomize(ActivityController<MainActivity> home) {
        // The button is found by position and then confirmed by its text, so a change in row order
        // fails here and not on a wrong click.
        List<View> rows = homeRows(home.get());
        View button = rows.get(rows.size() - 1);
        assertTrue(TestEnvironment.texts(button).contains("Customize home"));
        button.performClick();
        // The click only records the intent, so the customize activity is built from that same
        // intent and keeps its extras.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CustomizeHomeActivity.class.getName(), intent.getComponent().getClassName());
        // The home is paused and stopped before the new activity is created, as Android does. This
        // leaves it in the stopped state that backToHome restarts from.
        home.pause().stop();
        ActivityController<CustomizeHomeActivity> customize = Robolectric.buildActivity(CustomizeHomeActivity.class, intent).setup();
        // Lets the customize list lay out its rows before the caller reads them by child position.
        TestEnvironment.run(300);
        return customize;
    }

    private static void backToHome(ActivityController<MainActivity> home) {
        // Restart, start, resume is the order an activity goes through when it returns from
        // stopped. The 500 ms run gives the home time to rebuild its rows.
        home.restart().start().resume();
        TestEnvironment.run(500);
    }

    /** Drags the row by its move handle over the next one, as a finger does. */
    private static void drag(RecyclerView list, int from, int to) {
        // from and to are child positions among the rows currently attached, not adapter
        // positions.
        View row = list.getChildAt(from);
        View handle = row.findViewById(R.id.customize_widget_move_icon);
        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        // Touch coordinates are relative to the list. The handle's window position minus the
        // list's, plus half the handle's size, aims at its centre. For example, a 48 px handle at
        // window x 650 in a list at x 0 gives x = 674.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        // Moving 10% past the gap between the two rows' tops makes sure the dragged row crosses
        // the other. For rows 200 px apart the distance is 220.
        float distance = (list.getChildAt(to).getTop() - row.getTop()) * 1.1f;
        // Every event shares this down time, so the list treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of distance/5 each (44 px in the example), with 100 ms of clock after each
        // one, give the list's drag handling time between steps.
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * step / 5, 0));
            TestEnvironment.run(100);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        // The final second lets the drop and any reorder animation finish before the screen is
        // closed.
        TestEnvironment.run(1000);
    }

    /** Every row of the home's list, as the list shows it when scrolled to it. */
    private static List<View> homeRows(MainActivity main) {
        return TestEnvironment.rows(main.findViewById(R.id.days_list));
    }

    /** The home widgets among the rows, in order. */
    private static List<String> widgets(List<View> rows) {
        // Rows of other types, such as the header and the customize button, are skipped. Order
        // follows the rows.
        List<String> widgets = new ArrayList<>();
        for (View row : rows) {
            if (row instanceof HomeWebcamsWidget) {
                widgets.add("webcams");
            } else if (row instanceof HomeChartsWidget) {
                widgets.add("charts");
            }
        }
        return widgets;
    }
}
