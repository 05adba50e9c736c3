package com.huawei.hms.maps;

import com.huawei.hms.maps.model.VisibleRegion;

/**
 * Stand-in for Huawei Map Kit's Projection of a {@link HuaweiMap}. No map exists here, so no
 * instance exists.
 */
public abstract class Projection {

    Projection() {
    }

    public abstract VisibleRegion getVisibleRegion();
}
