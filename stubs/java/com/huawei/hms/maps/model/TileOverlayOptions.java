package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's TileOverlayOptions. No map exists here to add an overlay to, so
 * the options keep nothing.
 */
public final class TileOverlayOptions {

    /**
     * Ignored here; Map Kit keeps it.
     */
    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }

    public TileOverlayOptions transparency(float transparency) {
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        return this;
    }
}
