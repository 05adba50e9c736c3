package org.prebid.mobile;

/**
 * Stand-in for Prebid Mobile's Signals (OpenRTB signal values), with the API frameworks a banner
 * supports.
 */
public final class Signals {

    private Signals() {
    }

    public enum Api {
        OMID_1
    }
}
