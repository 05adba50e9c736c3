// Stands in for the Melsadex SDK's placement events delegate (tv.melsadex.sdk.combinedsdk.adplacement.interfaces),
// which the bundled SDK sources lack.
package tv.melsadex.sdk.combinedsdk.adplacement.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement;

public interface MelsadexAdPlacementEventsDelegate {
    void onPlacementEvent(@NonNull MelsadexAdPlacement<?, ?> melsadexAdPlacement,
                          @NonNull MelsadexAdPlacementEventName event,
                          @Nullable Map<String, ?> data);
}
