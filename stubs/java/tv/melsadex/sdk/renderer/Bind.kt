// Stands in for the Melsadex SDK's asset binding (tv.melsadex.sdk.renderer.bind), which the bundled SDK
// sources lack (Kotlin, an extension function). No ad is served here, so there is never an asset to bind.
package tv.melsadex.sdk.renderer

import android.view.View
import tv.melsadex.sdk.NativeAd

fun View.bind(asset: NativeAd.Asset?) {
}
