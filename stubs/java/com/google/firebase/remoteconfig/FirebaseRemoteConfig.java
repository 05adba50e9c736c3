package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Remote Config. The real service takes its values from the Firebase
 * console; this one takes them from a Java properties file (key=value lines) whose path is the
 * system property {@value #SETTINGS_FILE_PROPERTY}. {@link #fetchAndActivate()} reads that file and
 * makes its values the active ones; with no property or no file nothing is fetched and the active
 * values stay as they are. A key with no active value falls back to the defaults set through
 * {@link #setDefaultsAsync(Map)}, then to the static defaults: "", false, 0.
 */
public final class FirebaseRemoteConfig {

    /** System property that names the settings file. */
    public static final String SETTINGS_FILE_PROPERTY = "calterel.remote_config";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> active = new HashMap<>();
    private volatile Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the settings file and activates its values. The task's result is true when values were
     * activated, false when there was no file to fetch; a file that can't be read fails the task.
     */
    public Task<Boolean> fetchAndActivate() {
        // Reads the file on the calling thread and returns a task that is already complete; the
        // real call fetches asynchronously over the network.
        String path = System.getProperty(SETTINGS_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return Tasks.forResult(false);
        }
        Properties fetched = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            fetched.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        Map<String, String> values = new HashMap<>();
        for (String key : fetched.stringPropertyNames()) {
            values.put(key, fetched.getProperty(key));
        }
        active = values;
        return Tasks.forResult(true);
    }

    /** Sets the in-app defaults, replacing any set before; values are kept in their string form. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        defaults = values;
        return Tasks.forResult(null);
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    /** A value counts only when it reads as a boolean; otherwise the next source is asked. */
    public boolean getBoolean(String key) {
        for (Map<String, String> source : sources()) {
            String value = source.get(key);
            if (value != null && TRUE.matcher(value).matches()) {
                return true;
            }
            if (value != null && FALSE.matcher(value).matches()) {
                return false;
            }
        }
        return false;
    }

    /** A value counts only when it reads as a whole number; otherwise the next source is asked. */
    public long getLong(String key) {
        for (Map<String, String> source : sources()) {
            String value = source.get(key);
            if (value != null) {
                try {
                    return Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    // not a number: fall through to the next source
                }
            }
        }
        return 0L;
    }

    /** Every key with an active or a default value, the active value first. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Set<String> keys = new HashSet<>(defaults.keySet());
        keys.addAll(active.keySet());
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : keys) {
            String value = getString(key);
            all.put(key, () -> value);
        }
        return all;
    }

    private List<Map<String, String>> sources() {
        return Arrays.asList(active, defaults);
    }
}
