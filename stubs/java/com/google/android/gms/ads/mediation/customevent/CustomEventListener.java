package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

/**
 * Stand-in for the Google Mobile Ads SDK's CustomEventListener: how a custom event reports its ad
 * back to mediation.
 */
public interface CustomEventListener {

    void onAdFailedToLoad(int errorCode);

    void onAdFailedToLoad(AdError adError);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();
}
