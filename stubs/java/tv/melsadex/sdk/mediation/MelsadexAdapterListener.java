// Stands in for the Melsadex SDK's publisher listener for mediation (tv.melsadex.sdk.mediation), which the
// bundled SDK sources lack.
package tv.melsadex.sdk.mediation;

import androidx.annotation.NonNull;

import tv.melsadex.sdk.AdOpportunityTrackerView;
import tv.melsadex.sdk.AdRatio;

public interface MelsadexAdapterListener {
    void adOpportunityTrackerView(@NonNull AdOpportunityTrackerView adOpportunityTrackerView);
    void onRatioUpdated(@NonNull AdRatio adRatio);
}
