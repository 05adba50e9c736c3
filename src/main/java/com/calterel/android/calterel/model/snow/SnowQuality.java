/*
 * Describes snow conditions as an on-slope part, an off-slope part and a condition text. The
 * on-slope part is what SkiinfoReport reads for snow depths and surface descriptions.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class SnowQuality {

    @SerializedName("offSlope")
    private OffSlope offSlope;

    /**
     * When null, the four SkiinfoReport snow getters that chain through it throw.
     */
    @SerializedName("onSlope")
    private OnSlope onSlope;

    /**
     * Returned as raw text, with no mapping to fixed values.
     */
    @SerializedName("snowCondition")
    private String snowCondition;

    public OffSlope getOffSlope() {
        return offSlope;
    }

    public OnSlope getOnSlope() {
        return onSlope;
    }

    public String getSnowCondition() {
        return snowCondition;
    }

    public void setOffSlope(OffSlope offSlope) {
        this.offSlope = offSlope;
    }

    public void setOnSlope(OnSlope onSlope) {
        this.onSlope = onSlope;
    }

    public void setSnowCondition(String snowCondition) {
        this.snowCondition = snowCondition;
    }
}
