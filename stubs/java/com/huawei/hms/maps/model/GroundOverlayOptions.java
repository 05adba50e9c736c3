package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's GroundOverlayOptions. No map exists here to add an overlay to, so
 * the options keep nothing.
 */
public final class GroundOverlayOptions {

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        return this;
    }
}
