/*
 * Holds a show-count limit and a timer interval parsed from a settings JSON, where each absent key
 * falls back to the defaults of 3 and 300.
 */
package tv.melsadex.sdk.internal

import org.json.JSONObject

data class ExploreMoreSettings(
    val maxShowCount: Int,
    val showTimerInterval: Long,
) {
    companion object {
        private val DEFAULT = ExploreMoreSettings(maxShowCount = 3, showTimerInterval = 300)

        fun getDefault(): ExploreMoreSettings = DEFAULT

        /**
         * optInt and optLong also return the fallback when a value can't be coerced to a number,
         * so a missing or non-numeric count gives 3.
         */
        fun fromJson(settings: JSONObject): ExploreMoreSettings {
            val defaultSettings = getDefault()

            val count =
                settings.optInt(
                    "exploreMoreAppFrequencyCount",
                    defaultSettings.maxShowCount,
                )
            val interval =
                settings.optLong(
                    "exploreMoreAppFrequencyInterval",
                    defaultSettings.showTimerInterval,
                )

            return ExploreMoreSettings(maxShowCount = count, showTimerInterval = interval)
        }
    }
}
