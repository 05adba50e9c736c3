package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Huawei Map Kit's BitmapDescriptorFactory; see {@link BitmapDescriptor}.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
