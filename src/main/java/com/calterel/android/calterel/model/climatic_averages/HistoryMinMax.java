/*
 * Pairs the objects read from the JSON keys "max" and "min"; the class declares no getters.
 */
package com.calterel.android.calterel.model.climatic_averages;

import com.google.gson.annotations.SerializedName;

public class HistoryMinMax {
    @SerializedName("max")
    private HistoryMaximumTemperature max;
    @SerializedName("min")
    private HistoryMinimumTemperature min;
}
