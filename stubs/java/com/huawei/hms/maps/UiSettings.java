package com.huawei.hms.maps;

/**
 * Stand-in for Huawei Map Kit's UiSettings, the controls of a {@link HuaweiMap}. No map exists
 * here, so no instance exists.
 */
public abstract class UiSettings {

    UiSettings() {
    }

    public abstract void setMyLocationButtonEnabled(boolean enabled);

    public abstract void setMapToolbarEnabled(boolean enabled);

    public abstract void setZoomControlsEnabled(boolean enabled);

    public abstract void setScrollGesturesEnabled(boolean enabled);

    public abstract void setZoomGesturesEnabled(boolean enabled);
}
