/*
 * Declares the webcam endpoints as Retrofit methods that WebcamApiManager creates and fills. The
 * token is sent as a query parameter and most filters are integer flags passed as query values.
 */
package com.calterel.android.calterel.manager.retrofit;

import com.calterel.android.calterel.model.webcam.HighlightedWebcams;
import com.calterel.android.calterel.model.webcam.LocalitiesList;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.webcam.Webcam;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface WebcamApiService {
    /**
     * Webcams of one location, with the location id in the path and the filters as query values.
     */
    @GET("location/{lid}/webcams")
    Call<List<Webcam>> getWebcamsForLid(@Path("lid") int lid, @Query("token") String token, @Query("active") int active, @Query("valid") int valid, @Query("support_video") int supportVideo);

    /**
     * Highlighted locations, filtered by the same webcam flags as the other listing endpoints.
     */
    @GET("location/highlighted")
    Call<HighlightedWebcams> getHighlightedWebcams(@Query("token") String token, @Query("return_webcams") int return_webcams, @Query("only_active_webcams") int only_active_webcams, @Query("only_valid_webcams") int only_valid_webcams, @Query("support_video") int supportVideo);

    /**
     * Paged listing for one province: order_by and order_type choose the sort, and start and limit
     * select the page.
     */
    @GET("localities")
    Call<LocalitiesList> getLocalitiesForProvince(@Query("token") String token, @Query("pid") String pid, @Query("order_by") String order_by, @Query("order_type") String order_type, @Query("return_webcams") int return_webcams, @Query("only_active_webcams") int only_active_webcams, @Query("only_valid_webcams") int only_valid_webcams, @Query("skip_empty_webcams") int skip_empty_webcams, @Query("start") int start, @Query("limit") int limit, @Query("support_video") int supportVideo);

    /**
     * Unlike getWebcamsForLid, the location id goes in the query string here, and limit caps the
     * number of localities returned.
     */
    @GET("nearby")
    Call<List<Locality>> getNearbyWebcams(@Query("lid") int lid, @Query("token") String token, @Query("return_webcams") int return_webcams, @Query("only_active_webcams") int only_active_webcams, @Query("only_valid_webcams") int only_valid_webcams, @Query("limit") int limit, @Query("support_video") int supportVideo);

    /**
     * The only POST: the map becomes the JSON request body, while the token stays in the query
     * string.
     */
    @POST("reports")
    Call<Void> sendReport(@Query("token") String token, @Body HashMap<String, Object> formData);
}
