// Stands in for the Melsadex SDK's native placement (tv.melsadex.sdk), which the bundled SDK sources lack.
// No ad is served here: every request ends in the listener's onFailToReceiveAd (no fill).
package tv.melsadex.sdk;

import android.content.Context;

public class NativeAdPlacement {

    private final int pid;

    NativeAdPlacement(Context context, int pid, AdPlacementSettings settings) {
        this.pid = pid;
    }

    public void requestAd(AdRequestSettings settings, NativeAdListener listener) {
        listener.onFailToReceiveAd("No fill for placement " + pid);
    }

    public void requestAd(AdRequestSettings settings, NativeAdListener listener, VideoPlaybackListener videoListener) {
        requestAd(settings, listener);
    }
}
