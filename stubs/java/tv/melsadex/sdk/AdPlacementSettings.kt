// Stands in for the Melsadex SDK's placement settings (tv.melsadex.sdk), which the bundled SDK sources lack
// (Kotlin, for the named argument of MelsadexAdPlacementMediaNative).
package tv.melsadex.sdk

import tv.melsadex.sdk.renderer.MediaScale

data class AdPlacementSettings(val mediaScale: MediaScale? = null)
