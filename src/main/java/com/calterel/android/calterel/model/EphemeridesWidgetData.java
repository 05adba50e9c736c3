package com.calterel.android.calterel.model;

/**
 * Marks the ephemerides widget row of the day detail list.
 */
public class EphemeridesWidgetData extends DayWidgetData {

    public EphemeridesWidgetData(Meteo meteoInfo, int dayIndex) {
        // The base class picks the date: the day's "data", or today plus dayIndex.
        super(meteoInfo, dayIndex);
    }
}
