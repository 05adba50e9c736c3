package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAd, kept for its Image: the image type
 * that mediation adapters hand over through UnifiedNativeAdMapper.setIcon.
 */
public abstract class NativeAd {

    /** An image of a mediated native ad: drawable, URI and scale (pixels per dp). */
    public abstract static class Image {

        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
