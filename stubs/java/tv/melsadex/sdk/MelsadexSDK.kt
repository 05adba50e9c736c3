// Stands in for the Melsadex SDK's entry point (tv.melsadex.sdk), which the bundled SDK sources lack (Kotlin,
// for the named arguments of MelsadexAdPlacementMediaNative).
package tv.melsadex.sdk

import android.content.Context

object MelsadexSDK {
    @JvmStatic
    fun createNativePlacement(context: Context, pid: Int, settings: AdPlacementSettings?): NativeAdPlacement =
        NativeAdPlacement(context, pid, settings)
}
