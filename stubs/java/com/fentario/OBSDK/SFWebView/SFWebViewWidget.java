// Stands in for the Outbrain SDK's smartfeed web widget (com.fentario.OBSDK.SFWebView), which is not on
// the class path. No feed is served here: the widget is an empty view that loads nothing, so it never
// reports an event or asks its height delegate.
package com.fentario.OBSDK.SFWebView;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SFWebViewWidget extends FrameLayout {

    public static boolean isWidgetEventsEnabled = false;

    /**
     * @param parent the view that hosts the feed
     */
    public SFWebViewWidget(ViewGroup parent, String url, String widgetId, String partnerKey) {
        super(parent.getContext());
    }

    public static void setHeightDelegateWeakReference(SFWebViewHeightDelegate delegate) {
    }

    public void setSfWebViewEventsListener(SFWebViewEventsListener listener) {
    }
}
