/*
 * Registers a media-store observer while detection runs. For each change it reports, the delegate
 * checks the read permission, looks up the image's file path, and calls the listener when that
 * path contains "screenshot" in any letter case. The activity is held weakly, so every step first
 * checks that it still exists and does nothing once it has been collected. Calls are meant to come
 * in pairs: start registers at most one observer, and stop unregisters it and clears it so a later
 * start can register again.
 */
package com.calterel.android.calterel.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Notices screenshots taken while an activity is visible by watching the images added to the
 * media store and picking those whose path names a screenshot. Reading the path needs the
 * permission to read images; without it every new image is reported as a capture that could not
 * be checked.
 */
public class ScreenshotDetectionDelegate {

    public interface ScreenshotDetectionListener {
        /**
         * Receives the file path of the image found to be a screenshot.
         */
        void onScreenCaptured(String path);

        /**
         * Called for every change seen while the read permission is missing, since the path cannot
         * then be checked.
         */
        void onScreenCapturedWithDeniedPermission();
    }

    private final WeakReference<Activity> activityReference;
    private final ScreenshotDetectionListener listener;
    /**
     * Non-null exactly while an observer is registered.
     */
    private ContentObserver contentObserver = null;

    /**
     * May be built before the activity is created; nothing is read from it until detection
     * starts.
     */
    public ScreenshotDetectionDelegate(Activity activity, ScreenshotDetectionListener listener) {
        this.activityReference = new WeakReference<>(activity);
        this.listener = listener;
    }

    public void startScreenshotDetection() {
        Activity activity = activityReference.get();
        // A second start while detection runs returns here, so no second observer is ever
        // registered.
        if (activity == null || contentObserver != null) {
            return;
        }
        // The main-looper handler makes onChange, and with it the media query, run on the main
        // thread.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                onImageChanged(uri);
            }
        };
        // With notifyForDescendants set to true, the observer also fires for the URIs of single
        // images, which onImageChanged then queries.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    public void stopScreenshotDetection() {
        Activity activity = activityReference.get();
        if (activity != null && contentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(contentObserver);
        }
        // Cleared even when the activity is gone, so the delegate can be started again.
        contentObserver = null;
    }

    private void onImageChanged(Uri uri) {
        Activity activity = activityReference.get();
        if (activity == null || uri == null) {
            return;
        }
        if (!isReadImagesPermissionGranted(activity)) {
            listener.onScreenCapturedWithDeniedPermission();
            return;
        }
        String path = getImagePath(activity, uri);
        // For example ".../Pictures/Screenshots/Screenshot_1.png" matches after lowercasing, while
        // other images are ignored.
        if (path != null && path.toLowerCase(Locale.ROOT).contains("screenshot")) {
            listener.onScreenCaptured(path);
        }
    }

    private static boolean isReadImagesPermissionGranted(Activity activity) {
        // Android 13 and later grant image reads through READ_MEDIA_IMAGES, older versions through
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String getImagePath(Activity activity, Uri uri) {
        // Try-with-resources closes the cursor, and a null or empty cursor leads to null.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException ignored) {
        }
        // Any runtime error, such as a missing DATA column, also ends here with null, and the
        // caller then reports nothing.
        return null;
    }
}
