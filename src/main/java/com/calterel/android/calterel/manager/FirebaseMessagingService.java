/*
 * Turns incoming push messages that carry a notification payload into system notifications that
 * open MainActivity, and passes new registration tokens to PushManager. When the payload has an
 * image URL, Glide loads the image asynchronously. The notification is then posted from its
 * callback, in big-picture style on success or plain on failure. Without an image it is posted at
 * once. Every notification uses id 0, so a newer one replaces the one shown before.
 */
package com.calterel.android.calterel.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.RemoteMessage;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Lets the Glide callbacks post through the given service instance.
     */
    static void showNotificationFor(FirebaseMessagingService service, NotificationCompat.Builder builder) {
        service.showNotification(builder);
    }

    private void showNotification(NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // Fixed id 0, so each new notification replaces the previous one.
            notificationManager.notify(0, builder.build());
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-only messages produce no notification.
        if (message.getNotification() == null) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // If the data has no "landing_url", the extra is stored as null.
        intent.putExtra("notification_landing_url", message.getData().get("landing_url"));
        String notificationId = message.getData().get("notification_id");
        if(notificationId != null) {
            intent.putExtra("notification_id", notificationId);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the latest message's. FLAG_IMMUTABLE is required on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = message.getNotification().getChannelId();
        if(channelId == null) {
            // Used when the payload names no channel.
            channelId = "fcm_fallback_notification_channel";
        }
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Uri imageUrl = message.getNotification().getImageUrl();

        if(imageUrl != null) {
            Glide.with(getApplicationContext()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));
                    // Posting waits for the image, so it happens after onMessageReceived has
                    // returned.
                    FirebaseMessagingService.showNotificationFor(FirebaseMessagingService.this, notificationBuilder);
                }

                // Nothing to release, because the bitmap was already handed to the builder.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed image load still posts the notification, without the picture.
                    FirebaseMessagingService.showNotificationFor(FirebaseMessagingService.this, notificationBuilder);
                }
            });
        } else {
            showNotification(notificationBuilder);
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // Each refreshed token is sent on using the application context.
        PushManager.sendAlive(getApplicationContext(), s);
    }


}
