package com.calterel.android.calterel.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Process-wide source of the device position over the fused location provider. Callers start
 * updates, poll getCurrentLocation until a fix is there, and stop the updates when they leave.
 * Every fix is also stored in the "user_location" preferences, where the home-screen widgets
 * read the last known coordinates.
 */
public class LocationManager {

    /**
     * Desired interval between updates is 10000 ms, or 10 s.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;

    private static LocationManager mInstance = null;

    private final Context context;
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationCallback locationCallback;
    /**
     * volatile because the main looper writes it while callers may poll from other threads.
     */
    private volatile Location currentLocation = null;

    private LocationManager(Context context) {
        this.context = context;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    // A result without a location keeps the previous fix.
                    setCurrentLocation(location);
                }
            }
        };
    }

    /**
     * Creates the single instance on the application context; later calls keep the first one.
     */
    public static void createInstance(Context context) {
        if (mInstance == null) {
            // The application context avoids holding an activity in the shared instance.
            mInstance = new LocationManager(context.getApplicationContext());
        }
    }

    /**
     * Null until createInstance has been called.
     */
    public static LocationManager getInstance() {
        return mInstance;
    }

    public static boolean isLocationServicesEnabled(Context context) {
        android.location.LocationManager systemLocationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing system service counts as location off.
        return systemLocationManager != null && LocationManagerCompat.isLocationEnabled(systemLocationManager);
    }

    public static boolean isFineLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The position the app uses in the foreground is the precise one, so this is the fine
     * location permission.
     */
    public static boolean isForegroundLocationPermissionEnabled(Context context) {
        return isFineLocationPermissionGranted(context);
    }

    /**
     * From Android 10 background access is a permission of its own; before it, foreground access
     * covers it.
     */
    public static boolean isBackGroundLocationPermissionEnabled(Context context) {
        // Q is API 29, where ACCESS_BACKGROUND_LOCATION exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return isForegroundLocationPermissionEnabled(context);
    }

    /**
     * The latest fix, or null while none has arrived.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Seeds the current location with the provider's last known fix and asks for updates, precise
     * when fine location is granted and approximate otherwise. Without any location permission it
     * does nothing.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        boolean fine = isFineLocationPermissionGranted(context);
        // Coarse permission alone is enough to start, at balanced accuracy.
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return;
        }
        fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            // The cached fix is used only if no live fix came first, so an older position never
            // overwrites a newer one.
            if (location != null && currentLocation == null) {
                setCurrentLocation(location);
            }
        });
        LocationRequest request = new LocationRequest.Builder(
                fine ? Priority.PRIORITY_HIGH_ACCURACY : Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                UPDATE_INTERVAL_MS).build();
        // Updates arrive on the main looper, so setCurrentLocation runs there.
        fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    public void stopLocationUpdates() {
        // The same callback object that requestLocationUpdates registered must be passed to remove
        // the updates.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    private void setCurrentLocation(Location location) {
        currentLocation = location;
        // Coordinates are stored as floats. Near 45 degrees a float's step is about 3.8e-6
        // degrees, roughly 0.4 m. apply writes asynchronously.
        context.getSharedPreferences("user_location", Context.MODE_PRIVATE).edit()
                .putFloat("last_location_latitude", (float) location.getLatitude())
                .putFloat("last_location_longitude", (float) location.getLongitude())
                .apply();
    }
}
