package com.huawei.hms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Huawei Mobile Services' FusedLocationProviderClient. HMS Core is not installed
 * here, so a location request fails. (The real client answers with Huawei's own Task type; the
 * served Google Task has the same listener calls.)
 */
public final class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return Tasks.forException(new IllegalStateException("Huawei Mobile Services are not available"));
    }
}
