/*
 * Holds air-quality values that a parser sets one by one through the setters and the views read
 * back through the getters, with no checks or conversions. The real-time reading and each of the
 * three days carry the same three values: an index, its label and its colour.
 */
package com.calterel.android.calterel.model;

/**
 * The air-quality widget data of a locality: the current index and those of the next three days
 * (with their label and flag colour) and the pollen level.
 */
public class AirQuality {

    /**
     * Int indices stay 0 and strings stay null until their setter runs, so readers get 0 or null
     * for anything the data did not fill.
     */
    private int realTimeIndex;
    private String realTimeIndexLabel;
    /**
     * The colour is kept as the text the data gives; nothing here parses or checks it.
     */
    private String realTimeValueColor;
    /**
     * day1 to day3 follow the order of the next three days, each with an index, a label and a
     * colour like the real-time set.
     */
    private int day1Index;
    private String day1IndexLabel;
    private String day1ValueColor;
    private int day2Index;
    private String day2IndexLabel;
    private String day2ValueColor;
    private int day3Index;
    private String day3IndexLabel;
    private String day3ValueColor;
    /**
     * Pollen is kept as text, unlike the int indices.
     */
    private String pollenValue;
    /**
     * False unless setMarineOrMountain sets it.
     */
    private boolean marineOrMountain;

    public int getDay1Index() {
        return day1Index;
    }

    public String getDay1ValueColor() {
        return day1ValueColor;
    }

    public int getDay2Index() {
        return day2Index;
    }

    public String getDay2ValueColor() {
        return day2ValueColor;
    }

    public int getDay3Index() {
        return day3Index;
    }

    public String getDay3ValueColor() {
        return day3ValueColor;
    }

    public String getPollenValue() {
        return pollenValue;
    }

    public int getRealTimeIndex() {
        return realTimeIndex;
    }

    public String getRealTimeIndexLabel() {
        return realTimeIndexLabel;
    }

    public String getRealTimeValueColor() {
        return realTimeValueColor;
    }

    public boolean isMarineOrMountain() {
        return marineOrMountain;
    }

    /**
     * Each setter stores its value unchanged and on its own; setting a day's index updates neither
     * its label nor its colour.
     */
    public void setDay1Index(int day1Index) {
        this.day1Index = day1Index;
    }

    public void setDay1IndexLabel(String day1IndexLabel) {
        this.day1IndexLabel = day1IndexLabel;
    }

    public void setDay1ValueColor(String day1ValueColor) {
        this.day1ValueColor = day1ValueColor;
    }

    public void setDay2Index(int day2Index) {
        this.day2Index = day2Index;
    }

    public void setDay2IndexLabel(String day2IndexLabel) {
        this.day2IndexLabel = day2IndexLabel;
    }

    public void setDay2ValueColor(String day2ValueColor) {
        this.day2ValueColor = day2ValueColor;
    }

    public void setDay3Index(int day3Index) {
        this.day3Index = day3Index;
    }

    public void setDay3IndexLabel(String day3IndexLabel) {
        this.day3IndexLabel = day3IndexLabel;
    }

    public void setDay3ValueColor(String day3ValueColor) {
        this.day3ValueColor = day3ValueColor;
    }

    public void setMarineOrMountain(boolean marineOrMountain) {
        this.marineOrMountain = marineOrMountain;
    }

    public void setPollenValue(String pollenValue) {
        this.pollenValue = pollenValue;
    }

    public void setRealTimeIndex(int realTimeIndex) {
        this.realTimeIndex = realTimeIndex;
    }

    public void setRealTimeIndexLabel(String realTimeIndexLabel) {
        this.realTimeIndexLabel = realTimeIndexLabel;
    }

    public void setRealTimeValueColor(String realTimeValueColor) {
        this.realTimeValueColor = realTimeValueColor;
    }
}
