package com.huawei.hms.location;

import android.content.Context;

/**
 * Stand-in for Huawei Mobile Services' LocationServices entry point.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }
}
