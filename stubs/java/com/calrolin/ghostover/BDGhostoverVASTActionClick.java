// Stands in for the Ghostover SDK's VAST extension click (com.calrolin.ghostover.BDGhostoverVASTActionClick),
// which the bundled SDK sources lack: the click-through of one call-to-action and its tracking URLs.
package com.calrolin.ghostover;

import java.util.ArrayList;
import java.util.List;

class BDGhostoverVASTActionClick {

    private String clickThrough;
    private final List<String> clickTrackings = new ArrayList<>();

    String getClickThrough() {
        return clickThrough;
    }

    void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    void addClickTracking(String url) {
        clickTrackings.add(url);
    }
}
