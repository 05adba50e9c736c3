package com.calterel.android.calterel.model;

/**
 * The footer row of the day detail list: the day's solar production, when the feed has it, and
 * the buttons to compare forecasts and to scroll to the marine forecast.
 */
public class DayForecastBottomItem {

    private String totalWatt;
    private String wattImpianto;
    private boolean canShowCompareForecasts = false;
    private boolean canShowScrollForMarine = false;

    /**
     * True when either button applies. Both flags start false, so no button shows until a setter
     * enables one.
     */
    public boolean canShowButton() {
        return canShowCompareForecasts || canShowScrollForMarine;
    }

    public boolean canShowCompareForecasts() {
        return canShowCompareForecasts;
    }

    /**
     * Needs both values. If only one is set, the solar section stays hidden.
     */
    public boolean canShowSolarData() {
        return totalWatt != null && wattImpianto != null;
    }

    public String getTotalWatt() {
        return totalWatt;
    }

    public String getWattImpianto() {
        return wattImpianto;
    }

    public void setCanShowCompareForecasts(boolean canShowCompareForecasts) {
        this.canShowCompareForecasts = canShowCompareForecasts;
    }

    public void setCanShowScrollForMarine(boolean canShowScrollForMarine) {
        this.canShowScrollForMarine = canShowScrollForMarine;
    }

    /**
     * @param totalWatt    the day's total production ("watt_totali")
     * @param wattImpianto the production of a 3 kW system ("impianto_3kw")
     */
    public void setSolarWattData(String totalWatt, String wattImpianto) {
        // Set as a pair, so a null in either one hides the solar data.
        this.totalWatt = totalWatt;
        this.wattImpianto = wattImpianto;
    }
}
