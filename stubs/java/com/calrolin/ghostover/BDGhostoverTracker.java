// Stands in for the Ghostover SDK's VAST event tracker (com.calrolin.ghostover.BDGhostoverTracker),
// which the bundled SDK sources lack. No ad plays here (BDGhostoverParser decodes no clip), so there
// is never an impression, event or click to report.
package com.calrolin.ghostover;

import android.app.Activity;

class BDGhostoverTracker {

    BDGhostoverTracker(Activity activity) {
    }

    void setAdid(String adid) {
    }

    void trackImpressions(BDGhostoverVAST vast) {
    }

    void trackEvent(BDGhostoverVAST vast, String event) {
    }

    void trackClick(BDGhostoverVAST vast, String actionId) {
    }
}
