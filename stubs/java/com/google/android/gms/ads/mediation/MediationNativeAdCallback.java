package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK's MediationNativeAdCallback, through which an adapter
 * reports the events of a native ad it delivered.
 */
public interface MediationNativeAdCallback {
}
