package com.calrolin.ghostover;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Util class to handle Advertising IDs
 *
 */
class BDUniqueIdentifierUtils {
    /**
     * This lazy singleton is not synchronized. It is expected to be reached from one thread, or a
     * second instance could lose the Play Services flag.
     */
    private static BDUniqueIdentifierUtils instance;

    // Flag to state on Google Play Service
    private boolean playServicesAvailable = true;

    private BDUniqueIdentifierUtils() {
    }

    /**
     * Method to return the instance variable
     * @return BDUniqueIdentifierUtils
     */
    static BDUniqueIdentifierUtils getInstance() {
        if (instance == null)
            instance = new BDUniqueIdentifierUtils();
        return instance;
    }

    /**
     * Interface to grab the callback result
     */
    interface ADIDGeneratorCallback {
        void onADIDReceived(String adid);
        void onError();
    }

    /**
     * Get the advertising ID
     * @param context Context variable
     * @param callback Callback method
     */
    void getAdvertisingIdentifier(Context context, ADIDGeneratorCallback callback) {
        // AsyncTask runs doInBackground off the UI thread and delivers onPostExecute on the thread
        // it was started from, normally the main thread.
        new GetAdvertisingID(callback, context).execute();
    }

    /**
     * Async task to reach the advertising ID
     *
     */
    private class GetAdvertisingID extends AsyncTask<Void, Void, String> {
        private ADIDGeneratorCallback callback;
        private Context context;

        GetAdvertisingID(ADIDGeneratorCallback callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            AdvertisingIdClient.Info adInfo;
            // Get advertising ID info object
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (GooglePlayServicesNotAvailableException e) {
                // Set the flag
                playServicesAvailable = false;
                adInfo = null;
            } catch (Exception e) {
                adInfo = null;
            }

            if (adInfo == null)
                return null;
            // When the user has limited ad tracking, no ID is passed on, and the callback gets
            // onError just as it would on failure.
            if (adInfo.isLimitAdTrackingEnabled())
                return null;

            String adID = null;
            // Try to get advertising ID
            try {
                adID = adInfo.getId();
            } catch (NullPointerException e) {
            }

            return adID;
        }

        @Override
        protected void onPostExecute(String s) {
            // Send to callback
            if (s != null && callback != null)
                callback.onADIDReceived(s);
            else if (s == null && callback != null)
                callback.onError();
        }
    }

    /**
     * Method to get the state of Google Play Service
     * @return Boolean True on service is available
     */
    public boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }
}
