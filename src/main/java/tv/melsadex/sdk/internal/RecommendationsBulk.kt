/*
 * Builds a list of recommendations from a response JSON's "doc" array. Each object is tagged with
 * the request id, parsed, and kept only if it has non-empty content and a URL. Parsing runs once
 * in init, so the list is complete when construction returns. Any JSON failure or per-item failure
 * is reported to the error server instead of being thrown.
 */
package tv.melsadex.sdk.internal

import com.fentario.OBSDK.Errors.OBErrorReporting
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RecommendationsBulk(
    json: JSONObject?,
    reqId: String?,
) : Serializable {
    val recommendations: ArrayList<Recommendation> = ArrayList()

    init {
        parseRecommendations(json, reqId)
    }

    override fun toString(): String = "OBRecommendationsBulk: $recommendations"

    private fun parseRecommendations(
        json: JSONObject?,
        reqId: String?,
    ) {
        if (json != null) {
            try {
                // getJSONArray throws when "doc" is missing or is not an array, and the catch then
                // leaves the list empty; a null json skips parsing entirely.
                val recommendationsArray: JSONArray = json.getJSONArray("doc")
                val recommendationsSize = recommendationsArray.length()
                for (i in 0 until recommendationsSize) {
                    // Entries that aren't JSON objects are skipped silently.
                    recommendationsArray.optJSONObject(i)?.let { recommendationObj ->
                        recommendationObj.put("reqId", reqId)
                        val recommendation = recommendationObj.let { parseRecommendation(it) }
                        if (recommendation?.let { isValid(it) } == true) {
                            recommendations.add(recommendation)
                        }
                    }
                }
            } catch (e: JSONException) {
                OBErrorReporting.getInstance().reportErrorToServer(e)
            }
        }
    }

    /**
     * Any exception from the Recommendation constructor is reported and turned into null, so one
     * bad item doesn't stop the rest of the loop.
     */
    private fun parseRecommendation(json: JSONObject): Recommendation? {
        return try {
            Recommendation(json)
        } catch (e: Exception) {
            OBErrorReporting.getInstance().reportErrorToServer(e)
            null
        }
    }

    private fun isValid(recommendation: Recommendation): Boolean {
        val content: CharSequence? = recommendation.content
        val url: String? = recommendation.url
        return content?.isNotEmpty() == true && url != null
    }

    companion object
}
