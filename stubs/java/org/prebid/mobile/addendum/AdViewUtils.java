package org.prebid.mobile.addendum;

import android.view.View;

/**
 * Stand-in for Prebid Mobile's AdViewUtils. A Prebid creative is found in the WebView of a loaded
 * banner; the stand-in's banners hold no WebView (no Prebid creative is ever served), so the
 * search always fails.
 */
public final class AdViewUtils {

    private static final int NO_WEB_VIEW = 1;

    private AdViewUtils() {
    }

    public static void findPrebidCreativeSize(View adView, PbFindSizeListener listener) {
        listener.failure(new PbFindSizeError(NO_WEB_VIEW, "No WebView with a Prebid creative in the ad view"));
    }

    public interface PbFindSizeListener {

        void success(int width, int height);

        void failure(PbFindSizeError error);
    }
}
