/*
 * Declares the weather endpoints as Retrofit methods that WeatherApiManager instantiates and
 * fills, with the bearer token in the Authorization header and the local id and dates mostly as
 * path segments.
 */
package com.calterel.android.calterel.manager.retrofit;

import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.weather.Centralina;
import com.calterel.android.calterel.model.weather.Forecast;
import com.calterel.android.calterel.model.weather.WeatherAlert;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

interface WeatherApiService {
    /**
     * Alerts for one place starting at "since", covering the number of hours given.
     */
    @GET("v1/warnings/places/{lid}")
    Call<List<WeatherAlert>> getWeatherAlerts(@Header("Authorization") String authToken, @Path("lid") int lid, @Query("since") String forecastDate, @Query("hours") int hours);

    /**
     * Path segments appear in the order from, to, hour filter, model, place id; nowcasting travels
     * as a query value.
     */
    @GET("v1/forecasts/{fromDate}/{toDate}/{hourFilter}/{model}/places/{lid}")
    Call<List<Forecast>> getForecasts(@Header("Authorization") String authToken, @Path("fromDate") String fromDate, @Path("toDate") String toDate, @Path("hourFilter") String hourFilter, @Path("model") String model, @Path("lid") int lid, @Query("nowcasting") String nowcasting);

    /**
     * Takes no place id and returns the aggregate list in one response.
     */
    @GET("v1/realtime/raw/aggregate/world")
    Call<List<Centralina>> getCentraline(@Header("Authorization") String authToken);

    /**
     * The only v3 endpoint here; days and the start date are query values.
     */
    @GET("v3/ephemerides/{lid}")
    Call<EphemerideLocation> getEphemerides(@Header("Authorization") String authToken, @Path("lid") int lid, @Query("days") int days, @Query("from") String fromDate);

    /**
     * Without a path, the fileName argument is resolved against the base URL of whichever Retrofit
     * instance created the proxy.
     */
    @GET
    Call<ClimaticAverages> getClimaticAverages(@Url String fileName);
}
