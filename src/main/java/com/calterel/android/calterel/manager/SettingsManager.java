package com.calterel.android.calterel.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    /***
     * Preference key of the database last-update timestamp.
     */
    public static final String DATABASE_LAST_UPDATE_TIMESTAMP = "database_last_update_timestamp";

    /**
     * Preference key of the database timestamp.
     */
    public static final String DATABASE_TIMESTAMP = "database_timestamp";




    /***
     * Return the stored database last-update timestamp.
     * @param context current context
     * @return timestamp, "0" if not set.
     */
    public static String getDatabaseLastUpdateTimestamp(Context context){
        // Both timestamps are kept in the "meteo_pref" file, not in the default preferences.
        SharedPreferences sharedPref = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
        // A missing value comes back as "0".
        return sharedPref.getString(DATABASE_LAST_UPDATE_TIMESTAMP, "0");
    }

    /**
     * Return the stored database timestamp.
     * @param context current context
     * @return timestamp of database
     */
    public static String getDatabaseTimestamp(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);

        // When no value has been stored, this returns a fixed default string, unlike the
        // last-update timestamp, which defaults to "0".
        return sharedPref.getString(DATABASE_TIMESTAMP, "1773010800");
    }


    /***
     * Store the database last-update timestamp.
     * @param context current context
     * @param timestamp last-update timestamp.
     */
    public static void setDatabaseLastUpdateTimestamp(Context context, String timestamp){
        SharedPreferences sharedPref = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(DATABASE_LAST_UPDATE_TIMESTAMP, timestamp);
        editor.apply();
    }

    /**
     * Store the database timestamp.
     * @param context current context
     * @param timestamp timestamp of database
     */
    public static void setDatabaseTimestamp(Context context, String timestamp){
        SharedPreferences sharedPref = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(DATABASE_TIMESTAMP, timestamp);
        editor.apply();
    }

}
