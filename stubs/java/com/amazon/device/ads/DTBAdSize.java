package com.amazon.device.ads;

/**
 * Stand-in for Amazon Publisher Services' DTBAdSize: a slot and its size in dp. The stand-in sends
 * no request, so it keeps nothing.
 */
public final class DTBAdSize {

    public DTBAdSize(int width, int height, String slotUUID) {
    }
}
