package com.calterel.android.calterel.manager;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The localities chosen for the "tomorrow" and "alerts" notifications, kept in the default
 * preferences under "notification_tomorrow_locations" and "notification_alerts_locations" as
 * string sets of locality ids (SharedPreferences only stores string sets).
 */
public final class NotificationLocationsStore {

    private NotificationLocationsStore() {
    }

    /**
     * Reads the ids stored under the key into a new, changeable set; entries that are not numbers
     * are skipped.
     */
    public static Set<Integer> readLids(SharedPreferences prefs, String key) {
        // A missing key reads as an empty set, so an unset preference means no localities.
        Set<String> stored = prefs.getStringSet(key, Collections.<String>emptySet());
        // Copied into a new set because the set that getStringSet returns must not be modified.
        Set<Integer> lids = new HashSet<>();
        for (String raw : stored) {
            try {
                lids.add(Integer.parseInt(raw));
            } catch (NumberFormatException ignored) {
            }
        }
        return lids;
    }

    /**
     * Stores the ids under the key, replacing the previous set.
     */
    public static void writeLids(SharedPreferences prefs, String key, Set<Integer> lids) {
        // A fresh set is written each time. An empty input stores an empty set rather than
        // removing the key.
        Set<String> stored = new HashSet<>();
        for (Integer lid : lids) {
            stored.add(String.valueOf(lid));
        }
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putStringSet(key, stored).apply();
    }
}
