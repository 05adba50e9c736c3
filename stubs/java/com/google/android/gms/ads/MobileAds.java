package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds entry point. There are no ad networks to
 * start, so initialization completes at once (on the main looper) with no adapters. It also keeps
 * the ad units asked for, as the ad server would see them (for the tests, like the backend
 * stand-in's requests).
 */
public final class MobileAds {

    /** Domain of the errors this SDK reports. */
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private static final List<String> requestedAdUnits = new ArrayList<>();

    /** Called by the stand-in's loaders for every ad request. */
    public static synchronized void recordRequest(String adUnitId) {
        requestedAdUnits.add(adUnitId);
    }

    /** The ad units asked for so far in this process, in order. */
    public static synchronized List<String> requestedAdUnits() {
        return new ArrayList<>(requestedAdUnits);
    }

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final InitializationStatus status = new InitializationStatus() { };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** There is no ad server to configure, so the configuration has no effect. */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
