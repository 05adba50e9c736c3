package com.google.android.gms.appindexing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import java.util.List;

/**
 * Stand-in for Google App Indexing's AppIndex entry point. {@link #APP_INDEX_API} is a real
 * play-services-base {@link Api}: a GoogleApiClient built with it holds a client for an app
 * indexing service of Google Play services, which is not installed here, so the client never
 * connects. Page views reported through {@link #AppIndexApi} go to no index and are dropped.
 */
public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<AppIndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public AppIndexClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                  Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                                                  OnConnectionFailedListener failedListener) {
                    return new AppIndexClient(context, looper, settings, callbacks, failedListener);
                }
            },
            new Api.ClientKey<AppIndexClient>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        // Drops the view here; the real call sends it through apiClient and returns a pending
        // result.
        @Override
        public void view(GoogleApiClient apiClient, Activity activity, Uri appUri, String title, Uri webUrl,
                         List<?> outLinks) {
        }

        @Override
        public void viewEnd(GoogleApiClient apiClient, Activity activity, Uri appUri) {
        }
    };

    private AppIndex() {
    }

    /** Client of the app indexing service that Google Play services would provide. */
    private static final class AppIndexClient extends GmsClient<IInterface> {

        AppIndexClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks,
                       OnConnectionFailedListener failedListener) {
            super(context, looper, 0, settings, callbacks, failedListener);
        }

        @Override
        protected String getStartServiceAction() {
            return AppIndex.class.getName() + ".START";
        }

        @Override
        protected String getServiceDescriptor() {
            return AppIndexApi.class.getName();
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return () -> binder;
        }
    }
}
