package com.calterel.android.calterel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ski resort promoted in the snow section, from the remote config list
 * "ski_info_highlight_resorts". As in SkiinfoMap, the region id is the JSON key "rid"; the other
 * fields bind to keys equal to their names. Without a click URL the card opens the resort's
 * forecast by its lid.
 */
public class HighlightedLifts implements Serializable {

    /**
     * Gson leaves lid at 0 when the JSON has none.
     */
    private int lid;
    private String name;
    private String title;
    private String subtitle;
    private String image;
    /**
     * Null when the JSON has no click URL. That is the case where the card falls back to the lid.
     */
    private String clickUrl;
    /**
     * The region id is kept as a string.
     */
    @SerializedName("rid")
    private String regionId;

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImage() {
        return image;
    }

    public int getLid() {
        return lid;
    }

    public String getName() {
        return name;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
