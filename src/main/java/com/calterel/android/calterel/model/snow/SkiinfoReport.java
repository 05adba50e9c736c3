/*
 * Is the root of a resort's snow report as read from JSON. It joins two branches: info, which
 * holds the resort's fixed terrain, lift and park totals, and snowreport, which holds the current
 * open counts and snow conditions. Most getters walk a chain through one branch and return a
 * number or text for display, e.g. getOpenRuns goes snowreport, then report, then terrainReport.
 * Only a few getters check their root for null, and none check the nested objects. Callers should
 * use isValid before the others, and even then a null nested object throws NullPointerException.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SkiinfoReport {

    /**
     * This field and snowreport are the two roots that almost every derived getter reads through.
     */
    @SerializedName("info")
    private Info                    info;
    /**
     * Has no annotation, so Gson reads it from the JSON key "lid".
     */
    private int                     lid;
    @SerializedName("links")
    private LinksUpper              links;
    @SerializedName("resortId")
    private int                     resortId;
    @SerializedName("resortName")
    private String                  resortName;
    @SerializedName("resortProvider")
    private String                  resortProvider;
    /**
     * This field and the next have getters but no setters. With no annotation, they are read under
     * their own names.
     */
    private String                  resortProviderFullName;
    private String                  resortProviderLink;

    @SerializedName("snowreport")
    private SnowReport              snowreport;


    //Getters
    public double getBlackOpenRuns() {
        return getSnowreport().getReport().getTerrainReport().getNumExpertRuns();
    }

    /**
     * Blue maps to the intermediate run count.
     */
    public double getBlueOpenRuns() {
        return getSnowreport().getReport().getTerrainReport().getNumIntermediateRuns();
    }

    public double getElevationBase() {
        return getInfo().getTerrain().getElevationBase();
    }

    public double getElevationTop() {
        return getInfo().getTerrain().getElevationTop();
    }

    /**
     * Green maps to the beginner run count.
     */
    public double getGreenOpenRuns() {
        return getSnowreport().getReport().getTerrainReport().getNumBeginnerRuns();
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Returns 0 when info is missing. A missing terrain object inside info still throws.
     */
    public int getKmPistes() {

        if (getInfo() == null)
            return 0;

        // The (int) cast narrows the value. A fractional value such as 12.9 loses its fraction and
        // becomes 12.
        return (int) getInfo().getTerrain().getKmPistes();
    }

    /**
     * Turns the report's year-month-day text into day/month/year. It returns "N/D" when the date
     * is null or fails to parse. Note that snowreport and report themselves are not checked for
     * null.
     */
    public String getLatestSnow() {

        String latestSnowDate = getSnowreport().getReport().getLatestSnowDate();

        if (latestSnowDate == null)
            return "N/D";

        // Both formatters are created on every call. SimpleDateFormat is not thread-safe, and
        // local instances are never shared between threads.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

        try {
            // DateFormat.parse reads from the start of the text and can ignore any text after a
            // matching date. SimpleDateFormat is lenient by default, so an out-of-range field
            // rolls over into the next unit instead of failing.
            return sdf2.format(sdf1.parse(latestSnowDate));
        }
        catch (ParseException e) {
            // A parse failure is printed but not rethrown, so the caller sees only the "N/D"
            // fallback.
            e.printStackTrace();
            return "N/D";
        }
    }

    public int getLid() {
        return lid;
    }

    public LinksUpper getLinks() {
        return links;
    }

    /**
     * Reads the number of parks from the resort's fixed info, not from the current report.
     */
    public int getNrSnowpark() {
        return getInfo().getSnowPark().getNumParks();
    }

    /**
     * This and the other lift-type getters read fixed counts from info and its lifts object,
     * without any null guard.
     */
    public int getNumDoubleChairs() {
        return getInfo().getLifts().getNumDoubleChairs();
    }

    public int getNumEightLifts() {
        return getInfo().getLifts().getNumEightLifts();
    }

    public int getNumGondolasTrans() {
        return getInfo().getLifts().getNumGondolasTrans();
    }

    public int getNumHighSpeedQuads() {
        return getInfo().getLifts().getNumHighSpeedQuads();
    }

    public int getNumHighSpeedSix() {
        return getInfo().getLifts().getNumHighSpeedSix();
    }

    public int getNumQuadChairs() {
        return getInfo().getLifts().getNumQuadChairs();
    }

    public int getNumSurfaceLifts() {
        return getInfo().getLifts().getNumSurfaceLifts();
    }

    public int getNumTripleChairs() {
        return getInfo().getLifts().getNumTripleChairs();
    }

    /**
     * Guards only snowreport. A null report or terrainReport still throws. The cast drops any
     * fraction.
     */
    public int getOpenKmPistes() {

        if (getSnowreport() == null)
            return 0;

        return (int) getSnowreport().getReport().getTerrainReport().getNumKmOpen();
    }

    /**
     * Returns 0 when snowreport is missing. Otherwise it reads the open-lift count through report
     * and liftsReport.
     */
    public int getOpenLifts() {

        if (getSnowreport() == null)
            return 0;

        return getSnowreport().getReport().getLiftsReport().getLiftsOpen();
    }

    /**
     * Adds the open runs of all four difficulty levels, e.g. 3 beginner + 5 intermediate + 4
     * advanced + 2 expert = 14. It returns 0 when snowreport is missing.
     */
    public double getOpenRuns() {

        if (getSnowreport() == null)
            return 0;

        TerrainReport terrainReport = getSnowreport().getReport().getTerrainReport();

        return terrainReport.getNumBeginnerRuns() + terrainReport.getNumIntermediateRuns() + terrainReport.getNumAdvancedRuns() + terrainReport.getNumExpertRuns();
    }

    /**
     * Red maps to the advanced run count.
     */
    public double getRedOpenRuns() {
        return getSnowreport().getReport().getTerrainReport().getNumAdvancedRuns();
    }

    public int getResortId() {
        return resortId;
    }

    public String getResortName() {
        return resortName;
    }

    public String getResortProvider() {
        return resortProvider;
    }

    public String getResortProviderFullName() {
        return resortProviderFullName;
    }

    public String getResortProviderLink() {
        return resortProviderLink;
    }

    /**
     * This getter and the three after it read snow depth and surface text from the on-slope part
     * of the snow quality.
     */
    public int getSnowLowerDepth() {
        return getSnowreport().getReport().getSnowQuality().getOnSlope().getLowerDepth();
    }

    public String getSnowSurfaceBottom() {
        return getSnowreport().getReport().getSnowQuality().getOnSlope().getSurfaceBottom();
    }

    public String getSnowSurfaceTop() {
        return getSnowreport().getReport().getSnowQuality().getOnSlope().getSurfaceTop();
    }

    public int getSnowUpperDepth() {
        return getSnowreport().getReport().getSnowQuality().getOnSlope().getUpperDepth();
    }

    public SnowReport getSnowreport() {
        return snowreport;
    }

    /**
     * The total-run getters read fixed counts from info's terrain, while the open-run getters read
     * from snowreport.
     */
    public double getTotalBlackRuns() {
        return getInfo().getTerrain().getNumExpertRuns();
    }

    public double getTotalBlueRuns() {
        return getInfo().getTerrain().getNumIntermediateRuns();
    }

    public double getTotalGreenRuns() {
        return getInfo().getTerrain().getNumBeginnerRuns();
    }

    /**
     * Returns 0 when info is missing. The guard does not cover a missing lifts object.
     */
    public int getTotalLifts() {

        if (getInfo() == null)
            return 0;

        return getInfo().getLifts().getNumLifts();
    }

    public double getTotalRedRuns() {
        return getInfo().getTerrain().getNumAdvancedRuns();
    }

    /**
     * Reads the terrain's own total run count instead of adding the four level totals, unlike
     * getOpenRuns.
     */
    public double getTotalRuns() {

        if (getInfo() == null)
            return 0;

        return getInfo().getTerrain().getNumRuns();
    }

    public double getVerticalHeight() {
        return getInfo().getTerrain().getVerticalHeight();
    }

    /**
     * True when both roots are present. Nested objects are not checked, so a true result does not
     * guarantee every getter will succeed.
     */
    public boolean isValid() {
        return getInfo() != null && getSnowreport() != null;
    }


    //Setters
    public void setInfo(Info info) {
        this.info = info;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public void setLinks(LinksUpper links) {
        this.links = links;
    }

    public void setResortId(int resortId) {
        this.resortId = resortId;
    }

    public void setResortName(String resortName) {
        this.resortName = resortName;
    }

    public void setResortProvider(String resortProvider) {
        this.resortProvider = resortProvider;
    }

    public void setSnowreport(SnowReport snowreport) {
        this.snowreport = snowreport;
    }
}
