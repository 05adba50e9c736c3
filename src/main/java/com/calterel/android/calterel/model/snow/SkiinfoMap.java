/*
 * Holds a summary for a single resort: its id, name, province and region codes, lift counts, snow
 * depths and the date of the latest snow. Gson fills three fields from the short JSON keys "n",
 * "pid" and "rid". The others are read under their own Java names by Gson's default naming, so
 * renaming any unannotated field changes which JSON key it reads.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * Ski info model
 */
public class SkiinfoMap {

    private int         id;
    private String      latestSnowDate;
    /**
     * The JSON key is the single letter "n", so the annotation must stay when this field is
     * renamed.
     */
    @SerializedName("n")
    private String      name;
    /**
     * openLifts and totalLifts are independent values. Nothing here checks that openLifts stays at
     * or below totalLifts.
     */
    private int         openLifts;
    /**
     * Maps JSON key "pid" to province. The stored value is whatever string the input gives.
     */
    @SerializedName("pid")
    private String      province;
    @SerializedName("rid")
    private String      regionId;
    /**
     * Both snow depths are doubles, so a missing key reads as 0.0, the same as a reported depth of
     * zero.
     */
    private double      snowOnBase;
    private double      snowOnTop;
    private int         totalLifts;


    /**
     * Getter
     */
    public int getId() {
        return id;
    }

    /**
     * Returned as raw text with no parsing or reformatting.
     */
    public String getLatestSnowDate() {
        return latestSnowDate;
    }

    public String getName() {
        return name;
    }

    public int getOpenLifts() {
        return openLifts;
    }

    public String getProvince() {
        return province;
    }

    public String getRegionId() {
        return regionId;
    }

    public double getSnowOnBase() {
        return snowOnBase;
    }

    public double getSnowOnTop() {
        return snowOnTop;
    }

    public int getTotalLifts() {
        return totalLifts;
    }


    /**
     * Setter
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLatestSnowDate(String latestSnowDate) {
        this.latestSnowDate = latestSnowDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenLifts(int openLifts) {
        this.openLifts = openLifts;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setSnowOnBase(double snowOnBase) {
        this.snowOnBase = snowOnBase;
    }

    public void setSnowOnTop(double snowOnTop) {
        this.snowOnTop = snowOnTop;
    }

    public void setTotalLifts(int totalLifts) {
        this.totalLifts = totalLifts;
    }
}
