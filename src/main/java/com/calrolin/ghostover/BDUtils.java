package com.calrolin.ghostover;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utils class
 *
 */
class BDUtils {
    /**
     * Convert dp to pixel for irregular resolutions
     * @param dp Resolution in dp
     * @param context Context variable
     * @return The convert value in proper resolution
     */
    static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density. For example, 10dp at 480 dpi gives 10 * 3 = 30px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Get the Package name
     * @param context Context variable
     * @return The package name
     */
    static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Get device display height
     * @param context Context variable
     * @return The device height (in pixel)
     */
    static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Get device display width
     * @param context Context variable
     * @return The device width (in pixel)
     */
    static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * MD5 hash the given string
     * @param s The input string
     * @return The MD5 of the given string
     */
    static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes per that
            // charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Each byte is masked to 0..255 and left-padded to two hex digits, so the result
                // is always 32 characters long. For example, 0x0A becomes "0a".
                while (h.length()<2)
                    h="0"+h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // An empty string signals failure, so callers cannot tell it apart from a valid hash by
        // type alone.
        return "";
    }

    /**
     * Calculate the MD5 hash of the file
     * @param path The path to the file
     * @return The MD5 hash of the file
     */
    static String md5FromFile(String path) {
        MessageDigest md5Digest;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            int count;
            // Give 1KB buffer
            byte[] buffer = new byte[1024];
            // Read and calculate MD5 until no data left
            InputStream inputStream = new FileInputStream(path);
            // Reading continues until read returns -1; a zero-byte read is skipped rather than
            // ending the loop.
            do {
                count = inputStream.read(buffer);
                if (count > 0)
                    md5Digest.update(buffer, 0, count);
            } while (count != -1);
            inputStream.close();

            byte btmp[] = md5Digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<btmp.length; i++) {
                String h = Integer.toHexString(0xFF & btmp[i]);
                while (h.length()<2)
                    h="0"+h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any read or lookup failure returns "". The stream is not closed when an IOException
        // occurs mid-read.
        return "";
    }

    /**
     * Method to replace the given URL with it's proper macro replaced URL (for supported macros)
     * @param context Context variable
     * @param URL The original URL
     * @param adID The advertising ID
     * @return The macro replaced URL
     */
    static String replaceMacroInUrl(Context context, String URL, String adID) {
        // Build the bundle identifier
        String bundleID = getAppPackageName(context);
        // Build the timestamp
        String timeStamp = System.currentTimeMillis() + "";

        // Replace %%BDGORANDOM%% with random number
        final String BDGORANDOM = "%%BDGORANDOM%%";
        // One timestamp, in milliseconds, fills all four random and cache-buster macros, so within
        // one URL they share the same value.
        URL = URL.replace(BDGORANDOM, timeStamp);

        // Replace cache buster
        final String CACHEBUSTER = "%%CACHEBUSTER%%";
        URL = URL.replace(CACHEBUSTER, timeStamp);

        // Replace [timestamp]
        final String RTBTIMESTAMP = "[timestamp]";
        URL = URL.replace(RTBTIMESTAMP, timeStamp);

        // Replace [random]
        final String RTBCACHE = "[random]";
        URL = URL.replace(RTBCACHE, timeStamp);

        // Replace %%BDGOAPPID%% with bundle identifier
        final String BDGOAPPID = "%%BDGOAPPID%%";
        URL = URL.replace(BDGOAPPID, bundleID);

        // Replace %%BDGOPLSERV%%
        // 1 if Google Play Service is available and 0 otherwise
        final String BDGOPLSERV = "%%BDGOPLSERV%%";
        URL = URL.replace(BDGOPLSERV, BDUniqueIdentifierUtils.getInstance().isPlayServicesAvailable() ? "1" : "0");

        // Replace %%BDGOISLAT%%
        // Always 0
        final String BDGOISLAT = "%%BDGOISLAT%%";
        URL = URL.replace(BDGOISLAT, "0");

        // Replace %%BDGOADVID%% with advertising identifier
        final String BDGOADVID = "%%BDGOADVID%%";
        // A null ad ID, such as when tracking is limited or lookup failed, removes the macro and
        // leaves an empty value.
        URL = adID != null ? URL.replace(BDGOADVID, adID) :  URL.replace(BDGOADVID, "");

        // Replace %%BDGODEVSYSNAME%% with system name
        final String BDGODEVSYSNAME = "%%BDGODEVSYSNAME%%";
        URL = URL.replace(BDGODEVSYSNAME, "Android");

        // Replace %%BDGODEVSYSVER%%, %%BDGODEVMOD%%, %%BDGODEVMAN%%
        // These values are URL encoded and may throw exception
        try {
            final String BDGODEVSYSVER = "%%BDGODEVSYSVER%%";
            // Device strings are URL-encoded because they may hold spaces or symbols. If encoding
            // fails, the remaining macros in this block stay unreplaced.
            URL = URL.replace(BDGODEVSYSVER, URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            final String BDGODEVMOD = "%%BDGODEVMOD%%";
            URL = URL.replace(BDGODEVMOD, URLEncoder.encode(Build.MODEL, "UTF-8"));
            final String BDGODEVMAN = "%%BDGODEVMAN%%";
            URL = URL.replace(BDGODEVMAN, URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
        } catch (UnsupportedEncodingException e) {}

        // Replace %%BDGOSDKVER%% with SDK version
        final String BDGOSDKVER = "%%BDGOSDKVER%%";
        URL = URL.replace(BDGOSDKVER, BDGhostover.getSdkVersion());

        // Replace %%BDGOGDPR%%
        // Check for getting GDPR applies from IABTCF standards
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These keys are the IAB TCF values a consent platform stores in default
        // SharedPreferences. When they are absent, gdpr becomes 0 and the consent strings are
        // empty.
        int gdpr = mPrefs.getInt("IABTCF_gdprApplies", 0);
        final String BDGOGDPR = "%%BDGOGDPR%%";
        URL = URL.replace(BDGOGDPR, gdpr + "");

        // Replace %%BDGOGDPRCONSENT%%
        String consent = mPrefs.getString("IABTCF_TCString", "");
        final String BDGOGDPRCONSENT = "%%BDGOGDPRCONSENT%%";
        URL = URL.replace(BDGOGDPRCONSENT, consent);

        // Replace %%BDGOADDTLCONSENT%%
        consent = mPrefs.getString("IABTCF_AddtlConsent", "");
        final String BDGOADDTLCONSENT = "%%BDGOADDTLCONSENT%%";
        URL = URL.replace(BDGOADDTLCONSENT, consent);

        return URL;
    }
}
