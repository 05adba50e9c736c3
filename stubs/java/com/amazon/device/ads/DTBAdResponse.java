package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Amazon Publisher Services' DTBAdResponse, the bids of a successful request. Every
 * request fails here, so no instance exists.
 */
public abstract class DTBAdResponse {

    DTBAdResponse() {
    }

    public abstract int getAdCount();

    public abstract Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams();
}
