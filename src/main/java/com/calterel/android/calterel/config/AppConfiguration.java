/*
 * Holds app-wide settings as static members and helpers: file paths derived from the app's data
 * directory, the saved default location and a permission-dialog flag in the private "meteo_pref"
 * store, the web-service base URL and version, and the side-menu item lists. The path fields are
 * null until setDataPath runs. Dev mode is a boolean in the default shared preferences. When it is
 * on, the web-service URL switches to the dev constant and a stored version can replace the
 * built-in one. Menu contents depend on the light-version flag, remote-config flags, billing
 * state, the language resource and the device manufacturer.
 */
package com.calterel.android.calterel.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.android.calterel.utils.VariantUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppConfiguration {

    /**
     * Built-in web-service version that getWsVersion returns when dev mode is off, and in dev mode
     * when no override is stored.
     */
    private static final String WS_VERSION = "5.3";

    public static String CACHED_QUERIES_FILE_NAME = "cached_queries.txt";

    public static final String METEO_PREFERENCES = "meteo_pref";

    /**
     * All three end with a separator and stay null until setDataPath has run, so any path built
     * from them needs that call first.
     */
    public static String DATA_PATH;
    public static String DATABASE_PATH;
    public static String VIDEO_BG_PATH;

    public static String DATABASE_NAME = "calterel.db";
    /**
     * Fallback location id used when none is saved; getDefaultLocation returns it as the string
     * "5913".
     */
    public static int DEFAULT_LOCATION_ID = 5913;

    public static final String WS_X_KEY = "-mobileApp-";
    public static final String WS_PLATFORM = "android";



    public static void setDataPath(Context ctx) {
        // Takes the parent of the files directory; e.g. files at /data/data/pkg/files give
        // DATA_PATH /data/data/pkg/ and DATABASE_PATH /data/data/pkg/databases/.
        DATA_PATH = ctx.getFilesDir().getParent() + File.separator;
        DATABASE_PATH = DATA_PATH + "databases/";
        VIDEO_BG_PATH = DATA_PATH + "video_bg/";
    }

    /**
     * Returns a map with keys "id" and "type", both strings, read from the meteo_pref keys that
     * setDefaultLocation writes; with nothing saved it gives id "5913" and type "0".
     */
    public static Map<String, String> getDefaultLocation(Context ctx) {
        SharedPreferences preferences =
                ctx.getSharedPreferences(
                        AppConfiguration.METEO_PREFERENCES, Context.MODE_PRIVATE );
        Map<String, String> ret = new HashMap<>();
        ret.put("id", preferences.getString("location_id", ""+DEFAULT_LOCATION_ID));
        ret.put("type", preferences.getString("location_type", "0"));
        return ret;
    }

    public static void setDefaultLocation(Context ctx, String id, String type) {
        SharedPreferences preferences =
                ctx.getSharedPreferences(
                        AppConfiguration.METEO_PREFERENCES, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("location_id", id);
        editor.putString("location_type", type);
        editor.commit();
    }

    public static boolean isInstalledFromAmazon(Context caller) {
        try {
            // Get the installer package name
            final String installer = caller.getPackageManager().getInstallerPackageName(caller.getPackageName());
            // A null installer name, as when no installing store is recorded, gives false, as does
            // any other installer.
            if (installer != null && installer.equals("com.amazon.venezia")) {
                // The APK was installed from Amazon
                return true;
            }
            else {
                return false;
            }
        } catch(Exception ignore) {
            // The installer package name could not be determined
            return false;
        }
    }

    public static boolean isInstalledOnAmazonDevice() {
        return Build.MANUFACTURER.equals("Amazon");
    }

    public static boolean permissionGeoDialogShown(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(AppConfiguration.METEO_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean("permission_geodialog_shown", false);
    }

    public static void setPermissionGeoDialogShown(Context ctx, boolean shown) {
        SharedPreferences prefs = ctx.getSharedPreferences(AppConfiguration.METEO_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("permission_geodialog_shown", shown);
        editor.commit();
    }

    /**
     * Builds the short menu in a fixed order; ids 1, 2, 3 and 6006 are always present. Example:
     * light version on a device matched by isInstalledOnAmazonDevice gives 1, 2, 3, 6006. Full
     * version with the remote Italy flag on, on any other device, gives 1, 6009, 2, 3, 4, 6006.
     */
    public static ArrayList<MenuItem> getHighlightedMenuItems(Context ctx) {
        ArrayList<MenuItem> list = new ArrayList<>();

        list.add(new MenuItem(1, R.drawable.menu_home, ctx.getString(R.string.menu_home)));


        if (!VariantUtils.isLightVersion() && FirebaseRemoteConfigManager.getInstance().isWeatherItalyEnabled()) {
            list.add(new MenuItem(6009, R.drawable.menu_italy_forecast, ctx.getString(R.string.menu_italy_forecast)));
        }

        list.add(new MenuItem(2, R.drawable.menu_favourite_new, ctx.getString(R.string.menu_favourite)));
        list.add(new MenuItem(3, R.drawable.menu_search, ctx.getString(R.string.menu_search)));

        if (!AppConfiguration.isInstalledOnAmazonDevice()) {
            list.add(new MenuItem(4, R.drawable.menu_position, ctx.getString(R.string.menu_position)));
        }

        list.add(new MenuItem(6006, R.drawable.menu_webcam, ctx.getString(R.string.menu_webcam)));

        return list;
    }

    /**
     * Builds the full menu in a fixed order. Example: full version in a non-Italian language gives
     * ids 22, 11, 9, 12, 7, 8, 18, 15; light version in Italian gives 22, 11, 12, 8, 16, 17, 15.
     */
    public static ArrayList<MenuItem> getMenuItems(Context ctx) {
        // The language comes from the languageid string resource, so it follows the resource set
        // the system picked, compared case-insensitively with "ita".
        boolean isItaLanguage = ctx.getString(R.string.languageid).equalsIgnoreCase("ita");
        
        ArrayList<MenuItem> list = new ArrayList<>();

        {
            String menu = ctx.getString(R.string.menu_extra);

            // if is paid user
            if (BillingManager.getInstance(ctx).isExtraActive()) {
                // Paid users see the fixed label "Plus" instead of the localized one; the id stays
                // 22.
                menu = "Plus";
            }

            list.add(new MenuItem(22, R.drawable.menu_extra, menu));
        }


        {
            String menu = ctx.getString(R.string.menu_radar);

            // if is not light version and enabled in firebase
            if (!VariantUtils.isLightVersion() && FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarMap()) {
                menu = ctx.getString(R.string.menu_interactive_radar_new);
            }

            list.add(new MenuItem(11, R.drawable.menu_radar, menu));
        }

        if (!VariantUtils.isLightVersion()) {
            list.add(new MenuItem(9, R.drawable.menu_reports_snow, ctx.getResources().getString(R.string.menu_snow)));
        }


        list.add(new MenuItem(12, R.drawable.menu_satellite, ctx.getString(R.string.menu_satellite)));

        if (!VariantUtils.isLightVersion()) {
            list.add(new MenuItem(7, R.drawable.menu_news, ctx.getResources().getString(R.string.menu_news)));
        }

        list.add(new MenuItem(8, R.drawable.menu_earthquakes, ctx.getResources().getString(R.string.menu_earthquake)));

        if (isItaLanguage) {
            // Item 16 needs both the light version and Italian; item 17 needs only Italian.
            if (VariantUtils.isLightVersion()) {
                list.add(new MenuItem(16, R.drawable.menu_pollini, ctx.getString(R.string.menu_pollini)));
            }

            list.add(new MenuItem(17, R.drawable.menu_traffico, ctx.getString(R.string.menu_traffico)));
        }

        if (!VariantUtils.isLightVersion()) {
            list.add(new MenuItem(18, R.drawable.menu_legend, ctx.getString(R.string.menu_legend)));
        }

        list.add(new MenuItem(15, R.drawable.menu_info, ctx.getString(R.string.menu_info)));

        return list;
    }


    /**
     * Return WS base url
     */
    public static String getWsBaseUrl(Context ctx) {
        String wsBaseUrl;
        // Dev mode uses the fixed dev URL, otherwise the remote-config value; either way a
        // trailing "?" is appended so the result is ready for a query string.
        if (isDevMode(ctx)) {
            wsBaseUrl = DevConstants.WS_BASE_URL + "?";
        }
        else {
            wsBaseUrl = FirebaseRemoteConfigManager.getInstance().getWSBaseUrl() + "?";
        }
        return wsBaseUrl;
    }

    public static String getWsVersion(Context ctx) {
        if (!isDevMode(ctx)) {
            return WS_VERSION;
        }
        else {
            // The override is read from the default shared preferences, not meteo_pref; null or
            // empty falls back to WS_VERSION.
            String wsVersion = PreferenceManager.getDefaultSharedPreferences(ctx).getString(DevConstants.PREF_DEV_WS_VERSION, null);
            if (wsVersion == null || wsVersion.isEmpty()) {
                return WS_VERSION;
            }
            return wsVersion;
        }
    }

    /**
     * Dev mode is off unless the dev-mode boolean has been set true in the default shared
     * preferences.
     */
    public static boolean isDevMode(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(DevConstants.PREF_DEV_MODE, false);
    }

}
