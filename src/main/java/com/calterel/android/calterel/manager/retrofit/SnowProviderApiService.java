/*
 * Retrofit endpoints of the snow provider; both calls pass the token as a query parameter.
 */
package com.calterel.android.calterel.manager.retrofit;

import com.calterel.android.calterel.model.snow.SkiinfoReport;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SnowProviderApiService {

    @GET("resort/{id}/combinedreport")
    Call<SkiinfoReport> getCombinedReport(@Path("id") int id, @Query("token") String token);

    /**
     * Retrofit sends the ids list as one lid query parameter per id.
     */
    @GET("resort/combinedreport")
    Call<String> getBatchResort(@Query("token") String token, @Query("lid") List<Integer> ids);


}
