/*
 * Holds recent snowfall amounts for three time windows, plus a phone number and the date the snow
 * was reported. Gson fills each field from the annotated JSON key.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class Snowfall {

    @SerializedName("callAheadPhone")
    private String callAheadPhone;

    /**
     * The three amounts are ints, so a missing key reads as 0, the same as no snowfall. Nothing
     * checks that the longer windows hold at least the shorter ones.
     */
    @SerializedName("snow24h")
    private int snow24h;

    @SerializedName("snow48h")
    private int snow48h;

    @SerializedName("snow72h")
    private int snow72h;

    /**
     * Kept as raw text. Unlike the report's latest snow date, it is never reformatted.
     */
    @SerializedName("snowReportedDate")
    private String snowReportedDate;

    public String getCallAheadPhone() {
        return callAheadPhone;
    }

    public int getSnow24h() {
        return snow24h;
    }

    public int getSnow48h() {
        return snow48h;
    }

    public int getSnow72h() {
        return snow72h;
    }

    public String getSnowReportedDate() {
        return snowReportedDate;
    }

    public void setCallAheadPhone(String callAheadPhone) {
        this.callAheadPhone = callAheadPhone;
    }

    public void setSnow24h(int snow24h) {
        this.snow24h = snow24h;
    }

    public void setSnow48h(int snow48h) {
        this.snow48h = snow48h;
    }

    public void setSnow72h(int snow72h) {
        this.snow72h = snow72h;
    }

    public void setSnowReportedDate(String snowReportedDate) {
        this.snowReportedDate = snowReportedDate;
    }
}
