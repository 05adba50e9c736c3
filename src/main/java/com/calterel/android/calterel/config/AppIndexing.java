/*
 * Wraps the Play services App Indexing API: a lazily created singleton holds one GoogleApiClient,
 * and the nested Builder composes a screen's deep link and web URL. Callers build both URLs with
 * Builder, then pass them to startAppView when a screen is shown and to stopAppView when it
 * leaves. startAppView connects the client first. On devices matched by isInstalledOnAmazonDevice
 * no client is built and both view calls return early.
 */
package com.calterel.android.calterel.config;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppIndexing {

    /**
     * Created on the first getInstance call; later calls return it and ignore their ctx.
     */
    private static AppIndexing mInstance = null;

    private static final String WEB_BASE_URL =  "https://mobile.weatherapp.example/";
    public static final String HOME             =  "home";
    public static final String HOME_LOCATION    =  "city/";
    public static final String HOME_LOCATION_ESTERO    =  "city_abroad/";

    private GoogleApiClient mClient;

    private AppIndexing(Context ctx) {
        if (AppConfiguration.isInstalledOnAmazonDevice()) {
            return;
        }

        // The client is only built here; startAppIndexService connects it. On a matching device
        // mClient stays null.
        mClient = new GoogleApiClient.Builder(ctx).addApi(AppIndex.APP_INDEX_API).build();
    }

    public static AppIndexing getInstance(Context ctx)
    {
        if (mInstance == null) {
            mInstance = new AppIndexing(ctx);
        }
        return mInstance;
    }

    public static class Builder {

        private String finalUrl;
        private String finalWebUrl;
        private String screenView;

        public Builder(String screenView) {
            this.screenView = screenView;
            // The deep link starts as the app scheme plus the screen name; addParam appends path
            // segments to it.
            finalUrl = "android-app://com.calterel.android.calterel2013/weather/" + screenView;

            // For any other view finalWebUrl stays null.
            if (screenView.equalsIgnoreCase(HOME)) {
                finalWebUrl = WEB_BASE_URL;
            }
            else if (screenView.equalsIgnoreCase(HOME_LOCATION)) {
                finalWebUrl = WEB_BASE_URL + "meteo_italia_localita_valori.php?";
            }
            else if (screenView.equalsIgnoreCase(HOME_LOCATION_ESTERO)) {
                finalWebUrl = WEB_BASE_URL + "meteo_estero_localita_valori.php?";
            }
        }

        /**
         * Only the two location screens take params. Example: new Builder("city/").addParam("lid",
         * "123") gives a deep URL ending weather/city/123/ and a web URL ending
         * meteo_italia_localita_valori.php?lid=123. Other keys extend only the deep URL.
         */
        public Builder addParam(String key, String value) {
            try {
                String encoded = URLEncoder.encode(value, "UTF-8");
                if (screenView.equalsIgnoreCase(HOME_LOCATION)) {
                    finalUrl += encoded + "/";
                    if (key.equalsIgnoreCase("lid")) {
                        finalWebUrl += "lid=" + encoded;
                    }
                }
                else if (screenView.equalsIgnoreCase(HOME_LOCATION_ESTERO)) {
                    finalUrl += encoded + "/";
                    if (key.equalsIgnoreCase("lid")) {
                        finalWebUrl += "lid=" + encoded;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // ignore
            }

            return this;
        }

        public String buildDeepUrl() {
            return finalUrl;
        }

        public String buildWebUrl() {
            return finalWebUrl;
        }

    }

    public void startAppIndexService() {
        // connect is skipped while already connected; GoogleApiClient connects asynchronously.
        if (mClient != null && !mClient.isConnected()) {
            mClient.connect();
        }
    }

    public void startAppView(Activity act, String title, String deep_url, String web_url) {
        // Nothing is recorded without a deep URL or on a matching device; otherwise the client is
        // connected first and the view starts under the given title.
        if (deep_url != null && !AppConfiguration.isInstalledOnAmazonDevice()) {
            startAppIndexService();
            Uri deepUrl = Uri.parse(deep_url);
            Uri webUrl = Uri.parse(web_url);
            AppIndex.AppIndexApi.view(mClient, act, deepUrl, title, webUrl, null);
        }
    }

    public void stopAppIndexService() {
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    public void stopAppView(Activity act, String deep_url) {
        // Same guards as startAppView; this does not disconnect, stopAppIndexService does that.
        if (deep_url != null && !AppConfiguration.isInstalledOnAmazonDevice()) {
            Uri mAppUri = Uri.parse(deep_url);
            AppIndex.AppIndexApi.viewEnd(mClient, act, mAppUri);
        }
    }

}
