package com.calterel.android.calterel.manager;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.PushApiManager;
import com.calterel.android.calterel.model.push.PushApiBaseResponse;

import org.tinylog.Logger;

/**
 * Entry point of the push notifications: brings the topic subscriptions in line with the
 * notification settings and tells the push service that this device is alive with its FCM token.
 */
public class PushManager {

    /**
     * The FCM token of this install, once Firebase has given it (shown in the developer info).
     */
    public static String token = null;

    /**
     * Syncs the topic subscriptions, then fetches the FCM token and sends it to the push service.
     */
    public static void initialize(Context context) {
        // Uses the application context because the token listener may run after the caller's
        // activity is gone.
        final Context appContext = context.getApplicationContext();
        // Runs before the token fetch and does not depend on whether a token arrives.
        PushTopicManager.syncSubscriptions(appContext);
        // If fetching the token fails, no alive call is sent and token keeps its previous value.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                sendAlive(appContext, task.getResult());
            } else {
                Logger.warn("FCM token not available: " + task.getException());
            }
        });
    }

    /**
     * Keeps the token and sends the alive call (topics, opt-out, last position) to the push
     * service; called again by the messaging service whenever the token changes.
     */
    public static void sendAlive(Context context, String pushToken) {
        // Stored before the request, so the token is known even if the alive call fails.
        token = pushToken;
        PushApiManager.getInstance().sendAlive(context, pushToken, new ApiCallback<PushApiBaseResponse>() {
            @Override
            public void success(PushApiBaseResponse data) {
                Logger.debug("Push alive sent");
            }

            @Override
            public void failure(String error) {
                Logger.warn("Push alive failed: " + error);
            }

            // Neither outcome needs any follow-up.
            @Override
            public void onComplete() {
            }
        });
    }
}
