// Stands in for the Ghostover SDK's decoded clip description (com.calrolin.ghostover.BDGhostoverClipData),
// which the bundled SDK sources lack. Only BDGhostoverParser would fill it, and that decoder is not
// available (see there), so no instance is ever made here.
package com.calrolin.ghostover;

import java.util.ArrayList;
import java.util.List;

class BDGhostoverClipData {

    private String mediaFileName;
    private float duration;
    private int fps;
    private int numberOfFrames;
    private int frameWidth;
    private int frameHeight;
    private boolean audio;
    private final List<BDGhostoverCallToAction> callToActions = new ArrayList<>();

    String getMediaFileName() {
        return mediaFileName;
    }

    float getDuration() {
        return duration;
    }

    int getFps() {
        return fps;
    }

    int getNumberOfFrames() {
        return numberOfFrames;
    }

    int getFrameWidth() {
        return frameWidth;
    }

    int getFrameHeight() {
        return frameHeight;
    }

    boolean hasAudio() {
        return audio;
    }

    List<BDGhostoverCallToAction> getCallToActions() {
        return callToActions;
    }
}
