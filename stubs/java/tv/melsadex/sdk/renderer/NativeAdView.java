// Stands in for the Melsadex SDK's native ad view (tv.melsadex.sdk.renderer), which the bundled SDK sources
// lack. No ad is served here, so there is never an ad to bind.
package tv.melsadex.sdk.renderer;

import android.content.Context;
import android.widget.FrameLayout;

import tv.melsadex.sdk.NativeAd;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void bind(NativeAd nativeAd) {
    }
}
