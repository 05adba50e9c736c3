/*
 * Checks that, under an Italian locale, choosing the pollen entry of the menu titles the action
 * bar with the menu_pollini string and points the screen's WebView at a page served by the local
 * backend. The backend starts once for the whole class, and its base URL is kept so that the
 * loaded URL can be checked against it.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.model.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The pollen page, a menu entry of the Italian locale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-w360dp-h740dp-xhdpi")
public class PolliniFragmentTest {

    /**
     * Base URL returned by TestEnvironment.start. It is set once in startBackend and read by the
     * test to build the expected page prefix.
     */
    private static String base;

    @BeforeClass
    public static void startBackend() throws Exception {
        base = TestEnvironment.start(null);
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void thePollenMenuEntryShowsTheRemotePage() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            // Lets pending work run for 500 ms so the menu is ready before clickMenu looks for the
            // pollen entry.
            TestEnvironment.run(500);
            TestEnvironment.clickMenu(main, MenuItem.Type.POLLINI);

            assertEquals(main.getString(R.string.menu_pollini), main.getSupportActionBar().getTitle().toString());
            WebView page = main.findViewById(R.id.webview);
            String url = shadowOf(page).getLastLoadedUrl();
            // Only the prefix is compared, because this test does not fix the value that follows
            // theme=; the URL is passed as the message so that a failure shows what was loaded.
            assertTrue(url, url.startsWith(base + "/pages/pollini.html?theme="));
        }
    }
}
