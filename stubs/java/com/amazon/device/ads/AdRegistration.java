package com.amazon.device.ads;

/**
 * Stand-in for Amazon Publisher Services' AdRegistration (global settings of the APS SDK). There
 * is no bid server here, so custom attributes go nowhere.
 */
public final class AdRegistration {

    private AdRegistration() {
    }

    public static void addCustomAttribute(String key, String value) {
    }
}
