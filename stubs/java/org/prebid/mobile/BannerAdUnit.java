package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Prebid Mobile's BannerAdUnit, a header-bidding auction for one banner slot. There
 * is no Prebid server here: every fetch completes with {@link ResultCode#NO_BIDS}, on the main
 * looper, and adds no targeting to the ad request.
 */
public final class BannerAdUnit {

    public BannerAdUnit(String configId, int width, int height) {
    }

    public void setBannerParameters(BannerParameters parameters) {
    }

    /**
     * Real Prebid asks a server instead.
     */
    public void fetchDemand(Object adRequest, OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(ResultCode.NO_BIDS));
    }
}
