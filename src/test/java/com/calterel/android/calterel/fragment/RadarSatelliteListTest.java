/*
 * Drives the radar and satellite menu entries against canned backend replies. Each test opens a
 * list from the menu, checks which image labels survive the filter on menu and live, then clicks a
 * row. The click opens the image detail, where the test checks the title and the type sent with
 * the loadImage request. The replies are registered once for the class, so both tests share the
 * same list and image data.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Base64;
import java.util.List;

/**
 * Radar (menu 11, the image list in the light variant) and satellite (menu 12): the
 * WS listImages list, filtered by menu and live, and the image detail through loadImage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class RadarSatelliteListTest {

    /**
     * One live radar entry, one radar entry with live="false", and one satellite entry. The
     * "&amp;" entity lets the tests check that the parsed label comes out as "Europa & Nord
     * Africa".
     */
    private static final String IMAGES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<images>"
            + "<image menu=\"radar\" live=\"true\" type=\"radar_it\">Radar Italia</image>"
            + "<image menu=\"radar\" live=\"false\" type=\"radar_old\">Radar spento</image>"
            + "<image menu=\"satellite\" live=\"true\" type=\"sat_eu\">Europa &amp; Nord Africa</image>"
            + "</images>";

    /** A 1x1 PNG, for image replies. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /**
     * Registers every reply before any activity starts. Both loadImage replies serve the same PNG,
     * so only the type parameter of the request tells the two images apart.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma");
        TestEnvironment.reply("ws/ajax_app.php", "method=listImages.xml", IMAGES);
        TestEnvironment.reply("ws/ajax_app.php", "method=loadImage&type=radar_it.png", PNG);
        TestEnvironment.reply("ws/ajax_app.php", "method=loadImage&type=sat_eu.png", PNG);
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void radarMenuListsTheLiveRadarImagesAndOpensOne() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            TestEnvironment.clickMenu(activity, MenuItem.Type.RADAR);
            TestEnvironment.run(1500);

            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof RadarListFragment);
            ListView list = activity.findViewById(R.id.radar_list);
            List<String> texts = TestEnvironment.texts(list);
            // Exactly one row is expected. The non-live radar entry and the satellite entry must
            // both be dropped, leaving "[Radar Italia]".
            assertEquals("[Radar Italia]", texts.toString());

            TestEnvironment.clickRow(list, "Radar Italia");
            TestEnvironment.run(1500);

            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof MeteoImageDetailFragment);
            assertEquals("Radar Italia", activity.getSupportActionBar().getTitle());
            // Takes the latest ajax_app.php request whose method parameter is loadImage. Its type
            // must equal the type attribute of the clicked row, here radar_it.
            BackendStandIn.Request image = TestEnvironment.lastRequest("ajax_app.php", "method", "loadImage");
            assertEquals("radar_it", image.params.get("type"));
            // A non-null drawable shows that the PNG reply was decoded and set on the detail image
            // view.
            assertNotNull(((ImageView) activity.findViewById(R.id.meteo_image)).getDrawable());
        }
    }

    @Test
    public void satelliteMenuListsTheSatelliteImagesAndOpensOne() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            TestEnvironment.clickMenu(activity, MenuItem.Type.SATELLITE);
            TestEnvironment.run(1500);

            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof SatelliteListFragment);
            ListView list = activity.findViewById(R.id.satellite_list);
            // The satellite list keeps only the satellite entry, and the &amp; entity reaches the
            // row text as a plain ampersand.
            assertEquals("[Europa & Nord Africa]", TestEnvironment.texts(list).toString());

            TestEnvironment.clickRow(list, "Europa & Nord Africa");
            TestEnvironment.run(1500);

            assertEquals("Europa & Nord Africa", activity.getSupportActionBar().getTitle());
            // As in the radar test, the detail must fetch the image by the clicked row's type,
            // here sat_eu.
            assertEquals("sat_eu", TestEnvironment.lastRequest("ajax_app.php", "method", "loadImage").params.get("type"));
        }
    }
}
