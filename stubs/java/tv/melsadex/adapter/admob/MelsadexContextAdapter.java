// Stands in for the Melsadex AdMob adapter base (tv.melsadex.adapter.admob), which the bundled sources lack:
// a Google mediation adapter that reads the Melsadex settings of a request.
package tv.melsadex.adapter.admob;

import com.google.android.gms.ads.mediation.Adapter;

import tv.melsadex.sdk.MelsadexMediationSettings;
import tv.melsadex.sdk.mediation.MelsadexAdapterListener;
import tv.melsadex.sdk.mediation.MelsadexHelper;

public class MelsadexContextAdapter extends Adapter {

    /**
     * Hands the request's context to the SDK; the stand-in SDK serves no ad, so it keeps none.
     */
    protected void addingContextInfos(MelsadexMediationSettings details) {
    }

    /**
     * @return the publisher's listener attached under listenerKey, or null
     */
    protected MelsadexAdapterListener setupPublisherListenerIfAvailable(Integer listenerKey) {
        return listenerKey != null ? MelsadexHelper.getListener(listenerKey) : null;
    }
}
