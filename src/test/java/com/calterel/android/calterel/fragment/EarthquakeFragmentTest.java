/*
 * Checks the earthquake list opened from the menu against two canned replies: a single magnitude
 * 3.2 event near Perugia for minimum magnitude 0, and an empty list for minimum 4. The test reads
 * the list, expands the row, opens the event's page from its panel, then switches to magnitude 4
 * and expects the empty-list message. Each step checks the last terremoti request the backend
 * received.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class EarthquakeFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.reply("ws/ajax_app.php", "method=terremoti&magmin=0.xml",
                "<terremoti aggiornamento=\"12:00\" ts=\"1700000000\">"
                        + "<terremoto id=\"7\" ts=\"1699990000\" data=\"14/11/2026\" ora=\"10:30\" lat=\"43.1\" lon=\"12.4\""
                        + " magnitudo=\"3.2\" profondita=\"10\" colore=\"#ff0000\">"
                        + "<localita nome=\"Perugia\" lid=\"5913\" pid=\"PG\"/>"
                        + "<link>https://quake.example/event?id=7&amp;lang=en</link></terremoto></terremoti>");
        TestEnvironment.reply("ws/ajax_app.php", "method=terremoti&magmin=4.xml",
                "<terremoti aggiornamento=\"12:00\" ts=\"1700000000\"/>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theMenuShowsTheEarthquakesAndARowOpensItsPage() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            TestEnvironment.clickMenu(activity, MenuItem.Type.EARTHQUAKE);
            TestEnvironment.run(1500);

            List<String> texts = TestEnvironment.contentTexts(activity);
            // The place shows as its name followed by the pid in brackets, both taken from the
            // localita element.
            assertTrue(texts.toString(), texts.contains("Perugia (PG)"));
            assertTrue(texts.toString(), texts.contains("3.2"));
            BackendStandIn.Request request = TestEnvironment.lastRequest("ajax_app.php", "method", "terremoti");
            // The first load asks for minimum magnitude 0, the query of the first registered
            // reply.
            assertEquals("0", request.params.get("magmin"));

            // The row opens, and its panel opens the event's page (an address with a query).
            RecyclerView list = activity.findViewById(R.id.eart_recycler_view);
            View row = list.getChildAt(0);
            row.findViewById(R.id.eart_item_container).performClick();
            TestEnvironment.run(700);
            // The first row is read from the list again after the expansion, instead of reusing
            // row, so the click reaches whatever view sits at position 0 once the panel is shown.
            list.getChildAt(0).findViewById(R.id.eart_item_sub_container).performClick();
            // The next started activity must be NewsDetailActivity, and its TERREMOTO_URL extra
            // must hold the decoded link.
            Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(NewsDetailActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://quake.example/event?id=7&lang=en", page.getStringExtra("TERREMOTO_URL"));

            // Magnitude 4 or more: none.
            activity.findViewById(R.id.eart_four_magnitudo).performClick();
            TestEnvironment.run(1500);
            assertEquals("4", TestEnvironment.lastRequest("ajax_app.php", "method", "terremoti").params.get("magmin"));
            texts = TestEnvironment.contentTexts(activity);
            // The magnitude 4 reply has no terremoto elements, so the list is empty and the empty
            // message shows.
            assertTrue(texts.toString(), texts.contains("No earthquakes of magnitude 4 or more"));
        }
    }
}
