/*
 * Checks the first start of MainActivity, for a user who has finished the onboarding, against the
 * sample backend data. The test looks for the locality name, the weather description and the today
 * label among the screen's texts. It also checks that the first backend request asks for
 * situationAndForecast of locality 5913.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Every test of this class is served the replies of the sample folder.
        TestEnvironment.start(new File("stubs/backend/data"));
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theStartShowsTheForecastOfTheDefaultLocality() {
        // Must run before the activity is built, so that it opens the home rather than the
        // onboarding.
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            TestEnvironment.run(3000);
            List<String> texts = TestEnvironment.texts(controller.get().getWindow().getDecorView());
            // The screen's texts are the failure message, so a failing check shows what was on
            // screen.
            assertTrue(texts.toString(), texts.contains("Roma"));
            assertTrue(texts.toString(), texts.contains("Partly cloudy"));
            assertTrue(texts.toString(), texts.contains("Today"));
            // Every path ends with "", so this is the first request the backend received, whatever
            // its path.
            BackendStandIn.Request forecast = TestEnvironment.firstRequest("");
            assertEquals("situationAndForecast", forecast.params.get("method"));
            assertEquals("5913", forecast.params.get("id"));
        }
    }
}
