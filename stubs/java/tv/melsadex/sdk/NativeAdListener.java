// Stands in for the Melsadex SDK's native ad listener (tv.melsadex.sdk), which the bundled SDK sources lack.
package tv.melsadex.sdk;

public interface NativeAdListener {
    void onAdReceived(NativeAd nativeAd);
    void onFailToReceiveAd(String failReason);
    void onAdError(int code, String description);
    void adOpportunityTrackerView(AdOpportunityTrackerView trackerView);

    default void onAdClicked() {
    }

    default void onAdImpression() {
    }
}
