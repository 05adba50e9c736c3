/*
 * Pairs a recommendations response with its placement source, which can be reassigned.
 */
package tv.melsadex.sdk.internal

import com.fentario.OBSDK.Entities.OBRecommendationsResponse

class RecommendationsResult(
    var source: Placement?,
    val response: OBRecommendationsResponse,
)
