// Stands in for the Ghostover SDK's parsed VAST ad (com.calrolin.ghostover.BDGhostoverVAST), which the
// bundled SDK sources lack: what BDGhostoverVASTParser collects over the wrapper chain and BDGhostover
// reads.
package com.calrolin.ghostover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers a VAST ad's tracking URLs, media files, per-action extension clicks and click-through;
 * tracking URLs are kept in one list per event name, and a repeated action id replaces the earlier
 * click.
 */
class BDGhostoverVAST {

    private final List<String> tags = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> impressions = new ArrayList<>();
    private final List<String> clickTrackings = new ArrayList<>();
    private final Map<String, List<String>> trackingEvents = new HashMap<>();
    private final List<BDGhostoverVASTMediaFile> mediaFiles = new ArrayList<>();
    private final Map<String, BDGhostoverVASTActionClick> extensionActionClicks = new HashMap<>();
    private String clickThrough;

    void addTag(String tag) {
        tags.add(tag);
    }

    void addError(String url) {
        errors.add(url);
    }

    void addImpression(String url) {
        impressions.add(url);
    }

    void addClickTracking(String url) {
        clickTrackings.add(url);
    }

    void addTrackingEvent(String event, String url) {
        List<String> urls = trackingEvents.get(event);
        if (urls == null) {
            urls = new ArrayList<>();
            trackingEvents.put(event, urls);
        }
        urls.add(url);
    }

    void addMediaFile(BDGhostoverVASTMediaFile mediaFile) {
        mediaFiles.add(mediaFile);
    }

    List<BDGhostoverVASTMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    void addExtensionActionClick(String id, BDGhostoverVASTActionClick actionClick) {
        extensionActionClicks.put(id, actionClick);
    }

    Map<String, BDGhostoverVASTActionClick> getExtensionActionClicks() {
        return extensionActionClicks;
    }

    String getClickThrough() {
        return clickThrough;
    }

    void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }
}
