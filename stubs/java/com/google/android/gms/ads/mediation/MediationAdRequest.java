package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK's MediationAdRequest, the request handed to a custom
 * event. No mediation runs here, so no instance exists.
 */
public interface MediationAdRequest {
}
