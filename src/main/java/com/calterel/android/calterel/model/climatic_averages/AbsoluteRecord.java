/*
 * Gson-mapped pair of maximum and minimum temperatures, with the year of each. Temperatures are
 * held in Celsius. Each getter returns the stored value for CELSIUS and converts through TempUtils
 * for any other unit.
 */
package com.calterel.android.calterel.model.climatic_averages;

import com.google.gson.annotations.SerializedName;
import com.calterel.android.calterel.utils.TempUtils;

public class AbsoluteRecord{

    /**
     * Each field is filled from the JSON key named in its annotation, not from the field name.
     */
    @SerializedName("t_max")
    private float maxTemperature;

    @SerializedName("t_min")
    private float minimumTemperature;

    @SerializedName("y_max")
    private int yearOfMaximumTemperature;

    @SerializedName("y_min")
    private int yearOfMinimumTemperature;

    /**
     * The unit must not be null, because equals is called on it.
     */
    public float getMaxTemperature(ClimaticAverages.TemperatureUnit unit) {
        if (unit.equals(ClimaticAverages.TemperatureUnit.CELSIUS))
            return maxTemperature;
        return TempUtils.convertCelsiusToFahrenheit(maxTemperature);
    }

    public float getMinimumTemperature(ClimaticAverages.TemperatureUnit unit) {
        if (unit.equals(ClimaticAverages.TemperatureUnit.CELSIUS))
            return minimumTemperature;
        return TempUtils.convertCelsiusToFahrenheit(minimumTemperature);
    }

    public int getYearOfMaximumTemperature() {
        return yearOfMaximumTemperature;
    }

    public int getYearOfMinimumTemperature() {
        return yearOfMinimumTemperature;
    }
}
