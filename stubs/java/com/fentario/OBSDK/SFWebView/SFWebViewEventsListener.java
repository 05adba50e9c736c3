// Stands in for the Outbrain SDK's smartfeed events listener (com.fentario.OBSDK.SFWebView), which is not
// on the class path: the events of the feed (e.g. "click") with their payload.
package com.fentario.OBSDK.SFWebView;

import org.json.JSONObject;

public interface SFWebViewEventsListener {
    void onWidgetEvent(String eventType, JSONObject payload);
}
