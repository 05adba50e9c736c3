/*
 * Sends a GET to a full URL given on each call and returns the response body as a String.
 */
package com.calterel.android.calterel.manager.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RadarApiService {
    @GET
    Call<String> getWeatherMapTiles(@Url String url);
}
