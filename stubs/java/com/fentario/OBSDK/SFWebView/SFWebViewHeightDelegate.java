// Stands in for the Outbrain SDK's smartfeed height delegate (com.fentario.OBSDK.SFWebView), which is not
// on the class path.
package com.fentario.OBSDK.SFWebView;

public interface SFWebViewHeightDelegate {
    int bottomPaddingForWidget(String widgetId);
}
