/*
 * Declares the push backend's two JSON POST endpoints, each authenticated by an x-api-key header.
 * Request bodies are serialized by the Gson converter that PushApiManager installs, and the paths
 * resolve against its base URL.
 */
package com.calterel.android.calterel.manager.retrofit;

import com.calterel.android.calterel.model.push.AliveData;
import com.calterel.android.calterel.model.push.NotificationEventData;
import com.calterel.android.calterel.model.push.PushApiBaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface PushApiService {
    @POST("apps/subscriptions/alive")
    Call<PushApiBaseResponse> sendAlive(@Header("x-api-key") String apiKey,
                                        @Body AliveData aliveBody);

    @POST("apps/notifications/event")
    Call<PushApiBaseResponse> sendNotificationEvent(@Header("x-api-key") String apiKey,
                                                    @Body NotificationEventData data);
}
