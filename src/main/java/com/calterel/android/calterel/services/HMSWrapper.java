/*
 * Offers static hooks for crash collection, screen tracking, user properties, events and analytics
 * switching, so callers can use them without any service behind them.
 */
package com.calterel.android.calterel.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * No-op implementation of the HMS analytics and crash hooks.
 */
public class HMSWrapper {

    /**
     * Every body in this class is empty, so its arguments, including null ones, are ignored.
     */
    public static void enableCrashCollection(boolean enable){}

    public static void setCurrentActivity(Context context, Activity activity, String screenName){}
    public static void setUserProfile(Context context, String key, String value){}
    public static void onEvent(Context context, String eventId, Bundle params){}
    public static void setAnalyticsEnabled(Context context, boolean enable){}
}
