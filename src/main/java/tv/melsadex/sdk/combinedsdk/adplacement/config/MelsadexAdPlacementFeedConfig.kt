package tv.melsadex.sdk.combinedsdk.adplacement.config

import android.net.Uri

/**
 * Configuration to load a feed ad placement.
 *
 * @param articleUrl The URL of the article to inject ads into
 * @param widgetId The widget identifier required to fetch the feed
 * @param installationKey The Data partner's installation identifier
 * @param userId A user identifier
 * @param darkMode Enables dark mode
 * @param testDisplay Enables test display
 * @param extId optional String with Melsadex external inventory id
 * @param extSecondaryId optional String with Melsadex external inventory secondary id
 * @param widgetIndex position of widgetId in the configuration payload
 */
data class MelsadexAdPlacementFeedConfig(
    val articleUrl: Uri,
    val widgetId: String,
    val installationKey: String,
    val widgetIndex: Int,
    val userId: String? = null,
    val darkMode: Boolean = false,
    val testDisplay: Boolean = false,
    val extId: String? = null,
    val extSecondaryId: String? = null,
    val obPubImpl: String? = null,
)
