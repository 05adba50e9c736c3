// Stands in for the Melsadex SDK's result callback (tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core),
// which the bundled SDK sources lack.
package tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core;

public interface MelsadexAdPlacementCallback<T> {
    void onResultReady(T result);
}
