package com.huawei.agconnect.apms.instrument;

/**
 * Stand-in for Huawei AppGallery Connect APM's AppInstrumentation, the activity lifecycle hooks
 * its build plugin inserts. There is no performance monitoring here, so the hooks record nothing.
 */
public final class AppInstrumentation {

    private AppInstrumentation() {
    }

    public static void onActivityCreateEnd() {
    }

    public static void onActivityRestartBegin(String activityName) {
    }

    public static void onActivityRestartEnd() {
    }

    public static void onActivityResumeBegin(String activityName) {
    }

    public static void onActivityResumeEnd() {
    }

    public static void onActivityStartBegin(String activityName) {
    }

    public static void onActivityStartEnd() {
    }
}
