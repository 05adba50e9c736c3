/*
 * Grants location, sets the device near Bologna and taps the tab bar's position button. It then
 * checks that the nearest place is listed first and that its row opens its forecast. The position
 * is a test-wide setting, so it is cleared after each test.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.widget.ListView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The tab bar's position button lists the places nearest to the device, each opening its
 * forecast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LocationsListFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
        TestEnvironment.replyForecast(5915, "Bologna", "Light rain");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    /**
     * Clears the position after each test so later tests do not start with it.
     */
    @After
    public void forgetPosition() throws Exception {
        TestEnvironment.position(null);
    }

    @Test
    public void thePlacesNearTheDeviceOpenTheirForecast() throws Exception {
        TestEnvironment.finishOnboarding();
        // Location permission is granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(1500);
            Location nearBologna = new Location("fused");
            nearBologna.setLatitude(44.50);
            nearBologna.setLongitude(11.35);
            // The position is set after startup has settled and before the button asks for it.
            TestEnvironment.position(nearBologna);

            main.get().findViewById(R.id.tab_bar_button_location).performClick();
            TestEnvironment.run(1500);
            ListView places = FragmentsManager.getInstance().getActualContentFragment().getView().findViewById(R.id.locations_list);
            List<String> texts = TestEnvironment.rowTexts(places);
            // The nearest place comes first. Rimini is listed too though it has no forecast reply,
            // so the list does not come from the forecast replies.
            assertEquals(texts.toString(), "Bologna", texts.get(0));
            assertTrue(texts.toString(), texts.contains("Rimini"));

            TestEnvironment.clickRow(places, "Bologna");
            TestEnvironment.run(1500);
            texts = TestEnvironment.texts(main.get().findViewById(R.id.content_frame));
            // The forecast shown is the reply for Bologna, id 5915.
            assertTrue(texts.toString(), texts.contains("Bologna"));
            assertTrue(texts.toString(), texts.contains("Light rain"));
        }
    }
}
