// Stands in for the Melsadex SDK's recommendations callback (tv.melsadex.sdk.internal), which the bundled
// SDK sources lack.
package tv.melsadex.sdk.internal;

import com.fentario.OBSDK.Entities.OBRecommendationsResponse;

public interface RecommendationsListener {
    void handleResponse(OBRecommendationsResponse obRecommendationsResponse);
    void handleFailure(Exception exception);
}
