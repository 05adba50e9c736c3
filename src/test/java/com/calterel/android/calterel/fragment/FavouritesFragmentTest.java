/*
 * Drives the favourites screen end to end against replies set up before the class: it opens the
 * screen from the menu, adds Paris through the area search, makes Paris the default, removes Rome
 * and opens Paris's forecast. After each change it reads the id parameter of the latest preferiti
 * request. The order of steps matters, because each assertion expects the list the previous step
 * left. The two helpers look the fragment up again every time, since each navigation replaces the
 * content fragment.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MenuItem;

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
 * The favourites from the menu, with their weather now; a place added through the search,
 * made the default and another removed, each change sent to the web service; a favourite opens its
 * forecast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class FavouritesFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The forecast replies feed the Paris forecast opened at the end. The situation replies
        // carry the rows' temperatures, one for Rome alone and one for Paris and Rome keyed with
        // Paris first.
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        TestEnvironment.replyForecast(7001, "Paris", "Overcast");
        TestEnvironment.replySituation("5913", "5913", "Roma", "13°C");
        TestEnvironment.replySituation("7001,5913", "7001", "Paris", "9°C", "5913", "Roma", "13°C");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void favouritesShowTheirWeatherAndEveryChangeIsSent() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            openFavourites(main.get());
            List<String> texts = TestEnvironment.rowTexts(favouritesList());
            // The row reads Rome though the replies name the place Roma, so the row's name does
            // not come from these replies. The temperature 13°C is shown as 13°, and contains
            // compares whole row texts.
            assertTrue(texts.toString(), texts.contains("Rome"));
            assertTrue(texts.toString(), texts.contains("13°"));

            // The plus adds a place found by area.
            shadowOf(main.get()).clickMenuItem(R.id.action_plus);
            TestEnvironment.run(300);
            for (String row : new String[]{"World", "Europe", "France", "Paris"}) {
                // Each click replaces the content fragment with the next level of areas, so the
                // list is looked up again before every row.
                TestEnvironment.clickRow(FragmentsManager.getInstance().getActualContentFragment().getView().findViewById(R.id.menu_list), row);
                TestEnvironment.run(300);
            }
            TestEnvironment.run(1000);
            // Each favourite goes out as its id, a comma, a 0 and a semicolon, in list order: Rome
            // 5913 stays first and the new Paris 7001 is appended.
            assertEquals("5913,0;7001,0;", TestEnvironment.lastRequest("ajax_app.php", "method", "preferiti").params.get("id"));

            openFavourites(main.get());
            texts = TestEnvironment.rowTexts(favouritesList());
            assertTrue(texts.toString(), texts.contains("Paris"));
            assertTrue(texts.toString(), texts.contains("9°"));

            // The default place is sent first.
            TestEnvironment.longClickRow(favouritesList(), "Paris");
            // Item 0 of the long-press dialog makes the row the default, and the request then
            // lists Paris first.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
            TestEnvironment.run(1000);
            assertEquals("7001,0;5913,0;", TestEnvironment.lastRequest("ajax_app.php", "method", "preferiti").params.get("id"));

            TestEnvironment.longClickRow(favouritesList(), "Rome");
            // Item 1 removes the row, so the request then holds only Paris and the Rome row is
            // gone from the list.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
            TestEnvironment.run(1000);
            assertEquals("7001,0;", TestEnvironment.lastRequest("ajax_app.php", "method", "preferiti").params.get("id"));
            texts = TestEnvironment.rowTexts(favouritesList());
            assertFalse(texts.toString(), texts.contains("Rome"));

            TestEnvironment.clickRow(favouritesList(), "Paris");
            // Opening a favourite shows its forecast in the content frame, checked by the
            // condition text of the Paris reply.
            TestEnvironment.run(1500);
            texts = TestEnvironment.texts(main.get().findViewById(R.id.content_frame));
            assertTrue(texts.toString(), texts.contains("Overcast"));
        }
    }

    /**
     * Waits before the menu click so pending loads finish, and after it so the favourites load.
     * The instanceof check stops favouritesList from reading another screen's view.
     */
    private static void openFavourites(MainActivity main) {
        TestEnvironment.run(1000);
        TestEnvironment.clickMenu(main, MenuItem.Type.FAVOURITE);
        TestEnvironment.run(1000);
        assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof FavouritesFragment);
    }

    /**
     * Reads whatever content fragment is current, so it must follow openFavourites or a step that
     * leaves the favourites showing.
     */
    private static ListView favouritesList() {
        return FragmentsManager.getInstance().getActualContentFragment().getView().findViewById(R.id.favourite_list);
    }
}
