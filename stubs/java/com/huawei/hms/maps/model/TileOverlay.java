package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's TileOverlay, added to a map. No map exists here, so no instance
 * exists.
 */
public abstract class TileOverlay {

    TileOverlay() {
    }

    public abstract void setTransparency(float transparency);

    public abstract void remove();
}
