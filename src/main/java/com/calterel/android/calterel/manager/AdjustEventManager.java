/*
 * Exposes a static trackEvent hook; calling it with any event name has no effect.
 */
package com.calterel.android.calterel.manager;

public class AdjustEventManager {

    public static void trackEvent(String eventName) {
    }
}
