/*
 * Reads and maintains one SQLite location database at AppConfiguration.DATABASE_PATH plus
 * DATABASE_NAME through static methods. Each method opens its own connection, runs its queries,
 * copies cursor rows into String maps under fixed keys, and closes before returning. Localized
 * name columns are chosen by getLocationNameField, which depends on the shared flag
 * DataBaseHelper.multilangColumnsAvailable; the migrate methods add those columns and
 * refreshMultilangColumnsAvailable recomputes the flag. A location refresh runs
 * updateLocationsTable to fill the temporary table n_l, then renameTmpTable to swap it in as
 * localita. Most readers handle SQLException by sending a feedback mail and a toast and returning
 * what they gathered, and row type codes index symbolType to pick an icon.
 */
package com.calterel.android.calterel.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.manager.AdjustEventManager;
import com.calterel.android.calterel.manager.BackupPrefsManager;
import com.calterel.android.calterel.manager.DataBaseHelper;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.SettingsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.FileUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tinylog.Logger;

/**
 * Helper methods for the database-backed operations of the app.
 */
public final class DBUtils {

    public static String UpCase (String s)
    {
        // Returns the first character upper-cased and the rest lower-cased, so "rOMA" becomes
        // "Roma". For the empty string, substring(0, 1) throws StringIndexOutOfBoundsException,
        // which is swallowed, so "" is returned. A null argument raises NullPointerException,
        // which is not caught here.
        String ret = "";
        try
        {
            ret = s.substring(0, 1).toUpperCase()+s.substring(1,s.length()).toLowerCase();
        } catch (StringIndexOutOfBoundsException e) {
        }
        return ret;
    }

    /**
     * Delete a favourite item by id
     * @param ctx caller's context
     * @return always true
     */
    public static boolean delFavourites(String id, Context ctx) {
        // Deletes every preferiti row whose id column equals the argument, whatever its type, so a
        // city and a sea spot sharing the same id are both removed. Database errors are reported
        // by mail and toast but do not stop the steps that follow the try block.
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            db.execSQL("DELETE FROM preferiti WHERE id = ?", new Object[]{id});
            db.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx,"delFavourites",e);
            try {
                // The toast has its own try because Toast can throw when called from a thread
                // without a Looper or with an unusable context; that failure is ignored so the
                // method still completes.
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1){
            }
        }
        // These analytics, tracking and backup-sync calls sit outside the try block, so they run
        // after a failed delete as well, and the method returns true in every case that does not
        // throw.
        AnalyticsUtils.getInstance().sendEvent("preferiti","rimozione dai preferiti");
        AdjustEventManager.trackEvent("sfj5uw");

        BackupPrefsManager.syncFavourites(ctx);

        return true;
    }

    public static void deleteTmpTable() {
        // Drops the temporary table n_l that updateLocationsTable fills; nothing is caught here,
        // so open or SQL failures reach the caller. Once n_l is gone, the row count in
        // updateLocationsTable throws, count stays 0, and the next update starts from the first
        // statement.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        db.execSQL("DROP TABLE IF EXISTS n_l");
        db.close();
    }

    /**
     * Get a list of localities given a city name
     *
     * @param ctx caller's context
     * @param city name to search on the database
     * @return a list of localities that match the name
     */
    public static List<Map<String, String>> getAllCities(Context ctx, String city) {
        // Searches six sources by name prefix and returns one map per match with keys id, citta,
        // provincia, type (the code 0 to 5) and restype (the symbolType drawable for that code).
        // The list is empty when nothing matches or the query fails.
        List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);

            // Doubles each single quote so the prefix can sit inside the quoted LIKE literal:
            // "L'Aquila" becomes "L''Aquila". A null city throws NullPointerException, which the
            // SQLException handler does not catch.
            String escapedCity = city.replaceAll("\\'","\\'\\'");
            Cursor data = null;

            // Codes by branch: 0 for localita rows whose rid is null or not 'SEA', 1 for localita
            // rows with mare=1, 2 for mari, 3 for surf_spot, 4 for neve, 5 for strade. UNION drops
            // identical rows, but a seaside town outside 'SEA' appears twice, once as 0 and once
            // as 1, because the type column differs. Rows from the other tables carry an empty
            // provincia, and the whole union is sorted by citta.
            data = db.rawQuery("SELECT z._id id, z."+ getLocationNameField(ctx)+ " citta, p.nome provincia, '0' type FROM localita z LEFT JOIN province p ON z.pid=p.pid where z."+ getLocationNameField(ctx)+ " like '" + escapedCity + "%' AND (z.rid is null OR z.rid <> 'SEA') UNION SELECT z._id id, z."+ getLocationNameField(ctx)+ " citta, p.nome provincia, '1' type FROM localita z LEFT JOIN province p ON z.pid=p.pid where z."+ getLocationNameField(ctx)+ " like '" + escapedCity + "%' AND mare=1 UNION SELECT _id, nome, \"\", '2' from mari where nome like '" + escapedCity + "%' UNION SELECT _id,nome, \"\", '3' from surf_spot where nome like '" + escapedCity + "%' UNION SELECT _id, nome, \"\", '4' from neve where nome like '" + escapedCity + "%' UNION SELECT _id, nome, \"\", '5' from strade where nome like '" + escapedCity + "%' order by citta", null);

            int id = data.getColumnIndex("id");
            int nome = data.getColumnIndex("citta");
            int provincia = data.getColumnIndex("provincia");
            int type = data.getColumnIndex("type");

            // An empty result only logs a debug message and the empty list is returned; callers
            // cannot tell it apart from a failed query.
            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(id));
                        map.put("citta", data.getString(nome));
                        map.put("provincia", data.getString(provincia));
                        // The text code is read back as an int and used directly as an index into
                        // symbolType, so every branch's code must stay within 0 to 8.
                        map.put("restype",String.valueOf(symbolType[data.getInt(type)]));
                        map.put("type",String.valueOf(data.getInt(type)));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getAllCities", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static String getBackgroundSimbolo(String simb) {
        // Replaces a few symbol codes with another code and returns every other code unchanged:
        // "102" gives "101", "104" gives "103", "110" gives "10", "112" and "118" both give "106",
        // and "116" gives "113". A null argument throws NullPointerException.
        if (simb.equals("102")) {
            simb = "101";
        } else if (simb.equals("104")) {
            simb = "103";
        } else if (simb.equals("110")) {
            simb = "10";
        } else if (simb.equals("112") || simb.equals("118")) {
            simb = "106";
        } else if (simb.equals("116")) {
            simb = "113";
        }
        return simb;
    }

    public static List<Map<String, String>> getCities(Context ctx, String pID) {
        // Lists the localities of one province ordered by localized name. The inner join with
        // province drops localities whose pid has no province row. Every entry is tagged as a
        // city, with type "0" and the first symbolType drawable as restype.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT localita._id as id, localita."+ getLocationNameField(ctx)+ " as citta, province.nome as provincia FROM localita, province where localita.pid=province.pid and localita.pid=? ORDER by localita."+ getLocationNameField(ctx), new String[]{pID});

            int id = data.getColumnIndex("id");
            int nome = data.getColumnIndex("citta");
            int provincia = data.getColumnIndex("provincia");
            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(id));
                        map.put("citta", data.getString(nome));
                        map.put("provincia", data.getString(provincia));
                        map.put("restype", String.valueOf(symbolType[0]));
                        map.put("type", "0");
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getCities", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static Map<String, String> getCity(Context ctx, String id) {
        // Looks up one locality by _id and returns id, localized citta, lat and lon as text, and
        // type "0". When no row exists the map stays empty, so callers have to check for a missing
        // "id" key.
        Map<String, String> ret = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT localita._id as id, localita."+ getLocationNameField(ctx)+ " as citta, localita.lat, localita.lon FROM localita WHERE localita._id=?", new String[]{id});

            int idI = data.getColumnIndex("id");
            int nome = data.getColumnIndex("citta");
            int lat = data.getColumnIndex("lat");
            int lon = data.getColumnIndex("lon");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    ret = new HashMap<String, String>();
                    ret.put("id", data.getString(idI));
                    ret.put("citta", data.getString(nome));
                    ret.put("lat",data.getString(lat));
                    ret.put("lon",data.getString(lon));
                    ret.put("type","0");
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getCity", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1){
            }
        }
        return ret;
    }

    public static List<Map<String, String>> getContinents(Context ctx) {
        // Returns every continent ordered by the localized name column, with keys nid (the _id)
        // and nome. The same column name is used for ORDER BY and getColumnIndex, so it must exist
        // in continenti. When the multilang flag is set, refreshMultilangColumnsAvailable has
        // already found nome_fr, nome_de and nome_es there.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT * FROM continenti ORDER by "+ getLocationNameField(ctx), null);

            int idI = data.getColumnIndex("_id");
            int nome = data.getColumnIndex(getLocationNameField(ctx));

            if (data.getCount() > 0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("nid", data.getString(idI));
                        map.put("nome", data.getString(nome));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.continent_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getContinents", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1){
            }
        }
        return ret;
    }

    /**
     * Get the favourites from the database
     *
     * @param ctx caller's context
     * @param predef if true, only the predefined favourite is returned
     * @return a list with the favourites
     */
    public static List<Map<String, String>> getFavourites(Context ctx, boolean predef) {
        // Each returned map holds restype, type, id (the target place's id), zid (the preferiti
        // row _id), citta, predefined as "0" or "1", and provincia.
        List<Map<String, String>> map = new ArrayList<Map<String,String>>();
        Map<String, String> tempMap = new HashMap<String, String>();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data;
            String nomeLang = getLocationNameField(ctx);

            // Check if preferiti has multilang columns
            // If not, fallback to nome for all languages
            String nomeExpr;
            // Before migrateMultilangColumnsForPreferiti has run, the table only has nome, so
            // z.nome is selected directly. After it has run, COALESCE takes the first non-null of
            // the localized column, nome_eng and nome: a French user's sea favourite whose nome_fr
            // and nome_eng are NULL shows nome. When the localized field is nome itself, COALESCE
            // simply returns nome.
            if (tableHasMultilangColumns(db, "preferiti")) {
                nomeExpr = "COALESCE(z."+nomeLang+", z.nome_eng, z.nome)";
            } else {
                nomeExpr = "z.nome";
            }

            if (predef) {
                // The two queries differ only in the predefined=1 filter. Rows are ordered by the
                // stored nome, not by the localized name shown, and nazioni is joined where its
                // _id equals the favourite's pid.
                data = db.rawQuery("SELECT z._id _id, z.id id, " + nomeExpr + " citta, z.type type, p.nome provincia, n."+nomeLang+" nazione, z.predefined predefined FROM preferiti z LEFT JOIN province p ON z.pid=p.pid LEFT JOIN nazioni n ON n._id=z.pid WHERE predefined=1 ORDER by z.nome", null);
            } else {
                data = db.rawQuery("SELECT z._id _id, z.id id, " + nomeExpr + " citta, z.type type, p.nome provincia, n."+nomeLang+" nazione, z.predefined predefined FROM preferiti z LEFT JOIN province p ON z.pid=p.pid LEFT JOIN nazioni n ON n._id=z.pid ORDER by z.nome", null);
            }
            int id = data.getColumnIndex("_id");
            int idReale = data.getColumnIndex("id");
            int nome = data.getColumnIndex("citta");
            int type = data.getColumnIndex("type");
            int predefined = data.getColumnIndex("predefined");
            int provincia = data.getColumnIndex("provincia");
            int nazione = data.getColumnIndex("nazione");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        tempMap = new HashMap<String, String>();
                        int idT = data.getInt(type);
                        // Type 10 is reported as 0, the same folding that isFavourites and
                        // putFavourites apply, so it indexes the city drawable.
                        if (idT==10) idT = 0;
                        tempMap.put("restype",String.valueOf(symbolType[idT]));
                        tempMap.put("type",String.valueOf(idT));
                        tempMap.put("id", data.getString(idReale));
                        tempMap.put("zid", data.getString(id));
                        tempMap.put("citta", data.getString(nome));
                        tempMap.put("predefined", data.getInt(predefined)+"");
                        // When no province row joined, the nation name is shown in its place; if
                        // neither joined, provincia is null.
                        tempMap.put("provincia", (data.getString(provincia) == null? data.getString(nazione):data.getString(provincia)));

                        map.add(tempMap);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.favourites_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx,"getFavourites", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return map;
    }

    public static List<Map<String, String>> getHighwaySegment(Context ctx) {
        // Returns every tratti row sorted by name, each tagged with the constant type 6 so restype
        // resolves to symbolType[6]. Keys are id, idstrada, nome, restype and type. The not-found
        // log reuses the foreign-city message.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT t._id as tid, t.idstrada as idstrada, t.nome as nome, 6 as type FROM tratti as t ORDER BY nome ASC", null);

            int hid = data.getColumnIndex("tid");
            int hids = data.getColumnIndex("idstrada");
            int nome = data.getColumnIndex("nome");
            int type = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(hid));
                        map.put("idstrada", data.getString(hids));
                        map.put("nome", data.getString(nome));
                        map.put("restype",String.valueOf(symbolType[data.getInt(type)]));
                        map.put("type",data.getString(type));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getHighwaySegment", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e2) {
            }
        }
        return ret;
    }

    public static List<Map<String, String>> getHighwayStop(Context ctx, int hwayid) {
        // Lists caselli rows whose idtratto equals hwayid, each tagged with constant type 7, which
        // selects the casello drawable. The id is an int written straight into the SQL, so no
        // quoting applies.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT c._id as tid, c.nome as nome, 7 as type FROM caselli as c WHERE c.idtratto = "+hwayid+" ORDER BY nome ASC", null);

            int hid = data.getColumnIndex("tid");
            int nome = data.getColumnIndex("nome");
            int type = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(hid));
                        map.put("nome", data.getString(nome));
                        map.put("restype",String.valueOf(symbolType[data.getInt(type)]));
                        map.put("type",data.getString(type));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getHighwayStop", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static List<Map<String, String>> getHighways(Context ctx) {
        // Lists every strade row with constant type 5. The ORDER BY sorts on the first character
        // of sigla and then on the rest cast to an integer, so A1, A4, A14 come out in that order
        // instead of the text order A1, A14, A4.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT s._id as lid, s.sigla as sigla, s.nome as nome, 5 as type FROM strade as s ORDER BY substr (sigla, 1,1), cast(substr(sigla, 2) as int)", null);

            int lid = data.getColumnIndex("lid");
            int siglaC = data.getColumnIndex("sigla");
            int nome = data.getColumnIndex("nome");
            int type = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(lid));
                        map.put("sigla", data.getString(siglaC));
                        map.put("nome", data.getString(nome));
                        map.put("restype",String.valueOf(symbolType[data.getInt(type)]));
                        map.put("type",data.getString(type));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getHighways", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static int getLocBySlug(String slug, Context ctx) {
        // Returns the _id of the first locality whose slug matches under NOCASE, which folds ASCII
        // letters only, or 0 when there is no match or the query fails.
        int ret = 0;

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT _id FROM localita WHERE slug = ? COLLATE NOCASE; ", new String[]{String.valueOf(slug)});

            int lid = data.getColumnIndex("_id");
            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    ret = data.getInt(lid);
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound)+": "+slug);
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getLocId", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static int getLocId(String citta, Context ctx) {
        // Finds a locality by exact localized name, ignoring ASCII case, and returns its _id, or 0
        // when none matches or the query fails. When several rows share the name, only the first
        // returned row counts.
        int ret = 0;

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            // Same quote doubling as in getAllCities, needed because the name is written into the
            // SQL literal instead of being bound: "Sant'Anna" becomes "Sant''Anna".
            String escapedCity = citta.replaceAll("\\'","\\'\\'");
            Cursor data = db.rawQuery("SELECT _id FROM localita WHERE "+ getLocationNameField(ctx)+ " = '"+escapedCity+"' COLLATE NOCASE; ", null);

            int lid = data.getColumnIndex("_id");
            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    ret = data.getInt(lid);
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound)+": "+escapedCity);
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getLocId", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static String getLocName(String lid, String type, Context ctx) {
        // Returns the name of a place given its id and its type code as text, or null when nothing
        // is found or the query fails. Types "0", "1" and "10" read the localized column of
        // localita, "2" reads mari.nome, and "3" reads surf_spot.nome.
        String ret = null;

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            String strSQL = "SELECT ";
            String aliasName = "";

            if (type.equals("0") || type.equals("1") || type.equals("10")) {
                // Select based on name field
                aliasName=getLocationNameField(ctx);
                strSQL += aliasName+ " FROM localita WHERE _id = ?; ";
            } else if (type.equals("2")) {
                // Select nome from mari based on id
                aliasName = "nome";
                strSQL += aliasName+" FROM mari WHERE _id = ?; ";
            } else if (type.equals("3")) {
                // Select nome from surf_spot based on id
                aliasName = "nome";
                strSQL += aliasName+" FROM surf_spot WHERE _id = ?; ";
            }

            // The id is bound only if the built statement contains a placeholder.
            Cursor data = db.rawQuery(strSQL, strSQL.indexOf('?') >= 0 ? new String[]{lid} : null);

            // aliasName is both the selected column and the lookup key, so the value is read from
            // the same column that was selected.
            int loc = data.getColumnIndex(aliasName);

            if (data.getCount() > 0) {
                if (data.moveToFirst()) {
                    ret = data.getString(loc);
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound) + ": " + lid);
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getLocName", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static Map<String, String> getLocationGeoInfo(Context ctx, String lid) {
        // Returns the administrative chain of one locality: prov_sigla (its pid), regione name,
        // localized nazione, continente id and continente_nome. LEFT JOINs keep the row when a
        // region, nation or continent is missing and give nulls instead. A missing locality leaves
        // the map empty.
        Map<String, String> ret = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT l.pid as provincia, r.nome as regione, n."+ getLocationNameField(ctx)+ " as nazione, n.zid as continente, c.nome as continente_nome FROM localita as l LEFT JOIN regioni as r ON l.rid=r.rid LEFT JOIN nazioni as n ON l.nid=n._id LEFT JOIN continenti as c ON n.zid=c._id WHERE l._id = ?", new String[]{lid});

            int pSigla = data.getColumnIndex("provincia");
            int regione = data.getColumnIndex("regione");
            int nazione = data.getColumnIndex("nazione");
            int continente = data.getColumnIndex("continente");
            int continenteName = data.getColumnIndex("continente_nome");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    ret = new HashMap<String, String>();
                    ret.put("prov_sigla", data.getString(pSigla));
                    ret.put("regione", data.getString(regione));
                    ret.put("nazione", data.getString(nazione));
                    ret.put("continente", data.getString(continente));
                    ret.put("continente_nome", data.getString(continenteName));
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getLocationGeoInfo", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * Get localized location name field.
     * When localized columns are available, they are preferred.
     * Without localized columns, English is used for non-Italian languages.
     */
    public static String getLocationNameField(Context ctx) {
        // Most readers here concatenate the result into SQL as a column name, so it has to stay
        // one of the fixed names below. A null context yields the Italian column nome. For
        // example, a Spanish language id returns nome_es when the flag is set and nome_eng when it
        // is not.
        if (ctx == null) {
            return "nome";
        } else {
            // The language id comes from the languageid_sql string resource, so it follows the
            // app's resolved locale rather than a stored setting.
            String lang = ctx.getString(R.string.languageid_sql);
            if (DataBaseHelper.multilangColumnsAvailable) {
                if (lang.equalsIgnoreCase("IT")) return "nome";
                else if (lang.equalsIgnoreCase("FR")) return "nome_fr";
                else if (lang.equalsIgnoreCase("DE")) return "nome_de";
                else if (lang.equalsIgnoreCase("ES")) return "nome_es";
                else return "nome_eng";
            } else {
                if (lang.equalsIgnoreCase("IT")) return "nome";
                else return "nome_eng";
            }
        }
    }

    public static List<Map<String, String>> getLocationsByDistance(Context ctx, double lat, double lng) {
        // Returns up to 200 localities with tipo <= 0, nearest first. Each has id, nome,
        // typesymbol (the city drawable), lat, lon, type "0" and provincia, which falls back to
        // the nation name. Unlike most readers, a failure here only shows the toast and sends no
        // feedback mail.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            // cos squared of the latitude scales the squared longitude gap so that it is
            // comparable with the latitude gap, as in an equirectangular projection. At latitude
            // 45, conv is about 0.5, so a one-degree longitude difference weighs like about 0.71
            // degrees of latitude. No square root is taken because only the ordering matters.
            double conv=Math.pow(Math.cos(lat*Math.PI/180), 2);
            String strSQL="SELECT l._id as id, l."+ getLocationNameField(ctx)+ " as citta, lat, lon, p.nome as provincia, n."+ getLocationNameField(ctx)+ " as nazione FROM localita as l LEFT JOIN province as p ON l.pid = p.pid LEFT JOIN nazioni as n ON l.nid = n._id WHERE tipo <= 0";
            // The doubles are written with Java's default formatting; lat 45.5 gives "(45.5 - lat)
            // * (45.5 - lat)", and the same point is repeated for each squared term.
            strSQL+=" ORDER BY ((" + lat + " - lat) * (" + lat + " - lat)) + ((" + lng + " - lon) * (" + lng + " - lon) * " + conv + ") ASC LIMIT 200";
            Cursor data = db.rawQuery(strSQL, null);

            int idData = data.getColumnIndex("id");
            int nomeData = data.getColumnIndex("citta");
            int provinciaData = data.getColumnIndex("provincia");
            int nazioneData = data.getColumnIndex("nazione");
            int latData = data.getColumnIndex("lat");
            int lonData = data.getColumnIndex("lon");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        int idT = 0;
                        map.put("id", data.getString(idData));
                        map.put("nome", data.getString(nomeData));
                        map.put("typesymbol",String.valueOf(symbolType[idT]));
                        map.put("lat", data.getString(latData));
                        map.put("lon", data.getString(lonData));
                        map.put("type", "0");

                        if (data.getString(provinciaData)!=null){
                            map.put("provincia", data.getString(provinciaData));
                        } else {
                            map.put("provincia", data.getString(nazioneData));
                        }
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1){
            }
        }
        return ret;
    }

    public static String getNationFilterForLang(String lang) {
        // Builds a WHERE fragment on alias z for the nation column. Known codes map to a fixed
        // nation, with EN mapped to 'US'. Any other code is inserted as given rather than
        // upper-cased, so "ch" yields "z.nid = 'ch'". A null lang throws NullPointerException.
        switch (lang.toUpperCase()) {
            case "IT": return "z.nid = 'IT'";
            case "DE": return "z.nid IN ('DE')";
            case "FR": return "z.nid IN ('FR')";
            case "EN": return "z.nid IN ('US')";
            case "ES": return "z.nid IN ('ES')";
            default: return "z.nid = '" + lang + "'";
        }
    }

    public static List<Map<String, String>> getNations(Context ctx, String zid, int type) {
        // type selects the source. 0 lists the nations of continent zid; 1 lists nations that have
        // a seaside locality, a mari row or a surf_spot row; 4 lists nations that have a neve row.
        // Any other type leaves data null, and the NullPointerException from getColumnIndex is not
        // caught by the SQLException handler.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data=null;

            switch (type) {
                case 0:
                    data = db.rawQuery("SELECT _id, "+ getLocationNameField(ctx)+ " as nome FROM nazioni WHERE zid=? ORDER by "+ getLocationNameField(ctx), new String[]{zid});
                    break;
                case 1:
                    // UNION takes its column names from the first SELECT, so rows from the later
                    // branches aliased nid still read as _id. Identical rows from the three
                    // branches collapse into one, and the final order by nome applies to the whole
                    // union.
                    data = db.rawQuery("SELECT l.nid as _id, n."+ getLocationNameField(ctx)+ " as nome FROM localita as l, nazioni as n WHERE mare = 1 AND n._id = l.nid GROUP BY l.nid " +
                            "UNION " +
                            "SELECT l.nid as nid, n."+ getLocationNameField(ctx)+ " as nome FROM localita as l, mari as m, nazioni as n WHERE m.lid = l._id AND n._id = l.nid GROUP BY l.nid " +
                            "UNION " +
                            "SELECT l.nid as nid, n."+ getLocationNameField(ctx)+ " as nome FROM localita as l, surf_spot as s, nazioni as n WHERE l._id = s.lid AND n._id = l.nid order by nome", null);
                    break;
                case 4:
                    data = db.rawQuery("SELECT l.nid as _id, n."+ getLocationNameField(ctx)+ " as nome FROM neve AS s, localita AS l, nazioni AS n WHERE s.lid = l._id AND l.nid = n._id GROUP BY n._id ORDER BY n."+ getLocationNameField(ctx), null);
                    break;
            }

            int id = data.getColumnIndex("_id");
            int nome = data.getColumnIndex("nome");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        // getIdentifier returns 0 when no drawable is named after the lower-cased
                        // id, so resflag can be "0".
                        map.put("_id", data.getString(id));
                        // Flag drawable lookup; the ids "do" and " g" map to the drawables "dox" and "gg"
                        map.put("resflag", String.valueOf(data.getString(id).toLowerCase().equals("do") ? ctx.getResources().getIdentifier("dox","drawable", ctx.getPackageName()) : data.getString(id).toLowerCase().equals(" g") ? ctx.getResources().getIdentifier("gg","drawable", ctx.getPackageName()) : ctx.getResources().getIdentifier(data.getString(id).toLowerCase(),"drawable", ctx.getPackageName())));
                        map.put("nome", data.getString(nome));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.nation_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getNations", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {

            }
        }
        return ret;
    }

    public static String getNomeFileByLid(int lid, Context ctx) {
        // Returns the nomefile column of a locality. It returns "" when no row exists or anything
        // fails, because every exception is caught without reporting. A row whose nomefile is NULL
        // yields null.
        String ret = "";

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT nomefile FROM localita WHERE _id = "+lid+";", null);
            int nomefile = data.getColumnIndex("nomefile");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    ret = data.getString(nomefile);
                }
            }
            db.close();
            data.close();
        } catch (Exception e) {
        }
        return ret;
    }

    public static List<Map<String, String>> getProvince(Context ctx, String rid, int type) {
        // Lists the provinces of region rid: all of them for type 0, those with seaside localities
        // for types 1 and 8, and those with neve rows for type 4. Any other type leaves data null
        // and ends in an uncaught NullPointerException.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data=null;

            switch (type) {
                case 0:
                    data = db.rawQuery("SELECT pid, rid, nome, 0 as type FROM province WHERE rid=? ORDER by nome", new String[]{rid});
                    break;
                case 1:
                case 8:
                    // GROUP BY p.nome collapses the many seaside localities of a province into one
                    // row.
                    data = db.rawQuery("SELECT p.pid as pid, p.nome as nome, 1 as type from province as p, localita as l where l.mare=1 and p.pid=l.pid and p.rid=? " +
                            "group by p.nome order by p.nome", new String[]{rid});
                    break;
                case 4:
                    data = db.rawQuery("SELECT l.pid as pid, p.nome as nome, 4 as type FROM neve AS s, localita AS l, province as p WHERE s.lid = l._id AND l.rid = ? AND l.pid = p.pid GROUP BY l.pid ORDER BY nome", new String[]{rid});
                    break;
            }

            int id = data.getColumnIndex("pid");
            int nome = data.getColumnIndex("nome");
            int typeP = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("pid", data.getString(id));
                        map.put("nome", data.getString(nome));
                        // Here the type key holds the drawable id from symbolType, not the type
                        // code stored by the other list methods. Code 1 gives the ombrellone
                        // drawable and code 0 gives the citta drawable.
                        map.put("type",String.valueOf(symbolType[data.getInt(typeP)]));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.province_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getProvince", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {

            }
        }
        return ret;
    }

    public static String getProvinceId(String citta, Context ctx) {
        // Returns the pid of the first locality whose localized name equals citta, or "" when none
        // matches. Errors are only logged, with no mail or toast.
        String ret = "";
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT pid FROM localita WHERE "+ getLocationNameField(ctx)+ " = ?; ", new String[]{String.valueOf(citta)});
            int pid = data.getColumnIndex("pid");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    ret = data.getString(pid);
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound)+": ");
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            Log.d("CalteRelUtils", "Non posso recuperare ID della provincia");
        }
        return ret;
    }

    public static int getRealLidByLID(int lid, Context ctx, boolean forFetch){

        // When the remote flag for reallid use is off, fetch callers get the id back unchanged
        // without opening the database.
        if (!FirebaseRemoteConfigManager.getInstance().isApiForecastsUseReallidEnabled() && forFetch) return lid;

        // With forFetch true (and the flag on), reallid replaces the id only for rows whose
        // app_usa_reallid is 1. With forFetch false, reallid is returned for any existing row
        // whatever the flag. Example: lid 100 with app_usa_reallid 0 and reallid 250 gives 100 for
        // fetching and 250 otherwise. A missing row or a failed query returns lid itself.
        int ret = lid;

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT app_usa_reallid, reallid FROM localita WHERE _id = "+lid+";", null);
            int app_usa_reallid = data.getColumnIndex("app_usa_reallid");

            if(data.getCount()>0 && data.moveToFirst()) {
                if (forFetch){
                    if (data.getInt(app_usa_reallid) == 1) {
                        ret = data.getInt(data.getColumnIndex("reallid"));
                    }
                } else {
                    ret = data.getInt(data.getColumnIndex("reallid"));
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound)+": "+lid);
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;

    }

    public static String getRegionId(String lid, Context ctx) {
        // Returns the rid of a locality by _id: "" when no row exists, and null when the row's rid
        // is NULL.
        String ret = "";

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT rid FROM localita WHERE _id = ?", new String[]{lid});
            int rid = data.getColumnIndex("rid");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    ret = data.getString(rid);
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound)+": "+lid);
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getRegionId", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1){
            }
        }
        return ret;
    }

    public static List<Map<String, String>> getRegions(Context ctx, int type) {
        // type 0 lists all regions with code 0. Type 1 merges Italian regions that have seaside
        // localities or surf spots (code 8) with mari rows of Italian localities in rid 'SEA'
        // (code 2, lid set to the mari _id, rid fixed to 'zzz'). Type 4 lists Italian regions with
        // neve rows (code 8). Other types leave data null and throw NullPointerException.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = null;
            switch (type) {
                case 0:
                    data = db.rawQuery("SELECT null as lid, rid, nome, 0 as type FROM regioni ORDER by nome", null);
                    break;
                case 1:
                    data = db.rawQuery("SELECT null as lid, l.rid as rid, r.nome as nome, 8 as type FROM localita as l, regioni as r WHERE mare = 1 AND l.nid = 'IT' AND l.rid = r.rid GROUP BY l.rid " +
                            "UNION " +
                            "SELECT m._id as lid, 'zzz' as rid, m.nome as nome, 2 as type FROM localita as l, mari as m, regioni as r WHERE m.lid = l._id AND l.nid = 'IT' AND l.rid = 'SEA' " +
                            "UNION " +
                            "SELECT null as lid, l.rid as rid, r.nome as nome, 8 as type FROM localita as l, surf_spot as s, regioni as r WHERE l._id = s.lid AND l.nid = 'IT' AND r.rid = l.rid GROUP BY l.rid " +
                            "ORDER BY nome", null);
                    break;
                case 4:
                    data = db.rawQuery("SELECT null as lid, l.rid as rid, r.nome as nome, 8 as type FROM neve AS s, localita AS l, regioni as r WHERE s.lid = l._id AND l.nid = 'IT' AND l.rid = r.rid GROUP BY l.rid ORDER BY nome", null);
                    break;
            }

            int lid = data.getColumnIndex("lid");
            int rid = data.getColumnIndex("rid");
            int nome = data.getColumnIndex("nome");
            int typeC = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("lid", data.getString(lid));
                        map.put("rid", data.getString(rid));
                        map.put("nome", data.getString(nome));
                        map.put("type", data.getString(typeC));
                        // Code 8 maps to the last symbolType entry, 0, so region rows get restype
                        // "0" and only the mari rows (code 2) get a drawable.
                        map.put("restype",String.valueOf(symbolType[data.getInt(typeC)]));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.region_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getRegions", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static List<Map<String, String>> getSeas(Context ctx, String nid, String pID) {
        // For Italy the list is per province pID and holds seaside localities (code "1") and surf
        // spots (code "3"). For any other nation it covers the whole nation and adds mari rows
        // (code "2"). Each id is the _id of its own table, so the code is needed to tell them
        // apart. A null nid throws NullPointerException.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data;

            if (nid.equals("IT")) {
                data = db.rawQuery("SELECT l._id as id, l."+ getLocationNameField(ctx)+ " as citta, '1' as type from localita as l, province as p where mare=1 and l.pid=? and l.pid=p.pid UNION SELECT s._id as id, s.nome as citta, '3' as type from localita as l, surf_spot as s where l.pid=? and l._id=s.lid order by citta", new String[]{pID, pID});
            } else {
                data = db.rawQuery("SELECT l._id as id, l."+ getLocationNameField(ctx)+ " as citta, '1' as type FROM localita as l WHERE l.mare = 1 AND l.nid = ? UNION SELECT m._id as id, m.nome as citta, '2' as type FROM localita as l, mari as m WHERE m.lid = l._id AND l.nid = ? UNION SELECT s._id as id, s.nome as citta, '3' as type FROM localita as l, surf_spot as s WHERE l._id = s.lid AND l.nid = ? ORDER BY citta ASC", new String[]{nid, nid, nid});
            }

            int id = data.getColumnIndex("id");
            int nome = data.getColumnIndex("citta");
            int type = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(id));
                        map.put("citta", data.getString(nome));
                        map.put("restype",String.valueOf(symbolType[data.getInt(type)]));
                        map.put("type", data.getString(type));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getSeas", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static String getSlugByLID(int lid, Context ctx) {
        // Returns the slug of a locality, or null when no row exists or the query fails.
        String ret = null;

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT slug FROM localita WHERE _id = "+lid+";", null);
            int slug = data.getColumnIndex("slug");

            if(data.getCount()>0 && data.moveToFirst()) {
                ret = data.getString(slug);
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.location_notfound)+": "+lid);
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static List<Map<String, String>> getSnow(Context ctx, String nid, String pID) {
        // For Italy the neve rows are filtered by province pID, elsewhere by nation nid. The id
        // returned is neve.lid, a locality id, which is also the key putFavourites uses to find
        // type 4.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data;

            if (nid.equals("IT")) {
                data = db.rawQuery("SELECT s.lid as id, s.nome as citta, 4 as type FROM neve AS s, localita AS l WHERE s.lid = l._id AND l.pid = ? ORDER BY s.nome", new String[]{pID});
            } else {
                data = db.rawQuery("SELECT s.lid as id, s.nome as citta, 4 as type FROM neve AS s, localita AS l WHERE s.lid = l._id AND l.nid = ? ORDER BY s.nome", new String[]{nid});
            }

            int id = data.getColumnIndex("id");
            int nome = data.getColumnIndex("citta");
            int type = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(id));
                        map.put("citta", data.getString(nome));
                        map.put("restype",String.valueOf(symbolType[data.getInt(type)]));
                        map.put("type", data.getString(type));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getSnow", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1){
            }
        }
        return ret;
    }

    public static List<Map<String, String>> getWWCity(Context ctx, String nid) {
        // Lists the localities of nation nid ordered by localized name, with the localized nation
        // name on each row. No type or restype keys are set.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT localita._id as id, localita."+ getLocationNameField(ctx)+ " as citta, nazioni."+ getLocationNameField(ctx)+ " as nazione FROM localita, nazioni WHERE localita.nid=nazioni._id and localita.nid=? ORDER by localita."+ getLocationNameField(ctx), new String[]{nid});

            int id = data.getColumnIndex("id");
            int nome = data.getColumnIndex("citta");
            int nazione = data.getColumnIndex("nazione");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(id));
                        map.put("citta", data.getString(nome));
                        map.put("nazione", data.getString(nazione));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getWWCity", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static boolean isFavourites(Context ctx, int id, int type) {
        // Opened read-only because the method only counts rows. Type 10 is folded into 0, as
        // putFavourites does when storing, so a city checked as 10 matches a row stored as 0.
        boolean ret = false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor ric = db.rawQuery("SELECT * from preferiti WHERE id="+id+" and type = " + ((type==10)?0:type), null);
            if (ric.getCount()>0) {
                ret = true;
            }
            ric.close();
            db.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx,"isFavourites", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    public static boolean isInstalledOnSdCard(Context ctx){
        // Starts from true and returns false when the package's ApplicationInfo lacks
        // FLAG_EXTERNAL_STORAGE.
        PackageManager manager = ctx.getPackageManager();
        boolean ret = true;

        try{
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=ApplicationInfo.FLAG_EXTERNAL_STORAGE) ret = false;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the files-directory path decides. A path under
            // /data/ gives false; otherwise the result is true only when the path contains "/mnt/"
            // or "/sdcard/", as in "/mnt/asec/app/files". Any error here gives false.
            try{
                String filesDir = ctx.getFilesDir().getAbsolutePath();
                if (filesDir.startsWith("/data/")) ret = false;
                else ret = filesDir.contains("/mnt/") || filesDir.contains("/sdcard/");
             } catch (Throwable t) {
                ret = false;
             }
        }
        return ret;
    }

    private static void migrateContinentsMultilangColumns(SQLiteDatabase db) {
        // Returns at once when nome_fr, nome_de and nome_es already exist, so calling it again
        // changes nothing.
        if (tableHasMultilangColumns(db, "continenti")) return;

        try {
            // The three ALTERs and the copy of nome_eng into them run in one transaction. If any
            // step fails, endTransaction without setTransactionSuccessful rolls all of them back,
            // and the method returns before translating.
            db.beginTransaction();
            db.execSQL("ALTER TABLE continenti ADD COLUMN nome_fr TEXT");
            db.execSQL("ALTER TABLE continenti ADD COLUMN nome_de TEXT");
            db.execSQL("ALTER TABLE continenti ADD COLUMN nome_es TEXT");
            db.execSQL("UPDATE continenti SET nome_fr = nome_eng, nome_de = nome_eng, nome_es = nome_eng");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return;
        } finally {
            db.endTransaction();
        }

        // Set translations separately - if this fails, columns still exist with English fallback
        try {
            // Each translation row is French, German and Spanish, followed by the English key
            // matched against nome_eng. Rows whose nome_eng matches none of the keys keep the
            // English copy. Example: the row with nome_eng "Europe" gets "Europe", "Europa" and
            // "Europa".
            SQLiteStatement updateStmt = db.compileStatement(
                "UPDATE continenti SET nome_fr=?, nome_de=?, nome_es=? WHERE nome_eng=?");
            String[][] translations = {
                {"Afrique", "Afrika", "\u00c1frica", "Africa"},
                {"Antarctique", "Antarktis", "Ant\u00e1rtida", "Antarctica"},
                {"Asie", "Asien", "Asia", "Asia"},
                {"Europe", "Europa", "Europa", "Europe"},
                {"Am\u00e9rique du Nord", "Nordamerika", "Am\u00e9rica del Norte", "North America"},
                {"Oc\u00e9anie", "Ozeanien", "Ocean\u00eda", "Oceania"},
                {"Am\u00e9rique du Sud", "S\u00fcdamerika", "Am\u00e9rica del Sur", "South America"}
            };
            for (String[] t : translations) {
                updateStmt.bindString(1, t[0]);
                updateStmt.bindString(2, t[1]);
                updateStmt.bindString(3, t[2]);
                updateStmt.bindString(4, t[3]);
                updateStmt.execute();
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Add multilang columns (nome_fr, nome_de, nome_es) to the nazioni and continenti tables
     * and fill them with the translations.
     */
    public static void migrateMultilangColumnsForNationsAndContinents(Context ctx) {
        // Opened without CREATE_IF_NECESSARY, so a missing database file throws and is only
        // logged. Nations are migrated before continents, each checking its own columns, and
        // try-with-resources closes the connection either way.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)) {
            migrateNationsMultilangColumns(db, ctx);
            migrateContinentsMultilangColumns(db);
        } catch (Exception e) {
            Logger.error("[DB]", "Failed to migrate multilang columns for nazioni/continenti");
        }
    }

    /**
     * Add multilang columns (nome_eng, nome_fr, nome_de, nome_es) to the preferiti table
     * and populate them from the localita table for city-type favourites.
     * For other favourites, columns remain NULL and reads fall back to nome.
     */
    public static void migrateMultilangColumnsForPreferiti() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)) {

            // Returning here inside try-with-resources still closes the connection. The check
            // looks only for nome_fr, nome_de and nome_es, so nome_eng is taken to come with them.
            if (tableHasMultilangColumns(db, "preferiti")) return;

            try {
                // The four column additions and the nome_eng fill commit together. The correlated
                // subquery copies nome_eng from the locality with the same _id into favourites of
                // types 0 and 1. Other favourites keep NULL, which getFavourites resolves to nome
                // through COALESCE. On SQLException everything is rolled back and preferiti stays
                // as it was.
                db.beginTransaction();
                db.execSQL("ALTER TABLE preferiti ADD COLUMN nome_eng VARCHAR");
                db.execSQL("ALTER TABLE preferiti ADD COLUMN nome_fr VARCHAR");
                db.execSQL("ALTER TABLE preferiti ADD COLUMN nome_de VARCHAR");
                db.execSQL("ALTER TABLE preferiti ADD COLUMN nome_es VARCHAR");

                // Populate nome_eng from localita for city-type favourites (types 0 and 1)
                db.execSQL("UPDATE preferiti SET nome_eng = " +
                        "(SELECT l.nome_eng FROM localita l WHERE l._id = preferiti.id) " +
                        "WHERE type IN (0, 1)");

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                return;
            } finally {
                db.endTransaction();
            }

            // Populate fr/de/es non-transactionally - if localita lacks these columns, skip
            try {
                // Each UPDATE runs on its own outside the transaction. If localita lacks nome_fr,
                // the first one throws and the de and es updates are skipped too, so those columns
                // stay NULL and reads fall back to nome_eng.
                db.execSQL("UPDATE preferiti SET nome_fr = " +
                        "(SELECT l.nome_fr FROM localita l WHERE l._id = preferiti.id) " +
                        "WHERE type IN (0, 1)");
                db.execSQL("UPDATE preferiti SET nome_de = " +
                        "(SELECT l.nome_de FROM localita l WHERE l._id = preferiti.id) " +
                        "WHERE type IN (0, 1)");
                db.execSQL("UPDATE preferiti SET nome_es = " +
                        "(SELECT l.nome_es FROM localita l WHERE l._id = preferiti.id) " +
                        "WHERE type IN (0, 1)");
            } catch (Exception e) {
                Logger.warn("[DB] localita multilang columns not available, fr/de/es will fallback to nome_eng");
            }
        } catch (Exception e) {
            Logger.error("[DB] Failed to migrate multilang columns for preferiti");
        }
    }

    private static void migrateNationsMultilangColumns(SQLiteDatabase db, Context ctx) {
        // Does nothing when the columns already exist.
        if (tableHasMultilangColumns(db, "nazioni")) return;

        // Open the CSV before starting the transaction so a missing resource fails early
        InputStream is;
        try {
            is = ctx.getResources().openRawResource(R.raw.nazioni_translations);
        } catch (Exception e) {
            Logger.error("[DB]", "Failed to apply nazioni translations from CSV");
            return;
        }

        try {
            // Adds the three columns and seeds them from nome_eng in one transaction, so a nation
            // missing from the CSV still shows its English name. A failure rolls back and returns.
            db.beginTransaction();
            db.execSQL("ALTER TABLE nazioni ADD COLUMN nome_fr VARCHAR");
            db.execSQL("ALTER TABLE nazioni ADD COLUMN nome_de VARCHAR");
            db.execSQL("ALTER TABLE nazioni ADD COLUMN nome_es VARCHAR");
            db.execSQL("UPDATE nazioni SET nome_fr = nome_eng, nome_de = nome_eng, nome_es = nome_eng");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return;
        } finally {
            db.endTransaction();
        }

        // Reads the CSV as UTF-8 and applies each line as its own UPDATE, outside any transaction,
        // so an error midway keeps the lines already applied.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, "UTF-8"))) {
            SQLiteStatement updateStmt = db.compileStatement(
                "UPDATE nazioni SET nome_fr=?, nome_de=?, nome_es=? WHERE _id=?");

            String line;
            // The first line is treated as a header and skipped.
            boolean isHeader = true;
            while ((line = reader.readLine()) != null) {
                if (isHeader) {
                    isHeader = false;
                    continue;
                }
                // Splitting on ';' with limit -1 keeps trailing empty fields, so "XX;a;b;" gives
                // four fields with an empty Spanish name, which overwrites the English seed with
                // "". Lines with fewer than four fields are ignored. Field 0 is the nazioni _id
                // and fields 1 to 3 are French, German and Spanish.
                String[] fields = line.split(";", -1);
                if (fields.length < 4) continue;

                // Values are trimmed, so spaces around the separators are not stored.
                updateStmt.bindString(1, fields[1].trim());
                updateStmt.bindString(2, fields[2].trim());
                updateStmt.bindString(3, fields[3].trim());
                updateStmt.bindString(4, fields[0].trim());
                updateStmt.execute();
            }
        } catch (Exception e) {
            Logger.error("[DB]", "Failed to apply nazioni translations from CSV");
        }
    }
    /**
     * Add favourites in the database
     *
     * @param id city/mountain/... ID
     * @param ctx caller's context
     * @return always true
     */
    public static boolean putFavourites(final int id, final Context ctx, final boolean predefined, final int type) {
        // Delegates to the five-argument overload, passing the default database path.
        return putFavourites(id, ctx, predefined, type, AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME);
    }

    public static void refreshMultilangColumnsAvailable() {
        // Sets the shared flag that getLocationNameField reads. It is true only when nazioni,
        // continenti and localita all have nome_fr, nome_de and nome_es, and the check stops at
        // the first table that lacks them. If the database cannot be opened, the flag keeps its
        // previous value.
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            String[] tables = {"nazioni", "continenti", "localita"};
            boolean available = true;
            for (String table : tables) {
                if (!tableHasMultilangColumns(db, table)) {
                    available = false;
                    break;
                }
            }
            DataBaseHelper.multilangColumnsAvailable = available;
            db.close();
        } catch (Exception e) {
            Logger.error("[DB] Failed to refresh multilang columns availability");
        }
    }

    /**
     * Rename tmp table in final name and set the database timestamp
     *
     * @param ctx caller's context
     * @param timestamp final timestamp
     * @return always true
     */
    public static boolean renameTmpTable(final Context ctx, final String timestamp) {
        // The drop and the rename run in one transaction and commit together. Exceptions are not
        // caught here and reach the caller.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        db.beginTransaction();
        db.execSQL("DROP TABLE IF EXISTS localita");
        db.execSQL("ALTER TABLE n_l RENAME TO localita");
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        // After the swap, the database timestamp takes the new value, the last-update timestamp
        // resets to "0", and the cached queries file is deleted. The multilang flag is then
        // recomputed, because the new localita may differ in columns.
        SettingsManager.setDatabaseTimestamp(ctx, timestamp);
        SettingsManager.setDatabaseLastUpdateTimestamp(ctx, "0");
        FileUtils.deleteFile(ctx.getFilesDir() + "/" + AppConfiguration.CACHED_QUERIES_FILE_NAME);
        // Analytics event
        AnalyticsUtils.getInstance().sendEvent("database", "risultato", "successo");
        // Refresh multilang columns availability now that localita has been replaced
        refreshMultilangColumnsAvailable();
        return true;
    }

    private static void sendFeedbackMail(Context ctx, String functionName, SQLException e){
        // Builds a plain-text report with the SDK level, device model, the caller's label and the
        // exception message, and hands it to WSManager.sendMail.
        String msg = "";
        msg += ("Android version: " + Build.VERSION.SDK_INT) + " - Device model: " + Build.MODEL + "\n";
        msg += "SQLException on "+functionName+": "+e.getMessage();
        new WSManager(ctx, null).sendMail(msg);
    }

    /**
     * Check if a table has multilang name columns (nome_fr, nome_de, nome_es).
     */
    public static boolean tableHasMultilangColumns(SQLiteDatabase db, String table) {
        // Probes by selecting the three columns; a missing column or table makes rawQuery throw,
        // which gives false. The table name is concatenated into the SQL, so only internal table
        // names should be passed. nome_eng is not checked.
        try {
            Cursor cursor = db.rawQuery("SELECT nome_fr, nome_de, nome_es FROM " + table + " LIMIT 1", null);
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Update a full copy of the Locations table with the given commands
     *
     * @param ctx caller's context
     * @param sql list of commands to execute
     * @param timestamp timestamp of the last update
     */
    public static void updateLocationsTable(final Context ctx, List<String> sql, final String timestamp) {
        // The last-update timestamp is stored before any statement runs, so it is set even when
        // execution later fails.
        SettingsManager.setDatabaseLastUpdateTimestamp(ctx, timestamp);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        int i = 0, count = 0;

        try {
            // If n_l does not exist yet, counting throws, the stack trace is printed and count
            // stays 0, so execution starts at the first statement.
            count = (int) DatabaseUtils.queryNumEntries(db, "n_l");
        } catch (Exception e){
            e.printStackTrace();
        }

        // Resume after the rows already present in the temporary table
        if (count >= 2) {
            // With two or more rows already in n_l, the start index is two past the row count: 500
            // rows resume at statement 502. With 0 or 1 rows, execution resumes at statement 0 or
            // 1.
            i = count + 2;
        } else {
            i = count;
        }

        long time = System.currentTimeMillis();
        final int size = sql.size();
        // Only the first CREATE statement gets its lid column renamed
        for (int j = 0; j < size; j++) {
            // Only the first statement starting with "CREATE" is changed, and only its first "lid"
            // becomes "_id". For example, "CREATE TABLE n_l (lid INTEGER, ...)" then creates the
            // _id column that every reader queries. The rewrite happens even when the resume index
            // skips that statement.
            if (sql.get(j).startsWith("CREATE")) {
                sql.set(j, sql.get(j).replaceFirst("lid", "_id"));
                break;
            }
        }

        try {
            // Statements run one at a time without a transaction, so rows inserted before a
            // failure stay in n_l and are counted when the next call resumes.
            while (i < size) {
                db.execSQL(sql.get(i));
                i++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the connection is closed, the cached queries file is deleted and a
            // failure event is sent. The method then returns before renameTmpTable, so localita
            // keeps its old contents.
            if (db != null) {
                db.close();
            }
            FileUtils.deleteFile(ctx.getFilesDir() + "/" + AppConfiguration.CACHED_QUERIES_FILE_NAME);

            AnalyticsUtils.getInstance().sendEvent("database", "risultato", "fallimento");
            return;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // Reached only when every statement from the start index onward succeeded.
        renameTmpTable(ctx, timestamp);
    }

    /**
     * Add favourites in the database
     *
     * @param id city/mountain/... ID
     * @param ctx caller's context
     * @param dbPath not used, the default database is always opened
     * @return always true
     */
    public static boolean putFavourites(final int id, final Context ctx, final boolean predefined, final int type, String dbPath) {
        try {
            // typ folds type 10 into 0. Types 0 and 1 read localita, 2 mari, 3 surf_spot, 4 neve
            // by its lid, 5 strade and 7 caselli. Any other type leaves ric null, and getCount
            // then throws NullPointerException, which is not caught.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            String pid = "", nid = "", citta = "";
            int typ = ((type==10)?0:type);
            Cursor ric = null;
            int idT = 0;
            int pidI = 0;
            int nidI = 0;

            switch (typ) {
                case 0:
                case 1:
                    ric = db.rawQuery("SELECT * from localita WHERE localita._id="+id, null);
                    pidI = ric.getColumnIndex("pid");
                    nidI = ric.getColumnIndex("nid");
                    idT = ric.getColumnIndex("nome");
                    break;
                case 2:
                    ric = db.rawQuery("SELECT * from mari WHERE mari._id="+id, null);
                    idT = ric.getColumnIndex("nome");
                    break;
                case 3:
                    ric = db.rawQuery("SELECT * from surf_spot WHERE surf_spot._id="+id, null);
                    idT = ric.getColumnIndex("nome");
                    break;
                case 4:
                    ric = db.rawQuery("SELECT * from neve WHERE neve.lid="+id, null);
                    idT = ric.getColumnIndex("nome");
                    break;
                case 5:
                    ric = db.rawQuery("SELECT * from strade WHERE strade._id="+id, null);
                    idT = ric.getColumnIndex("nome");
                    break;
                case 7:
                    ric = db.rawQuery("SELECT * from caselli WHERE caselli._id="+id, null);
                    idT = ric.getColumnIndex("nome");
                    break;
            }

            // Only the first row is read. A missing row skips all writes, but the analytics,
            // tracking and sync after the try block still run.
            if (ric.getCount()>0) {
                if(ric.moveToFirst()) {
                    // Only the localita branch sets pidI, so pid and nid stay "" for every other
                    // table.
                    if (pidI > 0) {
                        pid = ric.getString(pidI);
                        nid = ric.getString(nidI);
                    }
                    citta = ric.getString(idT);
                    String name_eng = null, name_fr = null, name_de = null, name_es = null;
                    if (!predefined) {

                        // A non-predefined add inserts a row only when none exists for this id and
                        // type. When one exists, the predefined flag is cleared on every favourite
                        // instead.
                        if (db.rawQuery("SELECT * from preferiti WHERE id="+id+" and type = " + typ, null).getCount()<1) {
                            // Read multilang columns from localita for city-type favourites
                            if (typ == 0 || typ == 1) {
                                int ieng = ric.getColumnIndex("nome_eng");
                                int ifr = ric.getColumnIndex("nome_fr");
                                int ide = ric.getColumnIndex("nome_de");
                                int ies = ric.getColumnIndex("nome_es");
                                // Names fall back step by step: nome_eng, else the Italian nome;
                                // then fr, de and es, each else the chosen English name. Example:
                                // nome "Firenze", nome_eng "Florence" and nome_fr NULL store
                                // "Florence" as nome_fr. A column index of -1 means localita has
                                // no such column.
                                name_eng = (ieng >= 0 && ric.getString(ieng) != null) ? ric.getString(ieng) : citta;
                                name_fr = (ifr >= 0 && ric.getString(ifr) != null) ? ric.getString(ifr) : name_eng;
                                name_de = (ide >= 0 && ric.getString(ide) != null) ? ric.getString(ide) : name_eng;
                                name_es = (ies >= 0 && ric.getString(ies) != null) ? ric.getString(ies) : name_eng;
                                // This insert names nome_eng through nome_es, so preferiti must
                                // already have those columns, as added by
                                // migrateMultilangColumnsForPreferiti.
                                db.execSQL("INSERT INTO preferiti (id, pid, nid, nome, nome_eng, nome_fr, nome_de, nome_es, type, predefined) VALUES (?,?,?,?,?,?,?,?,?,0)", new Object[]{id, pid, nid, citta, name_eng, name_fr, name_de, name_es, typ});
                            } else {
                                db.execSQL("INSERT INTO preferiti (id, pid, nid, nome, type, predefined) VALUES (?,?,?,?,?,0)", new Object[]{id, pid, nid, citta, typ});
                            }
                        } else {
                            db.execSQL("UPDATE preferiti set predefined=0");
                        }
                    } else {
                        Log.d("calteRelPref", "Preferito tipo "+typ);
                        // A predefined add never inserts a row. It clears every predefined flag,
                        // then sets the flag on existing rows whose id matches, of any type. Type
                        // 5 is refused with a toast and leaves the flags unchanged.
                        if (typ != 5) {
                            db.execSQL("UPDATE preferiti set predefined=0");
                            db.execSQL("UPDATE preferiti set predefined=1 where id = '"+id+"'");
                        } else {
                            try {
                                Toast.makeText(ctx, "I tratti autostradali non possono essere inseriti come predefiniti.", Toast.LENGTH_LONG).show();
                            } catch (Exception e){
                            }
                        }
                    }
                }
            }
            db.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "putFavourites", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1){
            }
        }

        // Analytics uses the original type: 0 and 10 report as city, 1 to 3 as sea, 4 as snow and
        // 5 as road, while type 7 sends no event. These calls and the backup sync also run after a
        // database error.
        if (type==0 || type==10) {
            // City
            AnalyticsUtils.getInstance().sendEvent("preferiti", "aggiungi ai preferiti", "citt\u00e0-" + id);
        } else if (type>=1 && type<4) {
            // Sea
            AnalyticsUtils.getInstance().sendEvent("preferiti", "aggiungi ai preferiti", "mare-" + id);
        } else if (type==4) {
            // Snow
            AnalyticsUtils.getInstance().sendEvent("preferiti", "aggiungi ai preferiti", "neve-" + id);
        } else if (type==5) {
            // Highway
            AnalyticsUtils.getInstance().sendEvent("preferiti", "aggiungi ai preferiti", "strada-" + id);
        }

        // AdJust - Evento preferiti
        AdjustEventManager.trackEvent("sfj5uw");

        BackupPrefsManager.syncFavourites(ctx);

        return true;
    }

    /**
     * Get all highway segments given a highway id
     *
     * @param ctx caller's context
     * @param hwayid highway id
     * @return a list of highway segment for the given highway
     */
    public static List<Map<String, String>> getHighwaySegment(Context ctx, int hwayid) {
        // Lists tratti rows whose idstrada equals hwayid, with constant type 6. Unlike the
        // overload without an id, idstrada is not returned.
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        try
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH+ AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            Cursor data = db.rawQuery("SELECT t._id as tid, t.nome as nome, 6 as type FROM tratti as t WHERE t.idstrada = "+hwayid+" ORDER BY nome ASC", null);

            int hid = data.getColumnIndex("tid");
            int nome = data.getColumnIndex("nome");
            int type = data.getColumnIndex("type");

            if(data.getCount()>0) {
                if(data.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();
                        map.put("id", data.getString(hid));
                        map.put("nome", data.getString(nome));
                        map.put("restype",String.valueOf(symbolType[data.getInt(type)]));
                        map.put("type",data.getString(type));
                        ret.add(map);
                    } while (data.moveToNext());
                }
            } else {
                Log.d("calteRel", (String) ctx.getResources().getText(R.string.foreigncity_notfound));
            }
            db.close();
            data.close();
        } catch (SQLException e) {
            sendFeedbackMail(ctx, "getHighwaySegment", e);
            try {
                Toast.makeText(ctx, ctx.getResources().getText(R.string.db_err), Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
        return ret;
    }
    /**
     * Indexed by the type code used throughout: 0 citta, 1 ombrellone, 2 mare, 3 surfer, 4 snow, 5
     * and 6 autostrada, 7 casello, and 8 gives 0, meaning no drawable. A code below 0 or above 8
     * throws ArrayIndexOutOfBoundsException wherever it is used as an index.
     */
    public static int[] symbolType = {R.drawable.citta, R.drawable.ombrellone, R.drawable.mare, R.drawable.surfer, R.drawable.snow, R.drawable.autostrada, R.drawable.autostrada, R.drawable.casello, 0};
}
