package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for the Google Mobile Ads SDK's CustomEventInterstitialListener.
 */
public interface CustomEventInterstitialListener extends CustomEventListener {

    void onAdLoaded();
}
