package tv.melsadex.sdk.combinedsdk.adplacement.config

import android.net.Uri

/**
 * Configuration to load a recommendations ad placement.
 *
 * @param articleUrl The URL of the article to inject ads into
 * @param widgetId The widget identifier
 * @param widgetIndex position of widgetId in the configuration payload
 */
data class MelsadexAdPlacementRecommendationsConfig(
    val articleUrl: Uri,
    val widgetId: String,
    val widgetIndex: Int = 0,
)
