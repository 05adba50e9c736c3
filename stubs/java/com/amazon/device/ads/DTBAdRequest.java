package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Amazon Publisher Services' DTBAdRequest, a header-bidding request. There is no bid
 * server here: every request ends in onFailure with a no-fill error, on the main looper.
 */
public final class DTBAdRequest {

    public DTBAdRequest(DTBAdNetworkInfo adNetworkInfo) {
    }

    /**
     * The sizes are dropped here. In the APS SDK they set the slots the bid request asks for.
     */
    public void setSizes(DTBAdSize... sizes) {
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid")));
    }
}
