/*
 * Wraps a parsed API response by reading exec_time, status, request and settings from the JSON. A
 * null object or a missing key yields 0 or null fields.
 */
package tv.melsadex.sdk.internal

import java.io.Serializable
import org.json.JSONObject

internal class ApiResponse(
    jsonObject: JSONObject?,
) : Serializable {
    val execTime = jsonObject?.optInt("exec_time") ?: 0
    val status = jsonObject?.optJSONObject("status")?.let { ResponseStatus(it) }
    val request = jsonObject?.optJSONObject("request")?.let { RequestInfo(it) }
    val settings = jsonObject?.optJSONObject("settings")?.let { ResponseSettings(it) }

    companion object
}
