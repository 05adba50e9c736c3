/*
 * Carries a resort's current open-terrain status, which Gson fills from the keys named in
 * @SerializedName, alongside but apart from the static figures in Terrain. Each accessor reads or
 * writes one double with no conversion, so values reach callers exactly as the feed sent them.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * Instances come from the implicit no-argument constructor, so a key missing from the JSON leaves
 * its field at 0.0, the same value as a reported zero.
 */
public class TerrainReport {

    /**
     * These count keys share names with Terrain's, but this is a separate object, and nothing in
     * this class copies values to or from Terrain.
     */
    @SerializedName("numAdvancedRuns")
    private double numAdvancedRuns;
    @SerializedName("numBeginnerRuns")
    private double numBeginnerRuns;
    @SerializedName("numExpertRuns")
    private double numExpertRuns;
    @SerializedName("numIntermediateRuns")
    private double numIntermediateRuns;
    /**
     * numKmOpen and the openLen* lengths are stored as received; nothing here checks them against
     * the totals in Terrain.
     */
    @SerializedName("numKmOpen")
    private double numKmOpen;
    /**
     * The weekend fields are kept apart from the per-difficulty fields and are not derived from
     * them.
     */
    @SerializedName("numRunsWeekend")
    private double numRunsWeekend;
    @SerializedName("openLenAdvanced")
    private double openLenAdvanced;
    @SerializedName("openLenExpert")
    private double openLenExpert;
    @SerializedName("openLenIntermediate")
    private double openLenIntermediate;
    @SerializedName("openLenWeekend")
    private double openLenWeekend;
    /**
     * The openPer* values are not recomputed from the open lengths, so the two sets need not
     * agree.
     */
    @SerializedName("openPerAdvanced")
    private double openPerAdvanced;
    @SerializedName("openPerExpert")
    private double openPerExpert;
    @SerializedName("openPerIntermediate")
    private double openPerIntermediate;
    @SerializedName("openPerWeekend")
    private double openPerWeekend;
    /**
     * terrainOpen and trailsOpen are doubles, so a whole value such as 12 is held as 12.0 and
     * needs formatting for display.
     */
    @SerializedName("terrainOpen")
    private double terrainOpen;
    @SerializedName("trailsOpen")
    private double trailsOpen;

    public double getNumAdvancedRuns() {
        return numAdvancedRuns;
    }

    public double getNumBeginnerRuns() {
        return numBeginnerRuns;
    }

    public double getNumExpertRuns() {
        return numExpertRuns;
    }

    public double getNumIntermediateRuns() {
        return numIntermediateRuns;
    }

    public double getNumKmOpen() {
        return numKmOpen;
    }

    public double getNumRunsWeekend() {
        return numRunsWeekend;
    }

    public double getOpenLenAdvanced() {
        return openLenAdvanced;
    }

    public double getOpenLenExpert() {
        return openLenExpert;
    }

    public double getOpenLenIntermediate() {
        return openLenIntermediate;
    }

    public double getOpenLenWeekend() {
        return openLenWeekend;
    }

    public double getOpenPerAdvanced() {
        return openPerAdvanced;
    }

    public double getOpenPerExpert() {
        return openPerExpert;
    }

    public double getOpenPerIntermediate() {
        return openPerIntermediate;
    }

    public double getOpenPerWeekend() {
        return openPerWeekend;
    }

    public double getTerrainOpen() {
        return terrainOpen;
    }

    public double getTrailsOpen() {
        return trailsOpen;
    }

    /**
     * Each setter overwrites one field with no validation, and a value set here replaces whatever
     * Gson read.
     */
    public void setNumAdvancedRuns(double numAdvancedRuns) {
        this.numAdvancedRuns = numAdvancedRuns;
    }

    public void setNumExpertRuns(double numExpertRuns) {
        this.numExpertRuns = numExpertRuns;
    }

    public void setNumIntermediateRuns(double numIntermediateRuns) {
        this.numIntermediateRuns = numIntermediateRuns;
    }

    public void setNumKmOpen(double numKmOpen) {
        this.numKmOpen = numKmOpen;
    }

    public void setNumRunsWeekend(double numRunsWeekend) {
        this.numRunsWeekend = numRunsWeekend;
    }

    public void setOpenLenAdvanced(double openLenAdvanced) {
        this.openLenAdvanced = openLenAdvanced;
    }

    public void setOpenLenExpert(double openLenExpert) {
        this.openLenExpert = openLenExpert;
    }

    public void setOpenLenIntermediate(double openLenIntermediate) {
        this.openLenIntermediate = openLenIntermediate;
    }

    public void setOpenLenWeekend(double openLenWeekend) {
        this.openLenWeekend = openLenWeekend;
    }

    public void setOpenPerAdvanced(double openPerAdvanced) {
        this.openPerAdvanced = openPerAdvanced;
    }

    public void setOpenPerExpert(double openPerExpert) {
        this.openPerExpert = openPerExpert;
    }

    public void setOpenPerIntermediate(double openPerIntermediate) {
        this.openPerIntermediate = openPerIntermediate;
    }

    public void setOpenPerWeekend(double openPerWeekend) {
        this.openPerWeekend = openPerWeekend;
    }

    public void setTerrainOpen(double terrainOpen) {
        this.terrainOpen = terrainOpen;
    }

    public void setTrailsOpen(double trailsOpen) {
        this.trailsOpen = trailsOpen;
    }

}
