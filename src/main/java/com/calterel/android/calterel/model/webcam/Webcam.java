/*
 * Holds one webcam's details as a serializable object with read-only getters, in a form that Gson
 * can map from JSON.
 */
package com.calterel.android.calterel.model.webcam;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Webcam implements Serializable {
    /**
     * Gson reads the JSON key "referral_url" into this field; the other fields use their own names
     * as keys.
     */
    @SerializedName("referral_url")
    private String referralUrl;
    private int sourceType;
    private String thumbnail;
    /**
     * wid is a long, so it can hold identifiers beyond the int range.
     */
    private long wid;
    private String description;
    private String name;
    private int position;
    private String snippet;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getReferralUrl() {
        return referralUrl;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getWid() {
        return wid;
    }
}
