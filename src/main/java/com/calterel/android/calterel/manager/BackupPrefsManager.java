/*
 * Mirrors a fixed set of keys from the default shared preferences and the "meteo_pref" file into a
 * separate "backup_prefs" file, and calls BackupManager.dataChanged after each mirrored change.
 * The constructor seeds the backup file once, then two change listeners keep it current. Restoring
 * takes two steps: restoreToOriginalPrefs writes the backed-up values back to their source files
 * and sets a pending flag, and restoreFavouritesIfNeeded later consumes that flag and rebuilds DB
 * favourites from the JSON that syncFavourites stored. During both restore writes the listeners
 * are detached, so those writes are not mirrored back and do not request a backup.
 */
package com.calterel.android.calterel.manager;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calterel.android.calterel.model.DBUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tinylog.Logger;

public class BackupPrefsManager {

    private static final String BACKUP_PREFS_NAME = "backup_prefs";
    /**
     * Stored in the default preferences, not in backup_prefs, and not in DEFAULT_PREFS_KEYS, so it
     * is never mirrored.
     */
    private static final String KEY_BACKUP_PREFS_INITIALIZED = "backup_prefs_initialized";
    /**
     * Lives in backup_prefs; restoreToOriginalPrefs sets it and restoreFavouritesIfNeeded clears
     * it.
     */
    private static final String KEY_PENDING_FAVOURITES_RESTORE = "pending_favourites_restore";

    /**
     * A default-preferences key reaches the backup file only if it is listed here.
     */
    private static final Set<String> DEFAULT_PREFS_KEYS = new HashSet<>(Arrays.asList(
            "app_language",
            "Chronology",
            "customize_widget_has_changes",
            "dark_mode_enabled",
            "detail_hour_three",
            "favourite_extended_view",
            "favourites_backup",
            "predefined_lid",
            "home_air_quality_widget_expanded",
            "home_short_term_enabled",
            "home_ticker_alert_enabled",
            "home_ticker_distress_enabled",
            "home_ticker_enabled",
            "home_ticker_news_enabled",
            "home_wind_enabled",
            "news_enabled",
            "notification_enabled",
            "sea_wind_unit",
            "show_reliability_index",
            "show_reliability_index_is_user_modified",
            "show_weather_bg",
            "show_weather_video_bg",
            "show_weather_video_bg_is_user_modified",
            "tab_bar_enabled_v2",
            "temp_unit",
            "theme_style",
            "use_predefined",
            "weather_icon_style",
            "widget_customization_settings",
            "wind_unit"
    ));

    /**
     * Keys mirrored from meteo_pref; on restore, these go back to meteo_pref and every other key
     * goes to the default preferences.
     */
    private static final Set<String> METEO_PREFS_KEYS = new HashSet<>(Arrays.asList(
            "location_id",
            "location_type"
    ));

    // Keys that are never written back during restore
    private static final Set<String> RESTORE_EXCLUDED_KEYS = new HashSet<>(Arrays.asList(
        "automatic_location",
        "onboarding_completed"
    ));

    private static BackupPrefsManager instance;

    /**
     * SharedPreferences holds its listeners weakly, so these fields keep them alive; the same
     * references are also needed to unregister them.
     */
    private SharedPreferences backupPrefs;
    private SharedPreferences.OnSharedPreferenceChangeListener defaultPrefsListener;
    private SharedPreferences.OnSharedPreferenceChangeListener meteoPrefsListener;

    private BackupPrefsManager(Context context) {
        backupPrefs = context.getSharedPreferences(BACKUP_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences meteoPrefs = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);

        // Seed backup_prefs once from the current preferences.
        if (!defaultPrefs.getBoolean(KEY_BACKUP_PREFS_INITIALIZED, false)) {
            // Both copies share one editor, so the seed is written with a single apply.
            SharedPreferences.Editor editor = backupPrefs.edit();
            copyKeys(defaultPrefs, DEFAULT_PREFS_KEYS, editor);
            copyKeys(meteoPrefs, METEO_PREFS_KEYS, editor);
            editor.apply();
            // Set only after seeding, so later constructions skip the seed and rely on the
            // listeners.
            defaultPrefs.edit().putBoolean(KEY_BACKUP_PREFS_INITIALIZED, true).apply();
        }

        defaultPrefsListener = (prefs, key) -> {
            // The key can be null when the preferences are cleared; such events and unlisted keys
            // are ignored.
            if (key != null && DEFAULT_PREFS_KEYS.contains(key)) {
                copyKey(prefs, key);
                new BackupManager(context).dataChanged();
            }
        };
        defaultPrefs.registerOnSharedPreferenceChangeListener(defaultPrefsListener);

        meteoPrefsListener = (prefs, key) -> {
            if (key != null && METEO_PREFS_KEYS.contains(key)) {
                copyKey(prefs, key);
                new BackupManager(context).dataChanged();
            }
        };
        meteoPrefs.registerOnSharedPreferenceChangeListener(meteoPrefsListener);
    }

    /**
     * Mirrors one key, reading through getAll so that an absent key can be told apart from a
     * default value; a key removed from the source is also removed from backup_prefs.
     */
    private void copyKey(SharedPreferences sourcePrefs, String key) {
        SharedPreferences.Editor editor = backupPrefs.edit();
        Map<String, ?> all = sourcePrefs.getAll();
        if (all.containsKey(key)) {
            putValue(editor, key, all.get(key));
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Unlike copyKey, keys absent from the source are left untouched in the editor rather than
     * removed.
     */
    private static void copyKeys(SharedPreferences source, Set<String> keys, SharedPreferences.Editor editor) {
        Map<String, ?> all = source.getAll();
        for (String key : keys) {
            if (all.containsKey(key)) {
                putValue(editor, key, all.get(key));
            }
        }
    }

    /** Get the backup_prefs file. */
    public static SharedPreferences getBackupPrefs(Context context) {
        return context.getSharedPreferences(BACKUP_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Initialize the manager and start listening for preference changes. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is kept by the listeners; only the first call builds the
            // instance, and later calls do nothing.
            instance = new BackupPrefsManager(context.getApplicationContext());
        }
    }

    /**
     * Only String, Boolean, Integer, Long and Float values are written; anything else, such as a
     * string set or null, is silently skipped.
     */
    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
    }

    private void registerListeners(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences meteoPrefs = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
        defaultPrefs.registerOnSharedPreferenceChangeListener(defaultPrefsListener);
        meteoPrefs.registerOnSharedPreferenceChangeListener(meteoPrefsListener);
    }

    private static void restoreFavourites(Context context, SharedPreferences bp) {
        try {
            String favsJson = bp.getString("favourites_backup", "");
            String predefinedLid = bp.getString("predefined_lid", "");
            // An empty backup returns here, before the listeners are touched.
            if (favsJson.isEmpty()) return;

            // The predefined flag is restored only when DBUtils.getFavourites(context, true)
            // returns an empty list.
            boolean shouldRestorePredefined = DBUtils.getFavourites(context, true).isEmpty();

            // Listeners are removed so the DB writes below cannot feed back into the preferences
            // mirror.
            BackupPrefsManager manager = instance;
            if (manager != null) manager.unregisterListeners(context);

            JSONArray arr = new JSONArray(favsJson);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // syncFavourites stores lid and type as strings; getInt converts numeric strings,
                // so "42" reads as 42.
                int lid = obj.getInt("lid");
                int type = obj.getInt("type");
                // Compared as text: lid 42 becomes "42", which matches a predefined_lid of "42"
                // but never the empty default.
                boolean predefined = shouldRestorePredefined && String.valueOf(lid).equals(predefinedLid);
                DBUtils.putFavourites(lid, context, predefined, type);
            }

            manager = instance;
            if (manager != null) manager.registerListeners(context);
        } catch (Exception e) {
            Logger.error(e, "[BACKUP] restoreFavourites failed");
            BackupPrefsManager manager = instance;
            // Listeners are reattached on failure too, so a bad JSON entry does not leave
            // mirroring switched off.
            if (manager != null) manager.registerListeners(context);
        }
    }

    /**
     * Consume the pending_favourites_restore flag and, if set, restore favourites to the DB.
     * The flag is cleared before the DB restore, so an interrupted restore is not retried.
     */
    public static void restoreFavouritesIfNeeded(Context context) {
        SharedPreferences bp = context.getSharedPreferences(BACKUP_PREFS_NAME, Context.MODE_PRIVATE);
        if (!bp.getBoolean(KEY_PENDING_FAVOURITES_RESTORE, false)) {
            Logger.info("[BACKUP] restoreFavouritesIfNeeded: no pending restore, skipping");
            return;
        }
        Logger.info("[BACKUP] restoreFavouritesIfNeeded: pending restore found, consuming flag");
        // Cleared before restoreFavourites runs, so a crash during the DB writes does not cause a
        // retry.
        bp.edit().putBoolean(KEY_PENDING_FAVOURITES_RESTORE, false).apply();
        restoreFavourites(context, bp);
    }

    /**
     * Copies every backup entry back to its source file, skipping RESTORE_EXCLUDED_KEYS. Keys
     * missing from the backup are not removed from the targets, and values that putValue cannot
     * store are dropped.
     */
    public static void restoreToOriginalPrefs(Context context) {
        SharedPreferences bp = context.getSharedPreferences(BACKUP_PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all = bp.getAll();

        BackupPrefsManager manager = instance;
        // Listeners are removed so the restored values are not copied straight back into
        // backup_prefs with a new dataChanged call.
        if (manager != null) manager.unregisterListeners(context);

        SharedPreferences.Editor defaultEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        SharedPreferences.Editor meteoEditor = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE).edit();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (RESTORE_EXCLUDED_KEYS.contains(key)) continue;
            if (METEO_PREFS_KEYS.contains(key)) {
                putValue(meteoEditor, key, value);
            } else {
                putValue(defaultEditor, key, value);
            }
        }

        defaultEditor.apply();
        meteoEditor.apply();

        // Flag favourites for a later restore to the DB
        bp.edit().putBoolean(KEY_PENDING_FAVOURITES_RESTORE, true).apply();
        Logger.info("[BACKUP] restoreToOriginalPrefs completed, pending_favourites_restore flag set");

        manager = instance;
        if (manager != null) manager.registerListeners(context);
    }

    /** Sync database favourites into the backed-up preferences. */
    public static void syncFavourites(Context context) {
        try {
            // Serialises every DB favourite as {"lid","type"}. If several favourites carry
            // predefined "1", the last one wins. With no favourites the result is "[]" and an
            // empty predefined_lid, and restoreFavourites then loops zero times.
            List<Map<String, String>> favs = DBUtils.getFavourites(context, false);
            JSONArray arr = new JSONArray();
            String predefinedLid = "";
            for (Map<String, String> fav : favs) {
                JSONObject obj = new JSONObject();
                obj.put("lid", fav.get("id"));
                obj.put("type", fav.get("type"));
                arr.put(obj);
                if ("1".equals(fav.get("predefined"))) {
                    predefinedLid = fav.get("id");
                }
            }
            // Written to the default preferences; if init has run, the listener mirrors both keys
            // into backup_prefs and requests a backup.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("favourites_backup", arr.toString())
                    .putString("predefined_lid", predefinedLid)
                    .apply();
        } catch (Exception e) {
            Logger.error(e, "[BACKUP] syncFavourites failed");
        }
    }

    /**
     * Needs the same listener objects that the constructor registered; registerListeners reverses
     * this step.
     */
    private void unregisterListeners(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences meteoPrefs = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(defaultPrefsListener);
        meteoPrefs.unregisterOnSharedPreferenceChangeListener(meteoPrefsListener);
    }
}
