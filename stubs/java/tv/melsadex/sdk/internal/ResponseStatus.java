// Stands in for a part of the Melsadex SDK's API response (tv.melsadex.sdk.internal, the "status" object),
// which the bundled SDK sources lack; nothing reads its fields.
package tv.melsadex.sdk.internal;

import java.io.Serializable;

import org.json.JSONObject;

class ResponseStatus implements Serializable {

    ResponseStatus(JSONObject json) {
    }
}
