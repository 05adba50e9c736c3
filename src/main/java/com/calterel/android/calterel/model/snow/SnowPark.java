/*
 * Holds a resort's fixed snow-park totals, filled by Gson from the JSON keys named in the
 * annotations. numParks is the value SkiinfoReport.getNrSnowpark returns. The int fields read as 0
 * when their key is missing.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class SnowPark {
    /**
     * Stored as read, not computed from the jumps, pipes and rails counts, so it need not equal
     * their sum.
     */
    @SerializedName("featuresTotal")
    private int featuresTotal;

    @SerializedName("numParkJumps")
    private int numParkJumps;

    @SerializedName("numParkPipes")
    private int numParkPipes;

    @SerializedName("numParkRails")
    private int numParkRails;

    @SerializedName("numParks")
    private int numParks;

    public int getFeaturesTotal() {
        return featuresTotal;
    }

    public int getNumParkJumps() {
        return numParkJumps;
    }

    public int getNumParkPipes() {
        return numParkPipes;
    }

    public int getNumParkRails() {
        return numParkRails;
    }

    public int getNumParks() {
        return numParks;
    }

    public void setFeaturesTotal(int featuresTotal) {
        this.featuresTotal = featuresTotal;
    }

    public void setNumParkJumps(int numParkJumps) {
        this.numParkJumps = numParkJumps;
    }

    public void setNumParkPipes(int numParkPipes) {
        this.numParkPipes = numParkPipes;
    }

    public void setNumParkRails(int numParkRails) {
        this.numParkRails = numParkRails;
    }

    public void setNumParks(int numParks) {
        this.numParks = numParks;
    }
}
