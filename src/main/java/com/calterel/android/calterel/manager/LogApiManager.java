/*
 * Builds a Retrofit client for the Firebase project's cloud functions on first use and sends a
 * multipart upload through it: a log file plus the app version, OS and device model. sendLog reads
 * the version from the package manager, wraps each value as a text/plain part and enqueues the
 * call. The answer comes back asynchronously through LogCallback. The Retrofit service is created
 * once and reused by every later upload from the single shared instance.
 */
package com.calterel.android.calterel.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.firebase.FirebaseApp;
import com.calterel.android.calterel.manager.retrofit.FirebaseApi;
import com.calterel.android.calterel.model.LogApiResponse;
import com.calterel.android.calterel.utils.TinyLogInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Uploads the app log to the uploadLog function of the app's Firebase project, which answers with
 * the id under which the log was stored.
 */
public class LogApiManager {

    /**
     * Sent as the device system name part, next to the OS release.
     */
    private static final String DEVICE_SYSTEM_NAME = "Android";
    /**
     * Media type of every text part and of the log file body.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");

    /**
     * Created lazily by getInstance and not tied to a Context, since the context is taken from
     * FirebaseApp at send time.
     */
    private static LogApiManager mInstance = null;

    /**
     * Null until the first upload builds it in getFirebaseApi; every later upload reuses it.
     */
    private FirebaseApi firebaseApi = null;

    /**
     * Every upload ends with exactly one of the two calls.
     */
    public interface LogCallback {
        void onSuccess(LogApiResponse response);

        void onError(String error);
    }

    private LogApiManager() {
    }

    public static LogApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new LogApiManager();
        }
        return mInstance;
    }

    /**
     * The project's HTTP functions are served at https://us-central1-&lt;project id&gt;.cloudfunctions.net/.
     */
    private FirebaseApi getFirebaseApi() {
        if (firebaseApi == null) {
            String baseUrl = "https://us-central1-" + FirebaseApp.getInstance().getOptions().getProjectId() + ".cloudfunctions.net/";
            // Connecting may take up to 20 seconds and reading or writing up to 60, and every
            // request also passes through TinyLogInterceptor.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new TinyLogInterceptor())
                    .build();
            // Gson turns the JSON answer into a LogApiResponse.
            firebaseApi = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                    .create(FirebaseApi.class);
        }
        return firebaseApi;
    }

    /**
     * Sends the log file with the app version and the device model.
     */
    public void sendLog(File logFile, final LogCallback callback) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String versionName = "";
        String versionCode = "";
        // If the package is not found, both version parts go out as empty text rather than
        // stopping the upload.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = String.valueOf(info.versionName);
            // PackageInfoCompat gives the long version code on every API level, which is then
            // turned into text.
            versionCode = String.valueOf(PackageInfoCompat.getLongVersionCode(info));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // The file is streamed as the form part "logFile" under its own file name.
        MultipartBody.Part logPart = MultipartBody.Part.createFormData("logFile", logFile.getName(), RequestBody.create(logFile, TEXT));
        // The argument order must match the parameters of FirebaseApi.sendLog: version name,
        // version code, system name, OS release, device model, then the file.
        Call<LogApiResponse> call = getFirebaseApi().sendLog(
                RequestBody.create(versionName, TEXT),
                RequestBody.create(versionCode, TEXT),
                RequestBody.create(DEVICE_SYSTEM_NAME, TEXT),
                RequestBody.create(Build.VERSION.RELEASE, TEXT),
                RequestBody.create(Build.MODEL, TEXT),
                logPart);
        // enqueue returns at once, and on Android Retrofit delivers the callback on the main
        // thread.
        call.enqueue(new Callback<LogApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<LogApiResponse> call, @NonNull Response<LogApiResponse> response) {
                // A successful status with an empty body is reported as an error, so onSuccess
                // always receives a non-null response.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // The error text is the HTTP status message, which can be empty.
                    callback.onError(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<LogApiResponse> call, @NonNull Throwable t) {
                // Covers network and conversion failures; the message can be null when the
                // throwable carries none.
                callback.onError(t.getMessage());
            }
        });
    }
}
