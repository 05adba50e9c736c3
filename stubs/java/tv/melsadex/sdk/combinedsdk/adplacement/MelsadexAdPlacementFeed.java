// Stands in for the Melsadex SDK's feed placement (tv.melsadex.sdk.combinedsdk.adplacement), which the bundled
// SDK sources lack. No feed is served here: loadAd reports LOADED and then FAILED (no fill) to the
// delegate and hands back an empty view.
package tv.melsadex.sdk.combinedsdk.adplacement;

import android.content.Context;
import android.view.View;

import java.util.Collections;

import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName;
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementFeedConfig;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement;

public class MelsadexAdPlacementFeed implements MelsadexAdPlacement<MelsadexAdPlacementFeedConfig, View> {

    private final Context context;
    private final MelsadexAdPlacementFeedConfig config;
    private final MelsadexAdPlacementEventsDelegate delegate;

    public MelsadexAdPlacementFeed(Context context, MelsadexAdPlacementFeedConfig config, MelsadexAdPlacementEventsDelegate delegate) {
        this.context = context;
        this.config = config;
        this.delegate = delegate;
    }

    @Override
    public View loadAd() {
        if (delegate != null) {
            delegate.onPlacementEvent(this, MelsadexAdPlacementEventName.LOADED, null);
            delegate.onPlacementEvent(this, MelsadexAdPlacementEventName.FAILED,
                    Collections.singletonMap("reason", "No fill for " + config.getWidgetId()));
        }
        return new View(context);
    }
}
