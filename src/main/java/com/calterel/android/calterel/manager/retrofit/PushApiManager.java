/*
 * Sends device heartbeats and notification events to a push backend through Retrofit. The base
 * URL, the API key and the on/off switch all come from remote config. The singleton builds one
 * Retrofit service in its constructor, so the base URL is fixed when getInstance first runs. Each
 * call checks the switch, builds a request body from device, preference and location data, and
 * enqueues it; CallbackHandler turns the Retrofit result into ApiCallback calls. Every path ends
 * with exactly one onComplete, which follows success or failure except when the service is
 * disabled.
 */
package com.calterel.android.calterel.manager.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.PushTopicManager;
import com.calterel.android.calterel.model.push.AliveData;
import com.calterel.android.calterel.model.push.ApplicationData;
import com.calterel.android.calterel.model.push.NotificationEventData;
import com.calterel.android.calterel.model.push.PushApiBaseResponse;
import com.calterel.android.calterel.utils.TinyLogInterceptor;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushApiManager {
    private static final String DEVICE_SYSTEM_NAME = "Android";

    /**
     * Created once in the constructor and reused for every request.
     */
    private PushApiService pushApi = null;

    private static PushApiManager mInstance = null;

    //region PRIVATE API

    private PushApiManager() {
        pushApi = getRetrofit().create(PushApiService.class);
    }

    /**
     * Fields without their own serialized names become snake_case, so a field named pushToken is
     * sent as push_token; serializeNulls keeps unset fields as explicit JSON nulls, so tags set to
     * null is still sent.
     */
    private Gson getConverter() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .serializeNulls()
                .create();
    }

    private Retrofit getRetrofit() {
        // A read may wait 30 seconds and a connect 10 seconds before the call fails through
        // onFailure.
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS);

        // Activate log of the network traffic cargo
        okHttpClient.addInterceptor(new TinyLogInterceptor());

        OkHttpClient client = okHttpClient.build();

        // Retrofit.Builder.baseUrl throws if this value is null, is not a valid HTTP URL, or has a
        // path that does not end in a slash, and the constructor and getInstance would then throw
        // too.
        String baseURL = FirebaseRemoteConfigManager.getInstance().getPushServiceApiBaseURL();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create(getConverter()))
                .client(client)
                .build();

        return retrofit;
    }

    /**
     * Generates a random UUID on first use and stores it under push_service_uuid, so later calls
     * return the same value; apply writes to disk asynchronously, but the in-memory preferences
     * see the value at once.
     */
    private String pushUUID(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString("push_service_uuid", null);

        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("push_service_uuid", uuid).apply();
        }

        return uuid;
    }

    private void sendNotificationEvent(@NonNull Context context, @NonNull String notificationID, @NonNull String event, @NonNull final ApiCallback<PushApiBaseResponse> callback) {
        // When the service is disabled only onComplete runs, with neither success nor failure.
        if (!FirebaseRemoteConfigManager.getInstance().isPushServiceEnabled()) {
            callback.onComplete();
            return;
        }

        try {
            NotificationEventData data = new NotificationEventData();
            data.setUniqueID(pushUUID(context));
            // A non-numeric ID throws here, and the catch below reports it to the callback.
            data.setNotificationId(Integer.parseInt(notificationID));
            data.setEvent(event);

            ApplicationData applicationData = new ApplicationData();
            // The application name, version and build are fixed strings sent with every request.
            applicationData.setName("Android Light");
            applicationData.setVersion("1.64.0");
            applicationData.setBuild("16402");
            data.setApplication(applicationData);

            String apiKey = FirebaseRemoteConfigManager.getInstance().getPushServiceApiKey();
            Call<PushApiBaseResponse> call = pushApi.sendNotificationEvent(apiKey, data);
            call.enqueue(new CallbackHandler(callback));
        }
        catch (Exception error) {
            // String.valueOf turns a null message into the text "null", so failure never receives
            // a null string.
            callback.failure(String.valueOf(error.getMessage()));
            callback.onComplete();
        }
    }

    //endregion

    //region GETTER & SETTERS

    public static PushApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushApiManager();
        }
        return mInstance;
    }

    //endregion

    //region PUBLIC API
    
    public void sendAlive(@NonNull Context context, @Nullable String pushToken, @NonNull final ApiCallback<PushApiBaseResponse> callback) {
        if (!FirebaseRemoteConfigManager.getInstance().isPushServiceEnabled()) {
            callback.onComplete();
            return;
        }

        try {
            AliveData data = new AliveData();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // user_uuid is sent as null when the preference is missing; because of serializeNulls
            // the key is still present in the JSON.
            data.setUserID(prefs.getString("user_uuid", null));
            data.setUniqueID(pushUUID(context));
            data.setPushToken(pushToken);
            data.setDeviceSystemName(DEVICE_SYSTEM_NAME);
            data.setDeviceSystemVersion(Build.VERSION.RELEASE);
            data.setDeviceModel(Build.MODEL);
            data.setLanguage(Locale.getDefault().toLanguageTag());

            ApplicationData applicationData = new ApplicationData();
            applicationData.setName("Android Light");
            applicationData.setVersion("1.64.0");
            applicationData.setBuild("16402");
            data.setApplication(applicationData);

            LocationManager locationManager = LocationManager.getInstance();
            // Latitude and longitude are set only when a current fix is available; otherwise they
            // keep their defaults.
            if (locationManager != null) {
                Location location = locationManager.getCurrentLocation();
                if (location != null) {
                    data.setLastLatitude(location.getLatitude());
                    data.setLastLongitude(location.getLongitude());
                }
            }

            // A value of -1 means no locality has been visited, so only a stored ID is sent as the
            // last location.
            int lid = context.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE).getInt("lid", -1);
            if (lid != -1) {
                data.setLastLocationId(lid);
            }

            data.setTags(null);
            // Subscriptions are synced first so that the topic list sent reflects the state after
            // syncing.
            PushTopicManager.syncSubscriptions(context);
            data.setTopics(PushTopicManager.currentTopics(context));

            // Opt-out is the inverse of notification_enabled, which defaults to true, so a user
            // who never changed it is sent as not opted out.
            data.setOptout(!prefs.getBoolean("notification_enabled", true));

            String apiKey = FirebaseRemoteConfigManager.getInstance().getPushServiceApiKey();
            Call<PushApiBaseResponse> call = pushApi.sendAlive(apiKey, data);
            call.enqueue(new CallbackHandler(callback));
        }
        catch (Exception error) {
            callback.failure(String.valueOf(error.getMessage()));
            callback.onComplete();
        }
    }

    public void sendNotificationOpened(@NonNull Context context, @NonNull String notificationID, @NonNull final ApiCallback<PushApiBaseResponse> callback) {
        // This is the only event type this class sends.
        sendNotificationEvent(context, notificationID, "opened", callback);
    }

    //endregion

    //region Inner Classes

    private static class CallbackHandler implements Callback {

        /**
         * The listener has a raw type, so the response body reaches it unchecked, and its type
         * parameter must match the call's response type.
         */
        private final ApiCallback listener;

        CallbackHandler(@NonNull ApiCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // The throwable is not passed on, so every transport failure reports the same text.
            listener.failure("Connection error");
            listener.onComplete();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(Call call, Response response) {
            // isSuccessful means an HTTP status from 200 to 299; other statuses report the reason
            // phrase from response.message().
            if (response.isSuccessful()) {
                // body() can be null on a successful response that has an empty body.
                listener.success(response.body());
            } else {
                listener.failure(response.message());
            }

            listener.onComplete();
        }
    }

    //endregion


}
