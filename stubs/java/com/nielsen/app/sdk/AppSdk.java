package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Nielsen App SDK (audience measurement). There is no measurement service here:
 * the playback and metadata calls are accepted and dropped, and no opt-out page is known.
 */
public final class AppSdk {

    public AppSdk(Context context, JSONObject appInfo, IAppNotifier notifier) {
    }

    public void loadMetadata(JSONObject metadata) {
    }

    /**
     * Dropped here; the Nielsen SDK starts measuring.
     */
    public void play(JSONObject channelInfo) {
    }

    public void setPlayheadPosition(long position) {
    }

    public void stop() {
    }

    public void end() {
    }

    /** The URL of the measurement opt-out page, or null when none is known. */
    public String userOptOutURLString() {
        return null;
    }
}
