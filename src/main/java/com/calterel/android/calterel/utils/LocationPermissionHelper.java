package com.calterel.android.calterel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.LocationManager;

import java.util.Map;

/**
 * Permission flow for features that are content with an approximate position: asks for fine and
 * coarse location together and accepts either, and explains what to do when location services
 * are off or the permission was denied for good.
 */
public class LocationPermissionHelper {

    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * True when location services are on and fine or coarse location is already granted. With
     * services off the location-services dialog is shown (onCancel runs when the user dismisses
     * it); without permission the system request is launched and its result goes to the
     * launcher's callback. Both cases return false.
     */
    public static boolean requestApproximateLocationOrPrompt(Context context, ActivityResultLauncher<String[]> launcher, @Nullable Runnable onCancel) {
        if (!LocationManager.isLocationServicesEnabled(context)) {
            showLocationServicesDisabledDialog(context, null, onCancel);
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        launcher.launch(LOCATION_PERMISSIONS);
        return false;
    }

    /**
     * Reads the result of the request launched by requestApproximateLocationOrPrompt: true when
     * fine or coarse location was granted. When both were refused and the system will no longer
     * ask, the app-settings dialog is shown.
     */
    public static boolean onApproximateResult(Activity activity, Map<String, Boolean> permissions) {
        boolean granted = Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_FINE_LOCATION))
                || Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_COARSE_LOCATION));
        if (!granted && activity != null && isLocationPermissionPermanentlyDenied(activity)) {
            showOpenAppSettingsDialog(activity);
        }
        return granted;
    }

    /**
     * True when the system no longer shows the request for either location permission, which
     * after a refusal means "don't ask again".
     */
    public static boolean isLocationPermissionPermanentlyDenied(Activity activity) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void showLocationServicesDisabledDialog(Context context) {
        showLocationServicesDisabledDialog(context, null, null);
    }

    /**
     * Offers the system location settings. onOpenSettings runs after they are opened, onCancel
     * when the user declines; either may be null.
     */
    public static void showLocationServicesDisabledDialog(Context context, @Nullable Runnable onOpenSettings, @Nullable Runnable onCancel) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.attention)
                .setMessage(R.string.location_services_disabled_message)
                .setPositiveButton(R.string.location_services_settings_button, (dialog, which) -> {
                    dialog.dismiss();
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    if (onOpenSettings != null) {
                        onOpenSettings.run();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }

    /**
     * Offers the app's page in the system settings, where a permanently denied permission can be
     * granted.
     */
    public static void showOpenAppSettingsDialog(Context context) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.attention)
                .setMessage(R.string.location_permission_denied_message)
                .setPositiveButton(R.string.change_location_permission_button, (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
