// Stands in for a part of the Melsadex SDK's API response (tv.melsadex.sdk.internal, the "settings" object),
// which the bundled SDK sources lack; nothing reads its fields.
package tv.melsadex.sdk.internal;

import java.io.Serializable;

import org.json.JSONObject;

class ResponseSettings implements Serializable {

    ResponseSettings(JSONObject json) {
    }
}
