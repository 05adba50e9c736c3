// Stands in for the Melsadex SDK's advertising-id callback (tv.melsadex.sdk.combinedsdk.privacy), which the
// bundled SDK sources lack.
package tv.melsadex.sdk.combinedsdk.privacy;

public interface AdvertisingIDCallback {
    void onAdvertisingIDReceived(String advertisingId);
    void onAdvertisingIDError(Exception e);
}
