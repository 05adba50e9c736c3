package com.calterel.android.calterel.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.calterel.android.calterel.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the subscription for
 * Push Daemon.
 */
public class GcmManager {

    /**
     * Preference key of the GCM registration id.
     */
    private static final String PROPERTY_REG_ID = "gcm_registration_id";
    /**
     * Stored next to the registration id. A mismatch with the current version code makes
     * getRegistrationId report no id.
     */
    private static final String PROPERTY_APP_VERSION = "app_version";

    /**
     * Property that contains the pushD id.
     */
    public static final String PROPERTY_PUSHD_ID = "pushd_registration_id";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String SERVER_URL = "http://push.weather.example";

    private GoogleCloudMessaging gcm;
    private String regid;

    private Activity context;

    public GcmManager(Activity context) {

        this.context = context;
    }

    /**
     * Device registration is disabled; this does nothing.
     */
    public void registerDeviceForGCM() {
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration ID is not available.
     *
     * @return registration ID or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which never equals a real version
        // code, so an id saved without a version counts as absent.
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Gets the pushd ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration ID is not available.
     *
     * @return registration ID or empty string if there is no existing
     * registration ID.
     */
    private String getPushdId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_PUSHD_ID, "");

        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously. This is called only from the background task, so blocking
        // there is acceptable.
        editor.commit();
    }

    /**
     * Stores the PushD ID in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param pushdId registration ID
     */
    private void storePushdId(Context context, String pushdId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_PUSHD_ID, pushdId);
        editor.commit();
    }

    /**
     * Updates the push daemon subscriptions based on the selected preferences.
     */
    private void sendRegistrationIdToBackend(String registrationId) {

        // This is a blocking network call. The method is reached only from the AsyncTask classes
        // below, never from the main thread.
        String pushdId = obtainPushdIdFromServer(context, registrationId);

        // store the pushd id if one was returned
        if (pushdId != null) {
            storePushdId(context, pushdId);
        }

        // A non-null id is saved even when it is the text "null" (a JSON null id), but no topics
        // are subscribed or removed for it.
        if (pushdId == null || pushdId.equals("null")) {
            return;
        }

        // ------------------------------------------------------------
        // Registro le preferenze selezionate
        // ------------------------------------------------------------

        // General
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("generale", "");
            jsonRequestBody.put("generale-android", "");
        } catch (JSONException e) {
            return;
        }

        // Earthquakes
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both switches default to enabled when the user has never changed them.
        boolean isNotificationEnabled = sharedPrefs.getBoolean("notification_enabled", true);
        boolean isEarthquakesNotificationEnabled = sharedPrefs.getBoolean("notification_earthquakes_enabled", true);

        if (isNotificationEnabled) {
            if (isEarthquakesNotificationEnabled == true) {
                try {
                    jsonRequestBody.put("terremoto", "");
                } catch (JSONException e) {
                }
            } else {
                // With earthquakes off, only that topic is deleted; the general topics are still
                // subscribed below.
                unregister(context, pushdId, "terremoto");
            }

            register(context, pushdId, jsonRequestBody);

        } else {
            // With notifications off, each topic is deleted one by one and nothing is posted.
            unregister(context, pushdId, "generale");
            unregister(context, pushdId, "generale-android");
            unregister(context, pushdId, "terremoto");
        }
    }

    /**
     * Notifies the pushD service that a registration to
     * GCM is arrived and that it is available for messaging
     * <p/>
     * return the pushD id or null if the subscription failed.
     */
    private String obtainPushdIdFromServer(Context context, String registrationId) {

        String pushdId = null;

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(SERVER_URL + "/subscribers");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("proto", "gcm"));
            nameValuePairs.add(new BasicNameValuePair("token", registrationId));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);
            InputStream is = response.getEntity().getContent();
            // The body is decoded as ISO-8859-1 and rebuilt with newline endings; 8 is the
            // reader's buffer size.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            is.close();
            String json = sb.toString();
            JSONObject jObj = new JSONObject(json);

            // A JSON null id becomes the string "null", which the caller checks for. A missing id
            // throws, so the method returns null.
            pushdId = jObj.get("id").toString();
        } catch (Exception e) {
            // Any failure (network, body or parse) is logged, and the method then returns null.
            Log.e("WeatherApp", "Error in http connection " + e.toString());
        }

        return pushdId;
    }


    /**
     * Subscribe to the given topics.
     */
    private String register(Context context, String pushdId, JSONObject jsonRequestBody) {

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The response is never read or checked. A failed subscription shows up in the log
            // only if it throws.
            HttpPost httpPost = new HttpPost(SERVER_URL + "/subscriber/" + pushdId + "/subscriptions");

            StringEntity se = new StringEntity(jsonRequestBody.toString());

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            FirebasePerfHttpClient.execute(httpClient, httpPost);

        } catch (Exception e) {
            Log.e("WeatherApp", "Error in http connection " + e.toString());
        }

        // Returns the pushdId it was given, whatever the outcome.
        return pushdId;
    }

    /**
     * Unregister to a given category
     */
    private void unregister(Context context, String pushdId, String category) {
        // Only IOException is caught here; other runtime exceptions reach the caller.
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpDelete httpDelete = new HttpDelete(SERVER_URL + "/subscriber/" + pushdId + "/subscriptions/" + category);

            FirebasePerfHttpClient.execute(httpClient, httpDelete);
        } catch (IOException e) {
            Log.e("WeatherApp", "Error in http connection " + e.getMessage());
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to resolve. A failure is raised as an unchecked
            // exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The file is named after MainActivity's simple name. Renaming that class starts a new,
        // empty store and loses the saved ids.
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Register the application.
     */
    private void registerInBackground() {
        // The three nulls fill the varargs; the task ignores its params.
        new GCMRegistration().execute(null, null, null);
    }

    public class GCMRegistration extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (gcm == null) {
                    // The application context is used so the instance does not hold on to the
                    // activity.
                    gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
                }

                regid = gcm.register(GCM_SENDER_ID);
                Log.d("InfoFragment", "regid: " + regid);

                // If register throws IOException, neither the backend call nor the local save
                // runs, and the error is dropped silently.
                sendRegistrationIdToBackend(regid);
                storeRegistrationId(context.getApplicationContext(), regid);

            } catch (IOException ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * PUSHD registration
     */
    public class PushDRegistration extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the regid set by GCMRegistration on this same instance; before that it is still
            // null.
            sendRegistrationIdToBackend(regid);
            return null;
        }
    }
}
