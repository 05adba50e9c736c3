// Stands in for the Ghostover SDK's clip decoder (com.calrolin.ghostover.BDGhostoverParser), which the
// bundled SDK sources lack. The .ghostover clip format belongs to the ad SDK and is not available, so
// parse() finds no clip: the player then reports its setup failure and BDGhostover answers no fill.
package com.calrolin.ghostover;

import android.content.Context;

class BDGhostoverParser {

    private static final String TAG = "BDGOParser";

    private final String mediaPath;

    BDGhostoverParser(Context context, String mediaPath, String clipUniqueId) {
        this.mediaPath = mediaPath;
    }

    /**
     * @return the clip description, or null when the clip can't be read (always, here)
     */
    BDGhostoverClipData parse() {
        BDGhostover.log(TAG, "No clip decoder for " + mediaPath);
        return null;
    }
}
