// Stands in for the Melsadex SDK's native ad (tv.melsadex.sdk), which the bundled SDK sources lack: its
// assets and registrations. No ad is served here, so the SDK never hands one out.
package tv.melsadex.sdk;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import tv.melsadex.sdk.renderer.MediaScale;

public interface NativeAd {

    /** One asset of the ad, bound to a view with tv.melsadex.sdk.renderer.bind. */
    interface Asset {
    }

    interface TextAsset extends Asset {
        String getText();
    }

    interface ImageAsset extends Asset {
        String getUrl();
    }

    TextAsset getTitle();
    TextAsset getBody();
    TextAsset getAdvertiser();
    TextAsset getCallToAction();
    TextAsset getPrice();
    TextAsset getStarRating();
    ImageAsset getIcon();
    ImageAsset getMainImage();
    Asset getVideoComponent();
    Asset getAdChoices();
    MediaScale getMediaScale();

    void registerContainerView(View containerView);
    void registerLifecycle(Lifecycle lifecycle);
    void clean();
}
