package com.amazon.device.ads;

/**
 * Stand-in for Amazon Publisher Services' DTBAdNetwork: the ad server the bids are meant for.
 */
public enum DTBAdNetwork {
    GOOGLE_AD_MANAGER
}
