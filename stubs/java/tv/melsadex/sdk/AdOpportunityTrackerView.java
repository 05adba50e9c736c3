// Stands in for the Melsadex SDK's ad-opportunity tracker view (tv.melsadex.sdk), which the bundled SDK
// sources lack; no ad is served here, so the SDK never hands one out.
package tv.melsadex.sdk;

import android.content.Context;
import android.view.View;

public class AdOpportunityTrackerView extends View {

    public AdOpportunityTrackerView(Context context) {
        super(context);
    }
}
