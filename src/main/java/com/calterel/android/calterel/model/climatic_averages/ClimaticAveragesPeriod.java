/*
 * Gson-mapped series of daily, hourly or monthly values. It holds separate lists for maximum,
 * minimum and mean temperature, mean humidity and precipitation, plus dates and a type tag. The
 * three temperature getters take a unit: for CELSIUS they return a new list with each value
 * rounded to one decimal, and otherwise they pass the stored list to TempUtils for conversion. The
 * other getters return the stored lists themselves.
 */
package com.calterel.android.calterel.model.climatic_averages;

import com.google.gson.annotations.SerializedName;
import com.calterel.android.calterel.utils.TempUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.stream.Collectors;

public class ClimaticAveragesPeriod{
    /**
     * Not annotated; it is set through setType or the chaining setTypeEnum, and both write this
     * same field.
     */
    private ClimaticAveragesType type;

    private ArrayList<Date> dates;


    /**
     * Temperature lists hold Celsius values, since the getters convert from Celsius for any other
     * unit.
     */
    @SerializedName("t_max")
    private ArrayList<Float> maximumTemperatures;
    @SerializedName("t_min")
    private ArrayList<Float> minimumTemperatures;
    @SerializedName("t_mean")
    private ArrayList<Float> averageTemperatures;
    @SerializedName("um_mean")
    private ArrayList<Float> averageUmidityPercentages;
    @SerializedName("p_mean")
    private ArrayList<Integer> precipitations;

    public ArrayList<Float> getAverageTemperatures(ClimaticAverages.TemperatureUnit unit) {
        // Rounding example: 12.34 becomes 123.4, Math.round gives 123, and dividing by 10f yields
        // 12.3; -2.36 gives -23.6, which rounds to -24 and yields -2.4. The stored list is left
        // unchanged.
        if (unit.equals(ClimaticAverages.TemperatureUnit.CELSIUS))
            return averageTemperatures.stream()
                    .map(f -> Math.round(f * 10f) / 10f)
                    .collect(Collectors.toCollection(ArrayList::new));
        // No rounding is applied here; whatever TempUtils returns is passed straight through.
        return TempUtils.convertCelsiusToFahrenheitList(averageTemperatures);
    }

    public ArrayList<Float> getAverageUmidityPercentages() {
        return averageUmidityPercentages;
    }

    public ArrayList<Date> getDates() {
        return dates;
    }

    public ArrayList<Float> getMaximumTemperatures(ClimaticAverages.TemperatureUnit unit) {
        if (unit.equals(ClimaticAverages.TemperatureUnit.CELSIUS))
            return maximumTemperatures.stream()
                    .map(f -> Math.round(f * 10f) / 10f)
                    .collect(Collectors.toCollection(ArrayList::new));
        return TempUtils.convertCelsiusToFahrenheitList(maximumTemperatures);
    }

    public ArrayList<Float> getMinimumTemperatures(ClimaticAverages.TemperatureUnit unit) {
        if (unit.equals(ClimaticAverages.TemperatureUnit.CELSIUS))
            return minimumTemperatures.stream()
                    .map(f -> Math.round(f * 10f) / 10f)
                    .collect(Collectors.toCollection(ArrayList::new));
        return TempUtils.convertCelsiusToFahrenheitList(minimumTemperatures);
    }

    public ArrayList<Integer> getPrecipitations() {
        return precipitations;
    }

    public ClimaticAveragesType getType() {
        return type;
    }

    /**
     * Returns the same field as getType.
     */
    public ClimaticAveragesType getTypeEnum() {
        return type;
    }

    public void setAverageTemperatures(ArrayList<Float> averageTemperatures) {
        this.averageTemperatures = averageTemperatures;
    }

    public void setAverageUmidityPercentages(ArrayList<Float> averageUmidityPercentages) {
        this.averageUmidityPercentages = averageUmidityPercentages;
    }

    public void setDates(ArrayList<Date> dates) {
        this.dates = dates;
    }

    public void setMaximumTemperatures(ArrayList<Float> maximumTemperatures) {
        this.maximumTemperatures = maximumTemperatures;
    }

    public void setMinimumTemperatures(ArrayList<Float> minimumTemperatures) {
        this.minimumTemperatures = minimumTemperatures;
    }

    public void setPrecipitations(ArrayList<Integer> precipitations) {
        this.precipitations = precipitations;
    }

    public void setType(ClimaticAveragesType type) {
        this.type = type;
    }

    /**
     * Returns this, so a period can be tagged and used in a single expression.
     */
    public ClimaticAveragesPeriod setTypeEnum(ClimaticAveragesType type) {
        this.type = type;
        return this;
    }
}
