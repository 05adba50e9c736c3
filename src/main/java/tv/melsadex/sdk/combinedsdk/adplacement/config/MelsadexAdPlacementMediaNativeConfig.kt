package tv.melsadex.sdk.combinedsdk.adplacement.config

import android.net.Uri
import tv.melsadex.sdk.renderer.MediaScale

/**
 * Configuration to load a native media ad placement.
 *
 * @param pid The data partner's unique identifier
 * @param articleUrl The URL of the article to inject ads into
 * @param mediaScale The object fit option
 */
data class MelsadexAdPlacementMediaNativeConfig(
    val pid: Int,
    val articleUrl: Uri? = null,
    val mediaScale: MediaScale? = null,
)
