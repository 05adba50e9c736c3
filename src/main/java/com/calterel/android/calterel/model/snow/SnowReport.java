/*
 * Holds the current snow report for one resort, read by Gson from the JSON keys named in the
 * annotations. Its report field is the entry point that SkiinfoReport walks through for open runs,
 * open lifts, snow depths and the latest snow date. The other fields carry identity and timestamp
 * details, returned as given.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class SnowReport {
    @SerializedName("activeDate")
    private String activeDate;

    @SerializedName("id")
    private int id;

    /**
     * Kept as an int. A missing key reads as 0. Nothing here ties this value to lastModifiedStr.
     */
    @SerializedName("lastModified")
    private int lastModified;

    /**
     * The JSON key uses an underscore while the field is camelCase, so the annotation is what
     * links them.
     */
    @SerializedName("lastModified_str")
    private String lastModifiedStr;

    /**
     * A null here makes every SkiinfoReport getter that chains through report throw.
     */
    @SerializedName("report")
    private Report report;

    /**
     * This name is a separate copy from SkiinfoReport's resortName. Nothing keeps the two equal.
     */
    @SerializedName("resortName")
    private String resortName;

    @SerializedName("resortShortName")
    private String resortShortName;

    public String getActiveDate() {
        return activeDate;
    }

    public int getId() {
        return id;
    }

    public int getLastModified() {
        return lastModified;
    }

    public String getLastModifiedStr() {
        return lastModifiedStr;
    }

    public Report getReport() {
        return report;
    }

    public String getResortName() {
        return resortName;
    }

    public String getResortShortName() {
        return resortShortName;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastModified(int lastModified) {
        this.lastModified = lastModified;
    }

    public void setLastModifiedStr(String lastModifiedStr) {
        this.lastModifiedStr = lastModifiedStr;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public void setResortName(String resortName) {
        this.resortName = resortName;
    }

    public void setResortShortName(String resortShortName) {
        this.resortShortName = resortShortName;
    }
}
