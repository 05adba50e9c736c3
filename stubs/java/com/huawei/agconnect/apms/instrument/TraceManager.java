package com.huawei.agconnect.apms.instrument;

/**
 * Stand-in for Huawei AppGallery Connect APM's TraceManager. There is no performance monitoring
 * here, so traces are not recorded.
 */
public final class TraceManager {

    private TraceManager() {
    }

    public static void startActivityTrace(String activityName) {
    }
}
