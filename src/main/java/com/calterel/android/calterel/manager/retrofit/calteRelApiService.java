/*
 * Declares a single GET whose full target URL is supplied per call through @Url, returning the
 * body as a String.
 */
package com.calterel.android.calterel.manager.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface calteRelApiService {

    @GET
    Call<String> getInteractiveAirQualityMapsAvailability(@Url final String url);

}
