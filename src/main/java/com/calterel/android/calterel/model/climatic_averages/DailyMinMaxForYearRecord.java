/*
 * Gson-mapped daily record holding a date string, an int symbol, a maximum and minimum
 * temperature, and a p_sum value. Temperatures are stored in Celsius as doubles. For other units
 * they are cast to float before conversion.
 */
package com.calterel.android.calterel.model.climatic_averages;

import com.google.gson.annotations.SerializedName;
import com.calterel.android.calterel.utils.TempUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyMinMaxForYearRecord {
    /** data nel formato "yyyyMMdd" */
    @SerializedName("date")
    private String date;
    @SerializedName("symbol")
    private int symbol;
    @SerializedName("t_max")
    private double maxTemperature;
    @SerializedName("t_min")
    private double minimumTemperature;
    @SerializedName("p_sum")
    private double pSum;

    public String getDate() {
        return date;
    }

    /**
     * Reorders the stored digits into day/month/year with slashes, using the device locale for the
     * output; when parsing fails or yields null, the raw string is returned instead.
     */
    public String getFormattedDate(){
        try {
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
            if (d == null)
                return date;
            return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    public double getMaxTemperature(ClimaticAverages.TemperatureUnit unit) {
        if (unit.equals(ClimaticAverages.TemperatureUnit.CELSIUS))
            return maxTemperature;
        // The float cast drops double precision before conversion, and the result widens back to
        // double on return.
        return TempUtils.convertCelsiusToFahrenheit((float) maxTemperature);
    }

    public double getMinimumTemperature(ClimaticAverages.TemperatureUnit unit) {
        if (unit.equals(ClimaticAverages.TemperatureUnit.CELSIUS))
            return minimumTemperature;
        return TempUtils.convertCelsiusToFahrenheit((float) minimumTemperature);
    }

    public int getSymbol() {
        return symbol;
    }

    public double getpSum() {
        return pSum;
    }
}
