package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's GroundOverlay, added to a map. No map exists here, so no instance
 * exists.
 */
public abstract class GroundOverlay {

    GroundOverlay() {
    }

    public abstract void setTransparency(float transparency);

    public abstract void remove();
}
