package com.calterel.android.calterel.manager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

/**
 * Reports to Crashlytics the failures of the web-service requests ("nessuna connessione"), with the
 * request data that led to them.
 */
public class CrashlyticsManager {

    /**
     * Logs the debug lines, sets each user-data entry as a custom key and records the exception
     * as a non-fatal.
     */
    public static void nessunaConnessioneTrace(String[] debugStrings, Map<String, Object> userData, Exception exception) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Log lines and keys are set before recording so they belong to this report.
        for (String debugString : debugStrings) {
            crashlytics.log(debugString);
        }
        for (Map.Entry<String, Object> entry : userData.entrySet()) {
            // Values are turned into text with String.valueOf, so a null value is stored as
            // "null".
            crashlytics.setCustomKey(entry.getKey(), String.valueOf(entry.getValue()));
        }
        crashlytics.recordException(exception);
    }
}
