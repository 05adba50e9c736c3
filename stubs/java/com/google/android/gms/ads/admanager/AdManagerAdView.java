package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/**
 * Stand-in for the Google Mobile Ads SDK's AdManagerAdView (an Ad Manager banner that accepts
 * several sizes); see {@link BaseAdView}. Until an ad has loaded, its size is the first one
 * offered.
 */
public final class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        // Empty sizes give null here; the library throws IllegalArgumentException.
        setAdSize(adSizes.length > 0 ? adSizes[0] : null);
    }
}
