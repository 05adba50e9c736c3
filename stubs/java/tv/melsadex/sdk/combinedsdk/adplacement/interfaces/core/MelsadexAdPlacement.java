// Stands in for the Melsadex SDK's placement contract (tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core),
// which the bundled SDK sources lack: a placement configured by a C that loads into an R.
package tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core;

public interface MelsadexAdPlacement<C, R> {
    R loadAd();
}
