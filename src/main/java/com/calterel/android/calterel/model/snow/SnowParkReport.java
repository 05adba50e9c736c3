/*
 * Holds the current open counts for a resort's snow parks and when the parks were last reshaped,
 * filled by Gson from the annotated JSON keys. It is package-private, and missing numeric keys
 * read as 0.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

class SnowParkReport {
    /**
     * featuresOpen is not derived from jumpsOpen and railsOpen.
     */
    @SerializedName("featuresOpen")
    private int featuresOpen;

    @SerializedName("jumpsOpen")
    private int jumpsOpen;

    /**
     * The reshaped moment appears twice, as text here and as a number in parkReshapedEpoch.
     * Nothing in this class checks that the two agree.
     */
    @SerializedName("parkReshapedDate")
    private String parkReshapedDate;

    /**
     * Kept as a Java int, so any value beyond the int range cannot be held in this field.
     */
    @SerializedName("parkReshapedEpoch")
    private int parkReshapedEpoch;

    @SerializedName("railsOpen")
    private int railsOpen;

    @SerializedName("snowparksOpen")
    private int snowparksOpen;

    public int getFeaturesOpen() {
        return featuresOpen;
    }

    public int getJumpsOpen() {
        return jumpsOpen;
    }

    public String getParkReshapedDate() {
        return parkReshapedDate;
    }

    public int getParkReshapedEpoch() {
        return parkReshapedEpoch;
    }

    public int getRailsOpen() {
        return railsOpen;
    }

    public int getSnowparksOpen() {
        return snowparksOpen;
    }

    public void setFeaturesOpen(int featuresOpen) {
        this.featuresOpen = featuresOpen;
    }

    public void setJumpsOpen(int jumpsOpen) {
        this.jumpsOpen = jumpsOpen;
    }

    public void setParkReshapedDate(String parkReshapedDate) {
        this.parkReshapedDate = parkReshapedDate;
    }

    public void setParkReshapedEpoch(int parkReshapedEpoch) {
        this.parkReshapedEpoch = parkReshapedEpoch;
    }

    public void setRailsOpen(int railsOpen) {
        this.railsOpen = railsOpen;
    }

    public void setSnowparksOpen(int snowparksOpen) {
        this.snowparksOpen = snowparksOpen;
    }
}
