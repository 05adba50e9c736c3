/*
 * Wraps the webcam REST service behind a lazily created singleton, built like the weather manager
 * but with the API token sent as a query parameter rather than a header. Responses are JSON
 * objects carrying a "statusCode" member. DataDeserializer rejects any value other than 200 and
 * then extracts the payload by one or two field names before Gson maps it. Public methods fix the
 * service's filter flags, enqueue the call, and report every outcome through CallbackHandler onto
 * an ApiCallback. sendReport builds a JSON body from the non-null report fields.
 */
package com.calterel.android.calterel.manager.retrofit;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.model.webcam.HighlightedWebcams;
import com.calterel.android.calterel.model.webcam.LocalitiesList;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.webcam.Webcam;
import com.calterel.android.calterel.utils.TinyLogInterceptor;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebcamApiManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WebcamApiManager mInstance;

    /**
     * Built once in the constructor from the webcam base URL in remote config at that moment.
     */
    private WebcamApiService webcamApi = null;

    //***********************************************************************************************
    //region INITIALIZATION & CONFIGURATION
    //***********************************************************************************************

    private WebcamApiManager() {
        webcamApi = getRetrofit().create(WebcamApiService.class);
    }

    /**
     * Four response types are unwrapped: webcam lists from "webcams", locality lists from "result"
     * then "data", highlighted webcams from "highlighted", and province localities from
     * "localities". The Void response of sendReport uses Retrofit's built-in handling and bypasses
     * these adapters.
     */
    private Gson getConverter() {
        return new GsonBuilder()
                .registerTypeAdapter(new TypeToken<List<Webcam>>(){}.getType(), new DataDeserializer<List<Webcam>>("webcams"))
                .registerTypeAdapter(new TypeToken<List<Locality>>(){}.getType(), new DataDeserializer<List<Locality>>("result", "data"))
                .registerTypeAdapter(HighlightedWebcams.class, new DataDeserializer<HighlightedWebcams>("highlighted"))
                .registerTypeAdapter(LocalitiesList.class, new DataDeserializer<LocalitiesList>("localities"))
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Get the unique instance
     *
     * @return the instance
     */
    public static WebcamApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new WebcamApiManager();
        }
        return mInstance;
    }

    /**
     * Get the Retrofit object to use for querying APIs
     *
     * @return A configured Retrofit object
     */
    private Retrofit getRetrofit() {

        // Same timeouts as the weather client: 10 s to connect and 30 s to read.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new TinyLogInterceptor())
                .build();

        return new Retrofit.Builder()
                .baseUrl(FirebaseRemoteConfigManager.getInstance().getWebcamApiURL())
                .addConverterFactory(GsonConverterFactory.create(getConverter()))
                .client(client)
                .build();
    }

    /**
     * Deserializer class to parse JSON response in custom (not Retrofit default) way
     */
    private static class DataDeserializer<T> implements JsonDeserializer<T> {
        /**
         * dataField is the top-level member holding the payload; innerDataField, when not null, is
         * read inside it.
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
            // Assumes the body is a JSON object with an integer "statusCode"; a different shape
            // throws, and the request then ends in onFailure.
            int statusCode = json.getAsJsonObject().get("statusCode").getAsInt();
            if (statusCode != 200) {
                // A non-200 status in the body is reported through onFailure even though the HTTP
                // response was successful.
                throw new JsonParseException("Unexpected status code " + statusCode);
            }
            // Example: {"statusCode":200,"result":{"data":[...]}} with fields "result" and "data"
            // yields the inner array.
            JsonElement dataElement = json.getAsJsonObject().get(this.dataField);
            if (innerDataField != null) {
                dataElement = dataElement.getAsJsonObject().get(this.innerDataField);
            }
            // A plain Gson is used so the extracted element is not routed back into this
            // deserializer for the same registered type.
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
         * Transport errors and the status-code exception above both land here with the same
         * message.
         */
        @Override
        public void onFailure(Call call, Throwable t) {
            listener.failure("Connection error");
            listener.onComplete();
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Only HTTP 2xx is treated as success; an HTTP-level error is reported without
            // inspecting its body.
            if (response.isSuccessful()) {
                listener.success(response.body());
            } else {
                listener.failure("Data parsing error");
            }
            listener.onComplete();
        }
    }

    public void getWebcams(int lid, ApiCallback<List<Webcam>> callback) {
        // The three 1 values set active, valid and support_video.
        webcamApi.getWebcamsForLid(lid, FirebaseRemoteConfigManager.getInstance().getWebcamApiToken(), 1, 1, 1).enqueue(new CallbackHandler(callback));
    }

    public void getHighlightedWebcams(ApiCallback<HighlightedWebcams> callback) {
        // All four flags are 1, asking for webcams, only active ones, only valid ones, and video
        // support.
        webcamApi.getHighlightedWebcams(FirebaseRemoteConfigManager.getInstance().getWebcamApiToken(), 1, 1, 1, 1).enqueue(new CallbackHandler(callback));
    }

    public void getLocalitiesForProvince(String pid, ApiCallback<LocalitiesList> callback) {
        // Localities are ordered by population descending, starting at 0 and limited to 10, with
        // empty-webcam localities skipped.
        webcamApi.getLocalitiesForProvince(FirebaseRemoteConfigManager.getInstance().getWebcamApiToken(),pid, "population", "desc", 1, 1, 1, 1, 0, 10, 1).enqueue(new CallbackHandler(callback));
    }

    public void getNearbyWebcams(int lid, ApiCallback<List<Locality>> callback) {
        // Returns at most 10 nearby localities with their active, valid webcams.
        webcamApi.getNearbyWebcams(lid, FirebaseRemoteConfigManager.getInstance().getWebcamApiToken(), 1, 1, 1, 10, 1).enqueue(new CallbackHandler(callback));
    }

    public void sendReport(int lid, String user_city, String user_email, String webcam_url, String user_website, String user_name, String message, ApiCallback<Void> callback) {

        // lid and a status of -1 are always sent, while each optional field is added only when not
        // null, so absent values are omitted from the JSON rather than sent as null.
        final HashMap<String, Object> formData = new HashMap<String, Object>();
        formData.put("lid", lid);
        formData.put("status", -1);
        if (user_city != null) {
            formData.put("city", user_city);
        }
        if (user_email != null) {
            formData.put("email", user_email);
        }
        if (webcam_url != null) {
            formData.put("webcam_url", webcam_url);
        }
        if (user_website != null) {
            formData.put("website", user_website);
        }
        if (user_name != null) {
            formData.put("name", user_name);
        }
        if (message != null) {
            formData.put("description", message);
        }

        // The map is serialised to a JSON body by the Gson converter, and the Void result means
        // success carries no data.
        webcamApi.sendReport(FirebaseRemoteConfigManager.getInstance().getWebcamApiToken(), formData).enqueue(new CallbackHandler(callback));
    }

    //endregion
}
