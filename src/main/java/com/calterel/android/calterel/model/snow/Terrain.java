/*
 * Holds one resort's static terrain figures as Gson reads them from JSON, with each key named in
 * @SerializedName mapped onto its field. Nothing is computed or checked: each getter returns one
 * stored double and each setter overwrites one. The object is a plain value holder that callers
 * fill either through deserialization or through the setters.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * Gson builds instances through the implicit no-argument constructor, so a key absent from the
 * JSON leaves its field at 0.0 instead of failing. Callers cannot tell a reported zero from a
 * missing value.
 */
public class Terrain {

    @SerializedName("area")
    private double area;
    /**
     * Base and top elevations are stored as given, and nothing here requires the top to be above
     * the base.
     */
    @SerializedName("elevationBase")
    private double elevationBase;
    @SerializedName("elevationTop")
    private double elevationTop;
    @SerializedName("kmPistes")
    private double kmPistes;
    /**
     * The per-difficulty run lengths are separate from kmPistes and longestRun; no sum or maximum
     * is derived from them here.
     */
    @SerializedName("lenAdvancedRuns")
    private double lenAdvancedRuns;
    @SerializedName("lenBeginnerRuns")
    private double lenBeginnerRuns;
    @SerializedName("lenExpertRuns")
    private double lenExpertRuns;
    @SerializedName("lenIntermediateRuns")
    private double lenIntermediateRuns;
    @SerializedName("longestRun")
    private double longestRun;
    /**
     * Run counts are doubles, so a count of 42 arrives as 42.0 and must be cast or formatted to
     * show as a whole number. numRuns is stored on its own, not summed from the four difficulty
     * counts.
     */
    @SerializedName("numAdvancedRuns")
    private double numAdvancedRuns;
    @SerializedName("numBeginnerRuns")
    private double numBeginnerRuns;
    @SerializedName("numExpertRuns")
    private double numExpertRuns;
    @SerializedName("numIntermediateRuns")
    private double numIntermediateRuns;
    @SerializedName("numRuns")
    private double numRuns;
    /**
     * The per* values are stored exactly as received, with no scaling and no check that the four
     * add up to any total.
     */
    @SerializedName("perAdvancedRuns")
    private double perAdvancedRuns;
    @SerializedName("perBeginnerRuns")
    private double perBeginnerRuns;
    @SerializedName("perExpertRuns")
    private double perExpertRuns;
    @SerializedName("perIntermediateRuns")
    private double perIntermediateRuns;
    /**
     * verticalHeight comes straight from the JSON and is not computed as elevationTop minus
     * elevationBase, so the three values are independent.
     */
    @SerializedName("verticalHeight")
    private double verticalHeight;

    public double getArea() {
        return area;
    }

    public double getElevationBase() {
        return elevationBase;
    }

    public double getElevationTop() {
        return elevationTop;
    }

    public double getKmPistes() {
        return kmPistes;
    }

    public double getLenAdvancedRuns() {
        return lenAdvancedRuns;
    }

    public double getLenBeginnerRuns() {
        return lenBeginnerRuns;
    }

    public double getLenExpertRuns() {
        return lenExpertRuns;
    }

    public double getLenIntermediateRuns() {
        return lenIntermediateRuns;
    }

    public double getLongestRun() {
        return longestRun;
    }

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

    public double getNumRuns() {
        return numRuns;
    }

    public double getPerAdvancedRuns() {
        return perAdvancedRuns;
    }

    public double getPerBeginnerRuns() {
        return perBeginnerRuns;
    }

    public double getPerExpertRuns() {
        return perExpertRuns;
    }

    public double getPerIntermediateRuns() {
        return perIntermediateRuns;
    }

    public double getVerticalHeight() {
        return verticalHeight;
    }


    /**
     * Setters assign without validation, so negative or NaN values are kept as passed.
     */
    public void setArea(double area) {
        this.area = area;
    }

    public void setElevationBase(double elevationBase) {
        this.elevationBase = elevationBase;
    }

    public void setElevationTop(double elevationTop) {
        this.elevationTop = elevationTop;
    }

    public void setKmPistes(double kmPistes) {
        this.kmPistes = kmPistes;
    }

    public void setLenAdvancedRuns(double lenAdvancedRuns) {
        this.lenAdvancedRuns = lenAdvancedRuns;
    }

    public void setLenBeginnerRuns(double lenBeginnerRuns) {
        this.lenBeginnerRuns = lenBeginnerRuns;
    }

    public void setLenExpertRuns(double lenExpertRuns) {
        this.lenExpertRuns = lenExpertRuns;
    }

    public void setLenIntermediateRuns(double lenIntermediateRuns) {
        this.lenIntermediateRuns = lenIntermediateRuns;
    }

    public void setLongestRun(double longestRun) {
        this.longestRun = longestRun;
    }

    public void setNumAdvancedRuns(double numAdvancedRuns) {
        this.numAdvancedRuns = numAdvancedRuns;
    }

    public void setNumBeginnerRuns(double numBeginnerRuns) {
        this.numBeginnerRuns = numBeginnerRuns;
    }

    public void setNumExpertRuns(double numExpertRuns) {
        this.numExpertRuns = numExpertRuns;
    }

    public void setNumIntermediateRuns(double numIntermediateRuns) {
        this.numIntermediateRuns = numIntermediateRuns;
    }

    public void setNumRuns(double numRuns) {
        this.numRuns = numRuns;
    }

    public void setPerAdvancedRuns(double perAdvancedRuns) {
        this.perAdvancedRuns = perAdvancedRuns;
    }

    public void setPerBeginnerRuns(double perBeginnerRuns) {
        this.perBeginnerRuns = perBeginnerRuns;
    }

    public void setPerExpertRuns(double perExpertRuns) {
        this.perExpertRuns = perExpertRuns;
    }

    public void setPerIntermediateRuns(double perIntermediateRuns) {
        this.perIntermediateRuns = perIntermediateRuns;
    }

    public void setVerticalHeight(double verticalHeight) {
        this.verticalHeight = verticalHeight;
    }
}
