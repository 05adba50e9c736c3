/*
 * Keeps the app's SQLite database file in place by copying a bundled raw resource to the
 * configured data path, and replaces that file when the version stored in shared preferences is
 * older than this helper's constant. createDataBase is the entry point. It either copies a fresh
 * file or upgrades the existing one, records the version, then runs the multilang column
 * migrations and refreshes their availability check. The upgrade carries favorites into a
 * temporary copy and then swaps the files. openDataBase needs the file that createDataBase
 * provides, and close releases that handle together with any handle the base helper holds.
 */
package com.calterel.android.calterel.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.tinylog.Logger;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "calteRelDatabaseHelper";
    /**
     * Written to the "db_version" preference after a copy or upgrade; raising it makes
     * createDataBase replace an installed file on the next run.
     */
    private static final int DATABASE_VERSION = 26;
    private SQLiteDatabase myDataBase;
    private Context helperContext;

    /**
     * Shared across all instances; this class never assigns it beyond the initializer and only
     * logs it after the refresh in createDataBase.
     */
    public static boolean multilangColumnsAvailable = false;


    public DataBaseHelper(Context context) {
        super(context, AppConfiguration.DATABASE_NAME, null, DATABASE_VERSION);
        this.helperContext = context;
    }

    /**
     * Returns true only when the file exists and opens read-only; an SQLiteException counts as
     * missing, so createDataBase then copies a fresh file over it.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME;
            File f = new File(myPath);
            if (f.exists())
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        } catch (SQLiteException e) {

        }
        if (checkDB != null) {
            checkDB.close();
        }

        // The handle only proves the file is readable, so it is closed above before the answer is
        // returned.
        return checkDB != null ? true : false;
    }


    /**
     * Overwrites whatever is at the target path with the raw resource, streamed in 1024-byte
     * chunks.
     */
    private void copyDataBase() throws IOException {
        Logger.debug("[DB] Copying database from assets");
        // The path may still be unset if the helper runs before the configuration was initialised.
        if (AppConfiguration.DATABASE_PATH == null)
            AppConfiguration.setDataPath(helperContext);

        OutputStream myOutput = new FileOutputStream(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME);
        byte[] buffer = new byte[1024];
        InputStream myInput = helperContext.getResources().openRawResource(R.raw.ilmaa);

        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myInput.close();
        myOutput.flush();
        myOutput.close();
        Logger.debug("[DB] Database copy complete");
    }


    /**
     * Mode 0 is MODE_PRIVATE; apply saves the value asynchronously.
     */
    private void setCurrentDBVersion() {
        SharedPreferences.Editor prefsEditor = helperContext.getSharedPreferences("db_preference",0).edit();
        prefsEditor.putInt("db_version", DATABASE_VERSION);
        prefsEditor.apply();
    }


    /**
     * Order matters: read favorites from the old file, write the new file beside it, reinsert
     * favorites, then delete the old file and rename the new one into its place.
     */
    private void upgradeDataBase() throws IOException {
        if (AppConfiguration.DATABASE_PATH == null)
            AppConfiguration.setDataPath(helperContext);

        // Favorites must be read before the old file is deleted, since the new resource copy does
        // not hold them.
        List<Map<String, String>> favoritesList = DBUtils.getFavourites(helperContext, false); /* get old favorites */
        Logger.info("[DB] Migrating favorites: count={}", favoritesList.size());

        String oldDb = AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME;
        // The sibling "_temporary" file keeps the old database intact until every favorite has
        // been copied.
        String newDb = AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME + "_temporary";

        /* copy new database from the raw resource into a temporary file */
        OutputStream myOutput = new FileOutputStream(newDb);
        byte[] buffer = new byte[1024];
        InputStream myInput = helperContext.getResources().openRawResource(R.raw.ilmaa);
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myInput.close();
        myOutput.flush();
        myOutput.close();

        /* store favorites into the new database */
        for(Map<String, String> map : favoritesList) {
            int comu_id = Integer.parseInt(map.get("id"));
            int t = Integer.parseInt(map.get("type"));
            // Any nonzero "predefined" value becomes 1; for example 2 gives p = 1.
            int p = Integer.parseInt(map.get("predefined")) == 0 ? 0 : 1;
            // A failed insert aborts with IOException before the old file is touched.
            if(!DBUtils.putFavourites(comu_id, helperContext, false, t, newDb)) throw new IOException();
            // Predefined favorites get a second insert with the flag set to true.
            if(p != 0) DBUtils.putFavourites(comu_id, helperContext, true, t, newDb);
        }

        /* delete old database */
        File oldDatabaseFile = new File(oldDb);
        // After a successful delete, a failed rename leaves no file at the old path.
        if(!oldDatabaseFile.delete()) throw new IOException();

        /* rename newDb to oldDb */
        File newDatabaseFile = new File(newDb);
        if(!newDatabaseFile.renameTo(oldDatabaseFile)) throw new IOException();
    }



    /**
     * Left empty because the schema arrives with the copied resource file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    /**
     * Only logs; version changes are handled through the preference check in createDataBase
     * instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database!!!!!");
    }


    /**
     * Opens read-write with write-ahead logging; SQLiteDatabase.openDatabase throws if the file
     * does not exist, so createDataBase must run first.
     */
    public void openDataBase() throws SQLException {
        String myPath = AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        Logger.debug("[DB] Database opened");
    }




    /**
     * Closes the handle from openDataBase, then lets the base helper close its own.
     */
    @Override
    public synchronized void close() {
        if(myDataBase != null) {
            myDataBase.close();
        }

        super.close();
        Logger.debug("[DB] Database closed");
    }

    /**
     * Copies the live file to calterel/database/database_copia under the app's external files
     * directory; IO errors are only printed, not thrown.
     */
    public void copyDatabaseForDebug(){
        String inFileName = AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME;
        File src = new File(inFileName);

        File dir = new File(this.helperContext.getExternalFilesDir(null) + "/calterel/database/");

        //create the dir if it doesn't exist
        dir.mkdirs();

        //file name
        File target = new File(dir.getPath(), "database_copia");

        //create the file
        try {
            target.createNewFile();
            FileUtils.copyFile(src, target);
        } catch (IOException e){
            e.printStackTrace();
        }
    }


    public void createDataBase() throws IOException{

        Logger.info("[DB] Creating database...");

        if(checkDataBase()){
            SharedPreferences prefs = helperContext.getSharedPreferences("db_preference",0);
            // Defaults to 6 when nothing is stored, so an existing file with no recorded version
            // counts as old (6 < 26) and is upgraded.
            int dbVersion = prefs.getInt("db_version", 6);

            // For example, a stored 25 triggers an upgrade, while a stored 26 skips it.
            if (dbVersion < DATABASE_VERSION) {
                Logger.info("[DB] Upgrading database: oldVersion={}, newVersion={}", dbVersion, DATABASE_VERSION);
                try {
                    upgradeDataBase();
                    setCurrentDBVersion();
                    Logger.info("[DB] Database upgrade complete");
                } catch (IOException e) {
                    Logger.error(e, "[DB] Database upgrade failed");
                    // Turns the checked failure into an unchecked one, so callers get no usable
                    // database.
                    throw new RuntimeException("Database upgrade failed! Please reinstall the application", e);
                }
            }
            else
                Logger.info("[DB] Database already up to date: version={}", dbVersion);
        }else {
            Logger.info("[DB] Database does not exist, creating new one");
            //By calling this method an empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            SQLiteDatabase dbTemp = this.getReadableDatabase();
            dbTemp.close(); // closing the temporary database!!!

            // Overwrites the empty file that getReadableDatabase just created.
            copyDataBase();
            setCurrentDBVersion();
            Logger.info("[DB] Database created successfully");
        }

        // Migrate multilang columns for nazioni/continenti
        DBUtils.migrateMultilangColumnsForNationsAndContinents(helperContext);
        // These migrations run on every call, whether the file was just copied, upgraded or left
        // as is.
        Logger.info("[DB] Multilang columns migration for nazioni/continenti complete");

        // Migrate multilang columns for preferiti
        DBUtils.migrateMultilangColumnsForPreferiti();
        Logger.info("[DB] Multilang columns migration for preferiti complete");

        // Refresh multilang availability cache
        DBUtils.refreshMultilangColumnsAvailable();
        Logger.info("[DB] Multilang columns available: {}", multilangColumnsAvailable);
    }
}
