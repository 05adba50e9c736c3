package com.calterel.android.calterel.model;

/**
 * Marks the climatic averages widget row of the day detail list.
 */
public class ClimaticAveragesWidgetData extends DayWidgetData {

    public ClimaticAveragesWidgetData(Meteo meteoInfo, int dayIndex) {
        // The base class picks the date: the day's "data", or today plus dayIndex.
        super(meteoInfo, dayIndex);
    }
}
