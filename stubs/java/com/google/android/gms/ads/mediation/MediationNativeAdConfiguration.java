package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Stand-in for the Google Mobile Ads SDK's MediationNativeAdConfiguration: what a mediation
 * adapter is given to load a native ad.
 */
public class MediationNativeAdConfiguration {

    /**
     * Only these four values are kept; the SDK's configuration also gives a bid response and a
     * test flag.
     */
    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    private final NativeAdOptions nativeAdOptions;

    public MediationNativeAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
                                          NativeAdOptions nativeAdOptions) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.nativeAdOptions = nativeAdOptions;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public NativeAdOptions getNativeAdOptions() {
        return nativeAdOptions;
    }
}
