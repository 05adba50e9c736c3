package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's VisibleRegion: the part of a map on screen.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
