/*
 * Covers three ways of reaching a place. The search by area steps through nested levels, in
 * Italian with region and province. The toolbar search opens a place from a typed prefix, and the
 * history lists places already seen. Four forecasts are registered once for the class, each
 * pairing an id with a name and a condition text. Every test checks that the chosen place's name
 * and condition appear in the content frame. Where an id can be seen, it also checks the id of the
 * last situationAndForecast request.
 */
package com.calterel.android.calterel.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.fragment.ChronologyFragment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.manager.FragmentsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The search by area from the menu (world, continent, nation, city; in Italian also
 * region, province, city), the search overlay of its toolbar, and the history of the places seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SearchFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // Each id is paired with its name and condition, so the assertions can tell which forecast
        // was fetched and shown.
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        TestEnvironment.replyForecast(7001, "Paris", "Overcast");
        TestEnvironment.replyForecast(7003, "London", "Drizzle");
        TestEnvironment.replyForecast(5914, "Milano", "Fog");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void aCityFoundByAreaOpensItsForecast() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(300);
            // TestEnvironment.search steps through the area levels in the order given, from world
            // down to the city.
            TestEnvironment.search(main.get(), "World", "Europe", "France", "Paris");
            TestEnvironment.run(1500);

            // The id of the last situationAndForecast request shows which city was opened: 7001,
            // registered as Paris.
            assertEquals("7001", TestEnvironment.lastRequest("ajax_app.php", "method", "situationAndForecast").params.get("id"));
            List<String> texts = TestEnvironment.texts(main.get().findViewById(R.id.content_frame));
            assertTrue(texts.toString(), texts.contains("Paris"));
            assertTrue(texts.toString(), texts.contains("Overcast"));
        }
    }

    @Test
    @Config(qualifiers = "it-w360dp-h740dp-xhdpi")
    public void inItalianTheItalianPlacesAreFoundByRegionAndProvince() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(300);
            // "Milano" appears twice because the province and the city carry the same name.
            TestEnvironment.search(main.get(), "Italy", "Lombardia", "Milano", "Milano");
            TestEnvironment.run(1200);

            assertEquals("5914", TestEnvironment.lastRequest("ajax_app.php", "method", "situationAndForecast").params.get("id"));
            List<String> texts = TestEnvironment.texts(main.get().findViewById(R.id.content_frame));
            assertTrue(texts.toString(), texts.contains("Milano"));
            assertTrue(texts.toString(), texts.contains("Fog"));
        }
    }

    @Test
    public void theToolbarSearchOpensThePlaceTyped() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The search screen is opened first, so the toolbar offers the action_search item.
            openSearch(main.get());
            shadowOf(main.get()).clickMenuItem(R.id.action_search);
            TestEnvironment.run(300);
            ((EditText) main.get().findViewById(R.id.search_field)).setText("Lond");
            TestEnvironment.run(1000);
            TestEnvironment.clickRow(main.get().findViewById(R.id.results_list), "London");
            TestEnvironment.run(1500);

            List<String> texts = TestEnvironment.texts(main.get().findViewById(R.id.content_frame));
            assertTrue(texts.toString(), texts.contains("London"));
            assertTrue(texts.toString(), texts.contains("Drizzle"));
            // Choosing a result must hide the search overlay.
            assertFalse(main.get().findViewById(R.id.search_view_container).isShown());
        }
    }

    @Test
    public void theHistoryOpensAPlaceSeenAndForgetsOne() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // 1500 ms lets the starting place load, so it enters the history before Paris does.
            TestEnvironment.run(1500);
            // Paris is seen after Roma, the place the app starts with.
            openSearch(main.get());
            shadowOf(main.get()).clickMenuItem(R.id.action_search);
            TestEnvironment.run(300);
            ((EditText) main.get().findViewById(R.id.search_field)).setText("Par");
            TestEnvironment.run(1000);
            TestEnvironment.clickRow(main.get().findViewById(R.id.results_list), "Paris");
            TestEnvironment.run(1500);

            openSearch(main.get());
            // History is a row of the search screen's menu list.
            TestEnvironment.clickRow(contentList(), "History");
            TestEnvironment.run(300);
            Fragment history = FragmentsManager.getInstance().getActualContentFragment();
            assertTrue(history instanceof ChronologyFragment);
            ListView places = history.getView().findViewById(R.id.locations_list);
            // Two places are expected, the starting place and Paris.
            assertEquals(2, places.getAdapter().getCount());

            // A long click asks for confirmation, and the positive button removes the place.
            TestEnvironment.longClickRow(places, "Paris");
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnvironment.run(300);
            // One place is left after the removal.
            assertEquals(1, places.getAdapter().getCount());

            TestEnvironment.clickRow(places, "Roma");
            TestEnvironment.run(1500);
            // Opening a place from the history shows it through HomeFragment.
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof HomeFragment);
            List<String> texts = TestEnvironment.texts(main.get().findViewById(R.id.content_frame));
            assertTrue(texts.toString(), texts.contains("Roma"));
        }
    }

    /** Opens the search from the menu. */
    private static void openSearch(MainActivity main) {
        // Waits before and after the search so the menu and then the opened screen are ready.
        TestEnvironment.run(300);
        TestEnvironment.search(main);
        TestEnvironment.run(300);
    }

    /**
     * Reads the menu list of the current content fragment. That fragment's view must already
     * exist, so this is called only after openSearch has shown the search screen.
     */
    private static ListView contentList() {
        return FragmentsManager.getInstance().getActualContentFragment().getView().findViewById(R.id.menu_list);
    }
}
