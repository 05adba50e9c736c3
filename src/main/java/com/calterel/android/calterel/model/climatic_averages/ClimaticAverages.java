/*
 * Root object that Gson fills from JSON: absolute records per month and per day, three period
 * series for days, hours and months, the daily minimum and maximum records, and the historical
 * extremes. The getters and setters only store and return references. Unit conversion happens in
 * the nested types, which take the TemperatureUnit declared here.
 */
package com.calterel.android.calterel.model.climatic_averages;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClimaticAverages {

    @SerializedName("records_assoluti_per_mese")
    private ArrayList<AbsoluteRecordForMonth> absoluteRecordsForMonth;
    @SerializedName("records_assoluti_per_giorno")
    private ArrayList<AbsoluteRecord> absoluteRecordsForDay;
    /**
     * The same ClimaticAveragesPeriod type serves all three series.
     */
    @SerializedName("giorni")
    private ClimaticAveragesPeriod days;
    @SerializedName("orarie")
    private ClimaticAveragesPeriod hours;
    @SerializedName("mesi")
    private ClimaticAveragesPeriod months;
    @SerializedName("daily_min_max_for_year")
    private DailyMinMaxForYear dailyMinMaxForYear;
    @SerializedName("min_max_storico")
    private HistoryMinMax historyMinMax;
    /**
     * Having no annotation, lid is matched to a JSON key of the same name if one exists, and it
     * can also be set with setLid.
     */
    private int lid;

    /**
     * Passed to the temperature getters of the record and period classes; any value other than
     * CELSIUS makes them convert.
     */
    public enum TemperatureUnit{
        CELSIUS,
        FAHRENHEIT
    }

    public ArrayList<AbsoluteRecord> getAbsoluteRecordsForDay() {
        return absoluteRecordsForDay;
    }

    public ArrayList<AbsoluteRecordForMonth> getAbsoluteRecordsForMonth() {
        return absoluteRecordsForMonth;
    }

    public DailyMinMaxForYear getDailyMinMaxForYear() {
        return dailyMinMaxForYear;
    }

    public ClimaticAveragesPeriod getDays() {
        return days;
    }

    public HistoryMinMax getHistoryMinMax() {
        return historyMinMax;
    }

    public ClimaticAveragesPeriod getHours() {
        return hours;
    }

    public int getLid() {
        return lid;
    }

    public ClimaticAveragesPeriod getMonths() {
        return months;
    }

    public void setAbsoluteRecordsForDay(ArrayList<AbsoluteRecord> absoluteRecordsForDay) {
        this.absoluteRecordsForDay = absoluteRecordsForDay;
    }

    public void setAbsoluteRecordsForMonth(ArrayList<AbsoluteRecordForMonth> absoluteRecordsForMonth) {
        this.absoluteRecordsForMonth = absoluteRecordsForMonth;
    }

    public void setDailyMinMaxForYear(DailyMinMaxForYear dailyMinMaxForYear) {
        this.dailyMinMaxForYear = dailyMinMaxForYear;
    }

    public void setDays(ClimaticAveragesPeriod days) {
        this.days = days;
    }

    public void setHistoryMinMax(HistoryMinMax historyMinMax) {
        this.historyMinMax = historyMinMax;
    }

    public void setHours(ClimaticAveragesPeriod hours) {
        this.hours = hours;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public void setMonths(ClimaticAveragesPeriod months) {
        this.months = months;
    }
}
