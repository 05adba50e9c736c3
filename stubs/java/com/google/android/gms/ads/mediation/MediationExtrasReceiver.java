package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK's MediationExtrasReceiver: a mediation adapter that takes
 * network extras from an ad request.
 */
public interface MediationExtrasReceiver {
}
