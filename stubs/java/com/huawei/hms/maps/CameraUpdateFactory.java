package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

/**
 * Stand-in for Huawei Map Kit's CameraUpdateFactory. No {@link HuaweiMap} exists here to move, so
 * the updates carry nothing.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }
}
