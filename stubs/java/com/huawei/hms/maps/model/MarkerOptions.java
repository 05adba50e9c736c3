package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's MarkerOptions. No map exists here to add a marker to, so the
 * options keep nothing.
 */
public final class MarkerOptions {

    /**
     * Ignored here; Map Kit keeps it.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions anchorMarker(float u, float v) {
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        return this;
    }
}
