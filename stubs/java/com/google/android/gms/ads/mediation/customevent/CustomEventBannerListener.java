package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's CustomEventBannerListener.
 */
public interface CustomEventBannerListener extends CustomEventListener {

    void onAdLoaded(View view);
}
