package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for the Google Mobile Ads SDK's CustomEvent, the base of custom event adapters, with
 * the lifecycle calls of its host.
 */
public interface CustomEvent {

    void onDestroy();

    void onPause();

    void onResume();
}
