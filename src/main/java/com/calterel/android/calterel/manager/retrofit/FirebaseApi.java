/*
 * Declares a multipart POST to uploadLog that sends the app version, build number, device system
 * name and version, and model as text parts. It also sends a log file part named by the
 * MultipartBody.Part itself and parses the reply as LogApiResponse.
 */
package com.calterel.android.calterel.manager.retrofit;

import com.calterel.android.calterel.model.LogApiResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FirebaseApi {
    @Multipart
    @POST("uploadLog")
    Call<LogApiResponse> sendLog(
            @Part("appVersion") RequestBody appVersion,
            @Part("buildNumber") RequestBody buildNumber,
            @Part("deviceSystemName") RequestBody deviceSystem,
            @Part("deviceSystemVersion") RequestBody deviceVersion,
            @Part("deviceModel") RequestBody deviceModel,
            @Part MultipartBody.Part logFile
    );
}
