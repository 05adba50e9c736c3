// Stands in for the Melsadex SDK's recommendation entry (tv.melsadex.sdk.internal), which the bundled SDK
// sources lack: the "content" and "url" of one entry of a recommendations bulk.
package tv.melsadex.sdk.internal;

import java.io.Serializable;

import org.json.JSONObject;

public class Recommendation implements Serializable {

    private final String content;
    private final String url;

    public Recommendation(JSONObject json) {
        this.content = json.optString("content", null);
        this.url = json.optString("url", null);
    }

    public CharSequence getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return content + " " + url;
    }
}
