/*
 * Opens the home page on the Roma forecast, whose reply carries a content address with a query
 * string. It clicks the tab bar's share button and checks that a chooser is started around a
 * plain-text send intent. The text of that intent must be the content address with its query
 * removed.
 */
package com.calterel.android.calterel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The tab bar's share button sends the address of the forecast shown.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBarViewTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The content element's address ends in "?standard=1", which the shared text must not
        // keep.
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy", "",
                "<contenturl>https://www.forecast-site.example/meteo/roma?standard=1</contenturl>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void shareSendsTheForecastAddress() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            List<String> texts = TestEnvironment.texts(activity.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Roma"));

            activity.findViewById(R.id.tab_bar_button_share).performClick();
            // The share click starts a chooser, and the send intent sits inside it as the extra
            // intent.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("https://www.forecast-site.example/meteo/roma", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
