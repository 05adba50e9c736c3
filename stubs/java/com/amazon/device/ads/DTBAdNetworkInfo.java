package com.amazon.device.ads;

/**
 * Stand-in for Amazon Publisher Services' DTBAdNetworkInfo, which names the ad server of a bid
 * request. The stand-in sends no request, so it keeps nothing.
 */
public final class DTBAdNetworkInfo {

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
    }
}
