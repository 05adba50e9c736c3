/*
 * Stores the limited-mode flag as a boolean in the app's default shared preferences and decides
 * which activity launches pass while it is on. A null context reads as off and makes writes do
 * nothing.
 */
package com.calterel.android.calterel.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.LegendActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Gestisce il flag del limited mode e le activity consentite in questa modalita'.
 */
public final class LimitedModeManager {

    private static final String PREF_HOME_MODE_LIMITED = "home_mode_limited";

    /**
     * Fully qualified class names compared with the intent's target component.
     */
    private static final Set<String> ALLOWED_ACTIVITIES = new HashSet<>(Arrays.asList(
            LegendActivity.class.getName(),
            CustomizeHomeActivity.class.getName()
    ));

    private LimitedModeManager() {
    }

    public static void setActive(Context context, boolean active) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_HOME_MODE_LIMITED, active)
                .apply();
    }

    public static boolean isActive(Context context) {
        if (context == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_HOME_MODE_LIMITED, false);
    }

    /**
     * Does not read the flag itself. It passes intents with no explicit component and those aimed
     * at another package; an explicit target in this app passes only if its class is listed. With
     * a null context the package check is skipped, so every explicit target must be on the list.
     */
    public static boolean isActivityAllowed(Context context, Intent intent) {
        if (intent == null) {
            return true;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return true;
        }
        // Lascia uscire intent verso altre app (es. componenti di sistema)
        if (context != null && !component.getPackageName().equals(context.getPackageName())) {
            return true;
        }
        return ALLOWED_ACTIVITIES.contains(component.getClassName());
    }
}
