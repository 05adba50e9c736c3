package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei Map Kit's Marker, added to a map. No map exists here, so no instance exists.
 */
public abstract class Marker {

    Marker() {
    }

    public abstract Object getTag();

    public abstract void setTag(Object tag);

    public abstract void remove();
}
