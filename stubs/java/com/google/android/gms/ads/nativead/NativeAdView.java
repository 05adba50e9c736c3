package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAdView, the container a native ad is shown in. It
 * is a plain FrameLayout; no native ad is ever delivered here, so the asset views it is given are
 * never bound to one.
 */
public final class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    /**
     * Binds nothing here; the real view registers the ad to track its clicks and impressions.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
