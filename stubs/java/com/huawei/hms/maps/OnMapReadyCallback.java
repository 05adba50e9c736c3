package com.huawei.hms.maps;

/**
 * Stand-in for Huawei Map Kit's OnMapReadyCallback.
 */
public interface OnMapReadyCallback {

    void onMapReady(HuaweiMap map);
}
