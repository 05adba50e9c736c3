package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's BitmapDescriptor, an image for a marker or ground overlay. No map
 * exists here to draw it, so it carries nothing.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
