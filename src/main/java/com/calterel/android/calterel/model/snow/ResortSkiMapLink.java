/*
 * Holds two links for a resort's ski map, filled by Gson from the JSON keys "live" and
 * "thumbnail".
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class ResortSkiMapLink {

    /**
     * The field name differs from its JSON key. Gson matches on the annotation value, so the key
     * must stay as written even if the field is renamed.
     */
    @SerializedName("live")
    private String liveURL;

    @SerializedName("thumbnail")
    private String thumbnailURL;

    public String getLiveURL() {
        return liveURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setLiveURL(String liveURL) {
        this.liveURL = liveURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }
}
