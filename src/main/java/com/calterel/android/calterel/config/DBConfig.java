/*
 * String constants for the database: two table names, an update-thread name and a log tag.
 */
package com.calterel.android.calterel.config;

public class DBConfig {
    public static final String TABLE_LOCATIONS = "localita";
    public static final String TABLE_TMP = "n_l";

    public static final String UPDATE_THREAD_NAME = "calteRel update database thread";
    public static final String TAG = "calteRel database";
}
