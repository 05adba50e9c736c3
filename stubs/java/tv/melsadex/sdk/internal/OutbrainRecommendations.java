// Stands in for the Melsadex SDK's bridge to the Outbrain recommendations service (tv.melsadex.sdk.internal),
// which the bundled SDK sources lack. No recommendations are served here: every request ends in the
// listener's failure callback.
package tv.melsadex.sdk.internal;

import android.view.ViewGroup;

import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Viewability.OBFrameLayout;

public final class OutbrainRecommendations {

    public static void setTestRTB(boolean isTestRTB) {
    }

    public static void configureViewabilityPerListingFor(ViewGroup viewGroup, OBRecommendation rec) {
    }

    public static void configureViewabilityPerListingFor(OBFrameLayout outbrainRecContainer, OBRecommendation rec) {
    }

    public static String getOutbrainAboutURL() {
        return "";
    }

    public static String getUrl(OBRecommendation rec) {
        return null;
    }

    public static void requestRecommendations(Placement placement, RecommendationsListener listener) {
        listener.handleFailure(new Exception("No recommendations for " + placement.widgetId));
    }
}
