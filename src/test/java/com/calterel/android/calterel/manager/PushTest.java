package com.calterel.android.calterel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.stubs.backend.BackendStandIn;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The push service as Firebase drives it: a message shows its notification, which opens the app
 * on its page and tells the push API that it was opened; a new token is sent to the push API with
 * the topics the notification settings ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // 5913 is answered as Roma and 5914 as Milano, so the tests tell the home page from a
        // landing page by the city name on screen.
        TestEnvironment.replyForecast(5913, "Roma", "Fog banks");
        TestEnvironment.replyForecast(5914, "Milano", "Fog banks");
        // Both push endpoints answer an empty JSON object, so the app's requests succeed and the
        // tests only inspect what was sent.
        TestEnvironment.reply("push/v1/apps/notifications/event", "default.json", "{}");
        TestEnvironment.reply("push/v1/apps/subscriptions/alive", "default.json", "{}");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    /** The service Firebase hands messages and tokens to, as the manifest declares it. */
    private static FirebaseMessagingService messagingService() {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // Exactly one service in the package must handle the messaging action, and it must be this
        // class, so the direct calls below match what Firebase would reach.
        assertEquals(1, services.size());
        assertEquals(FirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
        return Robolectric.setupService(FirebaseMessagingService.class);
    }

    /** The last request to the path, once it has come (within ten seconds). */
    private static BackendStandIn.Request lastRequest(String path) {
        // Polls for up to 10000 ms because requests go out asynchronously; the path is the failure
        // message when nothing arrives.
        TestEnvironment.runUntil(() -> TestEnvironment.lastRequest(path) != null, 10000);
        BackendStandIn.Request found = TestEnvironment.lastRequest(path);
        assertNotNull(path, found);
        return found;
    }

    @Test
    public void aMessageShowsItsNotificationWhichOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        TestEnvironment.finishOnboarding();
        Bundle message = new Bundle();
        // The "gcm.n." keys give the bundle the shape of a Firebase notification message, and
        // landing_url and notification_id ride along as data keys.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Snow tomorrow");
        message.putString("gcm.n.body", "Up to 20 cm in Milano");
        message.putString("landing_url", "calterel://weather/5914");
        message.putString("notification_id", "42");
        messagingService().onMessageReceived(new RemoteMessage(message));

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Snow tomorrow", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The message names no channel, so Firebase's fallback channel is expected.
        assertEquals("fcm_fallback_notification_channel", notification.getChannelId());

        // The intent wrapped in the notification's PendingIntent is launched directly, which
        // stands in for the user tapping it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup()) {
            View screen = controller.get().getWindow().getDecorView();
            TestEnvironment.runUntil(() -> TestEnvironment.texts(screen).contains("Milano"), 10000);
            List<String> texts = TestEnvironment.texts(screen);
            assertTrue(texts.toString(), texts.contains("Milano"));
            String event = new String(lastRequest("/push/v1/apps/notifications/event").body, StandardCharsets.UTF_8);
            assertTrue(event, event.contains("\"event\":\"opened\""));
            // The id was sent as the string "42" but must appear in the event as the number 42.
            assertTrue(event, event.contains("\"notification_id\":42"));
        }
    }

    @Test
    public void aMessageTappedInTheTrayOpensItsPage() {
        // With the app in the background, Firebase shows the message itself and its tap brings the
        // message's data keys.
        TestEnvironment.finishOnboarding();
        // Same data keys as the message, given as extras of an intent that targets MainActivity.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("landing_url", "calterel://weather/5914").putExtra("notification_id", "43");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup()) {
            View screen = controller.get().getWindow().getDecorView();
            TestEnvironment.runUntil(() -> TestEnvironment.texts(screen).contains("Milano"), 10000);
            assertTrue(TestEnvironment.texts(screen).toString(), TestEnvironment.texts(screen).contains("Milano"));
        }
    }

    @Test
    public void aLandingPageThatNoAppOpensLeavesTheHome() {
        TestEnvironment.finishOnboarding();
        // No browser is installed, so the page's address finds no activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("landing_url", "https://example.org/offer").putExtra("notification_id", "44");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup()) {
            View screen = controller.get().getWindow().getDecorView();
            // Roma (5913) is what the home page shows, so seeing it means the unresolved address
            // did not take the app away.
            TestEnvironment.runUntil(() -> TestEnvironment.texts(screen).contains("Roma"), 10000);
            assertTrue(TestEnvironment.texts(screen).toString(), TestEnvironment.texts(screen).contains("Roma"));
        }
    }

    @Test
    public void aNewTokenIsSentWithTheTopicsOfTheNotificationSettings() {
        Application app = RuntimeEnvironment.getApplication();
        TestEnvironment.finishOnboarding();
        // What the notification settings store.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_current_location_enabled", true)
                .putBoolean("notification_alerts_enabled", true)
                .putStringSet("notification_alerts_locations", Collections.singleton("5914"))
                .apply();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The topic for the last location depends on the locality the home page stored, so the
            // token is only sent once that value is 5913.
            TestEnvironment.runUntil(() -> app.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE).getInt("lid", -1) == 5913, 10000);
            messagingService().onNewToken("token-1");
            String alive = new String(lastRequest("/push/v1/apps/subscriptions/alive").body, StandardCharsets.UTF_8);
            assertTrue(alive, alive.contains("\"push_token\":\"token-1\""));
            // Worked case: the last location 5913 gives prod_last_location_5913 first, then alert
            // location 5914 gives prod_alerts_location_5914.
            assertTrue(alive, alive.contains("\"topics\":[\"prod_last_location_5913\",\"prod_alerts_location_5914\"]"));
            assertTrue(alive, alive.contains("\"last_location_id\":5913"));
            // The locality that was subscribed is also recorded in the default preferences.
            assertEquals(5913, PreferenceManager.getDefaultSharedPreferences(app).getInt("push_subscribed_last_location_lid", -1));
        }
    }
}
