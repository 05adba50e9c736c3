package com.huawei.hms.maps;

import android.content.Context;

/**
 * Stand-in for Huawei Map Kit's MapsInitializer. HMS Core is not installed here, so there is
 * nothing to initialize.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
