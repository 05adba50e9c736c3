package com.huawei.hms.maps;

/**
 * Stand-in for Huawei Map Kit's CameraUpdate, a camera move for a {@link HuaweiMap}.
 */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
