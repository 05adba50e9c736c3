package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Stand-in for Google App Indexing's AppIndexApi: reports the start and end of a user's view of an
 * app page.
 */
public interface AppIndexApi {

    void view(GoogleApiClient apiClient, Activity activity, Uri appUri, String title, Uri webUrl,
              List<?> outLinks);

    void viewEnd(GoogleApiClient apiClient, Activity activity, Uri appUri);
}
