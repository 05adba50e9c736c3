/*
 * Opens the search from the home's toolbar and follows one place from the results. The backend
 * knows Roma (5913), the place already followed, and Bologna (5915). The test types part of a
 * name, follows the first result with its heart and opens it, after which the home must show
 * Bologna's forecast. The favourites request sent to the backend carries the whole followed list,
 * old place and new.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calterel.stubs.backend.BackendStandIn;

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
 * The full-screen search over the bundled database, from the toolbar's search button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SearchHomeActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The situation reply for 5913 fills the favourites strip. The two forecasts cover the
        // home before and after the search.
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        TestEnvironment.replyForecast(5915, "Bologna", "Light rain");
        TestEnvironment.replySituation("5913", "5913", "Roma", "13°C");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void aPlaceFoundByNameOpensItsForecastAndCanBeFollowed() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Lets the home load before its toolbar is used.
            TestEnvironment.run(1500);
            main.get().findViewById(R.id.toolbar_search_button).performClick();
            Intent searchIntent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(SearchHomeActivity.class.getName(), searchIntent.getComponent().getClassName());

            try (ActivityController<SearchHomeActivity> search = Robolectric.buildActivity(SearchHomeActivity.class, searchIntent).setup()) {
                // Gives the search time to fill its favourites strip.
                TestEnvironment.run(1000);
                // The favourites strip shows the followed place with its situation.
                assertTrue(TestEnvironment.texts(search.get().findViewById(R.id.favouritesRecyclerView)).contains("Roma"));

                ((EditText) search.get().findViewById(R.id.searchPlaceEditText)).setText("bolo");
                // "bolo" is lowercase and only part of the name, yet Bologna must come up as the
                // first row.
                TestEnvironment.run(1000);
                RecyclerView results = search.get().findViewById(R.id.searchListRecyclerView);
                View row = results.getChildAt(0);
                assertNotNull(row);
                assertTrue(TestEnvironment.texts(row).toString(), TestEnvironment.texts(row).contains("Bologna"));

                // The heart follows the place: the favourites go to the web service.
                row.findViewById(R.id.favouriteButton).performClick();
                TestEnvironment.run(1000);
                BackendStandIn.Request saved = TestEnvironment.lastRequest("ajax_app.php", "method", "preferiti");
                assertNotNull(saved);
                // The id parameter lists every followed place, the existing 5913 before the new
                // 5915, with each entry ending in ";".
                assertEquals("5913,0;5915,0;", saved.params.get("id"));

                // The row is fetched again by position because the click above may have rebound
                // the list's children.
                results.getChildAt(0).findViewById(R.id.mainContainer).performClick();
                // The search's result is never handed back to the home here. The home must still
                // show Bologna once the clock runs.
                assertTrue(search.get().isFinishing());
            }
            // 1500 ms lets the home request and draw Bologna's forecast.
            TestEnvironment.run(1500);
            List<String> texts = TestEnvironment.texts(main.get().findViewById(R.id.content_frame));
            assertTrue(texts.toString(), texts.contains("Bologna"));
            assertTrue(texts.toString(), texts.contains("Light rain"));
        }
    }
}
