/*
 * Wraps one statically held Nielsen AppSdk behind a lazily created singleton. initAppSDK must run
 * first, because every other SDK call throws IllegalArgumentException while the SDK is missing.
 * The play, metadata and end calls clear a flag so that stop reaches the SDK only once between
 * them.
 */
package com.calterel.android.calterel.manager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calterel.android.calterel.utils.VariantUtils;
import com.nielsen.app.sdk.AppSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSDKNielsenManager {

    private static final String TAG = "AppSDKNielsenManager";
    private static AppSDKNielsenManager INSTANCE;
    /**
     * Static and set only by initAppSDK, so it is shared across the app and is never replaced once
     * built.
     */
    private static AppSdk sAppSdk;
    /**
     * When true, stop skips the SDK call. The flag is cleared by play, end, the metadata calls and
     * resetStopIsAlready.
     */
    private boolean isStoppedAlready = false;

    private AppSDKNielsenManager() {
    }

    public static AppSDKNielsenManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppSDKNielsenManager();
        }
        return INSTANCE;
    }

    /**
     * Clears the flag before ending, so the next stop call reaches the SDK again.
     */
    public void end() {
        if (sAppSdk == null) {
            throw new IllegalArgumentException("L'appSdk non è inizializzato");
        }
        isStoppedAlready = false;
        sAppSdk.end();
    }

    public String getOptOutURL() {
        if (sAppSdk == null) {
            throw new IllegalArgumentException("L'appSdk non è inizializzato");
        }
        return sAppSdk.userOptOutURLString();
    }

    public void initAppSDK(Context context) {
        // If building the JSON fails, sAppSdk stays null, and every later call except
        // resetStopIsAlready throws.
        if (sAppSdk == null) { // Set only once
            try {
                JSONObject nielsenAppApi = new JSONObject()
                        .put("appid", "YOUR_NIELSEN_APP_ID")
                        .put("appversion", "1.64.0")
                        .put("appname", "calterel.it")
                        .put("sfcode", "it");

                sAppSdk = new AppSdk(context, nielsenAppApi, null);
            } catch (JSONException e) {
                Log.e(TAG, "Couldn't prepare JSONObject for appSdkConfig", e);
            }
        }
    }

    public void play(String channelName) {
        if (sAppSdk == null) {
            throw new IllegalArgumentException("L'appSdk non è inizializzato");
        }
        try {
            JSONObject playObj = new JSONObject()
                    .put("channelName", channelName);
            sAppSdk.play(playObj);
            // Cleared only after play returns. A JSONException skips both lines and is only
            // printed.
            isStoppedAlready = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void playHeadPosition(long millSecond) {
        if (sAppSdk == null) {
            throw new IllegalArgumentException("L'appSdk non è inizializzato");
        }
        sAppSdk.setPlayheadPosition(millSecond);
    }

    public void resetStopIsAlready() {
        isStoppedAlready = false;
    }

    /**
     * Sends content metadata. Type, full-episode flag, ad load type and program are fixed, and the
     * other four values come from the caller.
     */
    public void sendContentType(String assetId, String title, String length, String airDate) {
        if (sAppSdk == null) {
            throw new IllegalArgumentException("L'appSdk non è inizializzato");
        }

        try {
            // Cleared before the JSON is built, so the flag is reset even if building fails.
            isStoppedAlready = false;

            JSONObject player1ContentMetaData = new JSONObject()
                    .put("type", "content")
                    .put("assetid", assetId)
                    .put("title", title)
                    .put("isfullepisode", "y")
                    .put("adloadtype", "2")
                    .put("program", "Previsioni del tempo")
                    .put("length", length)
                    .put("airdate", airDate);

            sAppSdk.loadMetadata(player1ContentMetaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendStaticType(@NonNull String lid) {
        if (sAppSdk == null) {
            throw new IllegalArgumentException("L'appSdk non è inizializzato");
        }

        try {
            isStoppedAlready = false;
            JSONObject staticMetaData = new JSONObject()
                    .put("type", "static");
            // The section name depends on whether the build is the light variant.
            if (VariantUtils.isLightVersion()) {
                staticMetaData.put("section", "home_ilmeteolight_android");
            } else {
                staticMetaData.put("section", "home");
            }
            // The location id gets a prefix, so lid "123" becomes assetid "lid-123".
            staticMetaData.put("assetid", "lid-" + lid);
            sAppSdk.loadMetadata(staticMetaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeated stop calls with no play, metadata, end or reset in between reach the SDK only the
     * first time.
     */
    public void stop() {
        if (sAppSdk == null) {
            throw new IllegalArgumentException("L'appSdk non è inizializzato");
        }
        if (!isStoppedAlready) { // stop the SDK only once until it is played again
            isStoppedAlready = true;
            sAppSdk.stop();
        }
    }
}
