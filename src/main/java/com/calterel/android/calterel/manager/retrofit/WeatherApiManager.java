/*
 * Wraps the weather REST service behind a lazily created singleton. The private constructor builds
 * one Retrofit proxy from a remotely configured base URL and a customised Gson converter. Each
 * public method turns app arguments (a local id, dates, flags) into the path and query values
 * WeatherApiService expects, adds a bearer token, and enqueues the call asynchronously.
 * CallbackHandler then maps every outcome onto an ApiCallback as either success with the parsed
 * body or failure with a fixed message, always followed by onComplete. Climatic averages alone use
 * a separate one-off Retrofit instance with its own base URL and Gson's default mapping.
 */
package com.calterel.android.calterel.manager.retrofit;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.weather.Centralina;
import com.calterel.android.calterel.model.weather.Forecast;
import com.calterel.android.calterel.model.weather.WeatherAlert;
import com.calterel.android.calterel.utils.TinyLogInterceptor;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WeatherApiManager {

    /**
     * Created on the first getInstance call and then reused by every later caller.
     */
    private static WeatherApiManager mInstance;

    /**
     * Built once in the constructor, so the base URL is read from remote config only at that
     * moment; later config changes do not reach this proxy.
     */
    private WeatherApiService weatherApi = null;

    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.d("Retrofit", message))
            .setLevel(HttpLoggingInterceptor.Level.BODY);

    //***********************************************************************************************
    //region INITIALIZATION & CONFIGURATION
    //***********************************************************************************************

    private WeatherApiManager() {
        weatherApi = getRetrofit().create(WeatherApiService.class);
    }

    /**
     * Builds the relative file name resolved against the climatic averages base URL, e.g. base
     * "abc" and lid 42 give "abc___42_stats.json".
     */
    private String formatClimaticAveragesFileName(String baseFileName, int lid) {
        return baseFileName + "___" + lid + "_stats.json";
    }

    /**
     * Produces the Authorization header value, e.g. token "xyz" becomes "Bearer xyz".
     */
    private String getAuthorizationValue(String token) {
        return "Bearer "+token;
    }

    /**
     * Adapters are keyed by exact generic type, so only List<Forecast> and List<WeatherAlert>
     * responses go through DataDeserializer; Centralina lists and EphemerideLocation use Gson's
     * default mapping. IDENTITY requires JSON keys to match Java field names exactly.
     */
    private Gson getConverter() {
        return new GsonBuilder()
                .registerTypeAdapter(new TypeToken<List<Forecast>>(){}.getType(), new DataDeserializer<List<Forecast>>("forecasts"))
                .registerTypeAdapter(new TypeToken<List<WeatherAlert>>(){}.getType(), new DataDeserializer<List<WeatherAlert>>("contents"))
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Get the unique instance
     *
     * @return the instance
     */
    public static WeatherApiManager getInstance() {
        // The first call builds the Retrofit client, so remote config must already hold the
        // weather URL by then.
        if (mInstance == null) {
            mInstance = new WeatherApiManager();
        }
        return mInstance;
    }

    /**
     * Get the Retrofit object to use for querying APIs
     *
     * @return A configured Retrofit object
     */
    private Retrofit getRetrofit() {
        // Connect timeout is 10 s and read timeout 30 s; a call exceeding either ends in
        // CallbackHandler.onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new TinyLogInterceptor())
                .build();

        // Retrofit rejects a base URL whose path does not end in "/", so the remotely configured
        // value must keep that form.
        return new Retrofit.Builder()
                .baseUrl(FirebaseRemoteConfigManager.getInstance().getWeatherApiURL())
                .addConverterFactory(GsonConverterFactory.create(getConverter()))
                .client(client)
                .build();
    }

    //endregion

    //***********************************************************************************************
    //region GSON parsing
    //***********************************************************************************************

    /**
     * Deserializer class to parse JSON response in custom (not Retrofit default) way
     */
    private static class DataDeserializer<T> implements JsonDeserializer<T> {
        /**
         * dataField names the member read from the first array element; innerDataField is an
         * optional second level, and null stops at the first.
         */
        private final String dataField;
        private final String innerDataField;

        DataDeserializer(String dataField) {
            this(dataField, null);
        }

        DataDeserializer(String dataField, String innerDataField) {
            this.dataField = dataField;
            this.innerDataField = innerDataField;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // For a body like [{"forecasts":[...]}, ...] this returns the "forecasts" array of
            // element 0 and ignores later elements; a non-array or empty body throws, and Retrofit
            // reports that through onFailure.
            JsonElement dataElement = json.getAsJsonArray().get(0).getAsJsonObject().get(this.dataField);
            if (innerDataField != null) {
                dataElement = dataElement.getAsJsonObject().get(this.innerDataField);
            }
            // A fresh Gson without the registered adapters is used so that parsing the extracted
            // list does not re-enter this same deserializer for the same List type.
            return new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                    .create().fromJson(dataElement, typeOfT);
        }
    }

    //endregion

    //***********************************************************************************************
    //region API calls
    //***********************************************************************************************

    private static class CallbackHandler implements Callback {
        private final ApiCallback listener;

        CallbackHandler(ApiCallback callback) {
            this.listener = callback;
        }

        /**
         * Receives both transport errors and exceptions thrown while converting the body, so parse
         * exceptions also surface as "Connection error".
         */
        @Override
        public void onFailure(Call call, Throwable t) {
            listener.failure("Connection error");
            listener.onComplete();
        }

        @Override
        public void onResponse(Call call, Response response) {
            // isSuccessful covers only HTTP 2xx; any other status is reported with the fixed "Data
            // parsing error" message and no body.
            if (response.isSuccessful()) {
                listener.success(response.body());
            } else {
                listener.failure("Data parsing error");
            }
            // onComplete runs after success or failure, so listeners can treat it as the single
            // end-of-request signal.
            listener.onComplete();
        }
    }

    public void getCentraline(ApiCallback<List<Centralina>> callback) {
        weatherApi.getCentraline(getAuthorizationValue(FirebaseRemoteConfigManager.getInstance().getWeatherApiToken())).enqueue(new CallbackHandler(callback));
    }

    /**
     * If context is null, no file name is found, or the lid resolves to -1, the method returns
     * without invoking any callback method, including onComplete.
     */
    public void getClimaticAverages(Context context, int lid, ApiCallback<ClimaticAverages> callback) {
        if (context != null) {
            int realLid = DBUtils.getRealLidByLID(lid, context, false);
            String baseFileName = DBUtils.getNomeFileByLid(realLid, context);

            if (baseFileName != null && realLid != -1) {

                final String fileName = formatClimaticAveragesFileName(baseFileName, realLid);

                // This client has no TinyLogInterceptor and the converter has no custom adapters,
                // so the JSON file maps straight onto ClimaticAverages.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .build();


                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(FirebaseRemoteConfigManager.getInstance().getClimaticAveragesBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();

                retrofit.create(WeatherApiService.class).getClimaticAverages(fileName)
                        .enqueue(new CallbackHandler(callback));
            }
        }
    }

    public void getEphemerides(Context context, int lid, Date startDate, int days, ApiCallback<EphemerideLocation> callback) {

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Without a context the caller's lid is sent unchanged instead of being resolved through
        // DBUtils.
        int realLid = (context != null) ? DBUtils.getRealLidByLID(lid, context, true) : lid;

        final String fromDate = sdfDate.format(startDate);

        weatherApi.getEphemerides(getAuthorizationValue(FirebaseRemoteConfigManager.getInstance().getWeatherApiToken()), realLid, days, fromDate).enqueue(new CallbackHandler(callback));
    }

    public void getForecasts(Context context, Date startDate, Date endDate, boolean trihoursForecast, String model, int lid, String nowcasting, ApiCallback<List<Forecast>> Callback) {
        int realLid = (context != null) ? DBUtils.getRealLidByLID(lid, context, true) : lid;
        // Minutes and seconds are literal zeros, truncating to the hour in the default time zone:
        // a time of 14:37 is sent as "T14:00:00".
        DateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00");

        String strStartDate = sdfDateTime.format(startDate);
        String strEndDate = sdfDateTime.format(endDate);

        // The flag selects the hourFilter path segment: true sends "trihoral", false sends
        // "hourly".
        weatherApi.getForecasts(getAuthorizationValue(FirebaseRemoteConfigManager.getInstance().getWeatherApiToken()), strStartDate, strEndDate, trihoursForecast ? "trihoral" : "hourly", model, realLid, nowcasting).enqueue(new CallbackHandler(Callback));
    }

    public void getWeatherAlerts(Context context, int lid, ApiCallback<List<WeatherAlert>> Callback) {
        int realLid = (context != null) ? DBUtils.getRealLidByLID(lid, context, true) : lid;

        DateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00");
        // Requests alerts from the start of the current hour onward, with a fixed window of 8
        // hours.
        weatherApi.getWeatherAlerts(getAuthorizationValue(FirebaseRemoteConfigManager.getInstance().getWeatherApiToken()), realLid, sdfDateTime.format(new Date()), 8).enqueue(new CallbackHandler(Callback));
    }

    //endregion

}
