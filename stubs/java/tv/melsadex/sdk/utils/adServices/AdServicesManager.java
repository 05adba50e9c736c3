// Stands in for the Melsadex SDK's advertising-id holder (tv.melsadex.sdk.utils.adServices), which the
// bundled SDK sources lack; it asks Play services' AdvertisingIdClient. Its caller runs on an IO
// coroutine, so the blocking call is made there.
package tv.melsadex.sdk.utils.adServices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdServicesManager {
    private static AdvertisingIdClient.Info info;

    private AdServicesManager() {
    }

    /**
     * Fails like AdvertisingIdClient does (e.g. without Play services).
     */
    public static void fetchAdvertisingId(Context context) throws Exception {
        info = AdvertisingIdClient.getAdvertisingIdInfo(context);
    }

    public static boolean isOptedOut() {
        return info == null || info.isLimitAdTrackingEnabled();
    }

    public static String advertisingId() {
        return info == null || info.getId() == null ? "" : info.getId();
    }
}
