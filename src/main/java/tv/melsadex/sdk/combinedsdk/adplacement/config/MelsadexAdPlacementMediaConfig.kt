package tv.melsadex.sdk.combinedsdk.adplacement.config

import android.net.Uri

/**
 * Configuration to load a media ad placement.
 *
 * @param pid The data partner's unique identifier
 * @param articleUrl The URL of the article to inject ads into
 * @param enableValidationTool Enables the validation tool
 */
data class MelsadexAdPlacementMediaConfig(
    val pid: Int,
    val articleUrl: Uri? = null,
    val enableValidationTool: Boolean = false,
)
