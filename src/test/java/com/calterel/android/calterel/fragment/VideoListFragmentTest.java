/*
 * Checks the weather video list, playback of a chosen video, and the web video player page. The
 * screens are placed with FragmentsManager instead of through a menu row. The list comes from a
 * canned listVideos reply whose video URLs point at the local backend. That lets the player's URI
 * and the web player's URL be compared with the base URL kept from startBackend.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.VideoPlayerActivity;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;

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
 * The weather videos. No menu row carries the video entry (MenuFragment's case 10), so the
 * screens are opened the way that case opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class VideoListFragmentTest {

    /**
     * Base URL of the backend, used to build the expected video URI and page prefix.
     */
    private static String base;

    @BeforeClass
    public static void startBackend() throws Exception {
        base = TestEnvironment.start(null);
        // The {{base}} placeholder in each url attribute must resolve to the backend's base, as
        // the assertion on the player's URI expects base + "/videos/8.mp4".
        TestEnvironment.reply("ws/ajax_app.php", "method=listVideos.xml", "<calteRel>"
                + "<video id=\"7\" date=\"20261214\" url=\"{{base}}/videos/7.mp4\" img=\"\">Forecast for Monday</video>"
                + "<video id=\"8\" date=\"20261215\" url=\"{{base}}/videos/8.mp4\" img=\"\">Forecast for Tuesday</video></calteRel>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theVideoListPlaysAVideoAndTheWebPlayerLoadsItsPage() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            TestEnvironment.run(500);
            // Sets the content fragment directly, since no menu row leads here.
            FragmentsManager.getInstance().setContentFragment(new VideoListFragment(), true);
            TestEnvironment.run(1500);
            List<String> texts = TestEnvironment.texts(main.findViewById(R.id.video_list));
            assertTrue(texts.toString(), texts.contains("Forecast for Monday"));

            TestEnvironment.clickRow(main.findViewById(R.id.video_list), "Forecast for Tuesday");
            // The row click only queues an intent. The player activity is then built by hand from
            // that intent to see what it plays.
            Intent play = shadowOf(main).getNextStartedActivity();
            try (ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup()) {
                VideoView video = player.get().findViewById(R.id.video_surface);
                // The second row's URL must reach the VideoView, which shows that the click maps
                // to its own entry and not to the first one.
                assertEquals(base + "/videos/8.mp4", shadowOf(video).getVideoURIString());
            }

            FragmentsManager.getInstance().setContentFragment(
                    VideoSkyFragment.newInstance(FirebaseRemoteConfigManager.getInstance().getVideoWebviewPlayerUrl()), true);
            TestEnvironment.run(500);
            WebView page = main.findViewById(R.id.webview);
            // Only the prefix up to theme= is compared; the loaded URL is also the failure
            // message.
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(base + "/pages/video.html?theme="));
        }
    }
}
