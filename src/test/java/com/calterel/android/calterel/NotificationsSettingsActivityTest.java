/*
 * Opens the notification settings directly, switches the alerts on and adds a place through the
 * search. The search result is handed back by hand as place id 5913. The test then checks the
 * three places where the subscription must appear: the list of localities on screen, the topics
 * PushTopicManager keeps, and the topic queue that Firebase Messaging stores in its own shared
 * preferences.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.SwitchCompat;

import com.calterel.android.calterel.manager.PushTopicManager;
import com.google.firebase.FirebaseApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The notification settings: a locality added for the weather alerts is shown and its topic
 * is handed to Firebase Messaging.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void aLocalityAddedForTheAlertsIsSubscribed() {
        // Marks onboarding as done before the activity is built, as in the other tests.
        TestEnvironment.finishOnboarding();
        try (ActivityController<NotificationsSettingsActivity> controller = Robolectric.buildActivity(NotificationsSettingsActivity.class).setup()) {
            NotificationsSettingsActivity activity = controller.get();
            SwitchCompat alerts = activity.findViewById(R.id.notifications_alerts_switch);
            // The switch's click writes notification_alerts_enabled at once, so it is read back
            // without advancing the clock.
            alerts.performClick();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notification_alerts_enabled", false));

            // The place is picked in the search, which answers with its id.
            activity.findViewById(R.id.notifications_alerts_add).performClick();
            // Adding a place only records a request for a result. The search activity is never
            // built here.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(SearchHomeActivity.class.getName(), pick.intent.getComponent().getClassName());
            // The search is asked to offer Italian places only, through the italian_only extra.
            assertTrue(pick.intent.getBooleanExtra("italian_only", false));
            // Delivers what the search would return: RESULT_OK with place_id 5913 in the extras.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("place_id", 5913));
            // Gives the screen time to look up the place and list it.
            TestEnvironment.run(1000);

            List<String> texts = TestEnvironment.texts(activity.findViewById(R.id.notifications_alerts_locations));
            // The row for 5913 must read "Rome".
            assertTrue(texts.toString(), texts.contains("Rome"));
            // The topic name is prod_alerts_location_ followed by the place id.
            assertEquals("prod_alerts_location_5913", PushTopicManager.alertsLocationTopic(activity, 5913));
            assertTrue(PushTopicManager.currentTopics(activity).contains("prod_alerts_location_5913"));
            // Firebase Messaging keeps the subscription in its queue until it can reach its servers.
            Context firebase = FirebaseApp.getInstance().getApplicationContext();
            String queue = firebase.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                    .getString("topic_operation_queue", "");
            // The queue is a single string. The topic is expected there with the S! prefix it
            // carries in that queue.
            assertTrue(queue, queue.contains("S!prod_alerts_location_5913"));
        }
    }
}
