package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus, handed to the initialization
 * listener.
 */
public interface InitializationStatus {
}
