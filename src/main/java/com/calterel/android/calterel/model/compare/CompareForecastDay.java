/*
 * Holds one comparison day: a base forecast source, the other sources set against it, the day's
 * index and label, a forecast count ceiling and a single-day flag. Every value comes from the
 * constructor and is only read back through getters. The list of other sources is stored as the
 * same reference the caller passed in, so later changes the caller makes to that list show here.
 */
package com.calterel.android.calterel.model.compare;

import java.util.List;

public class CompareForecastDay {
    private int dayIndex;
    private String day;
    private ForecastSource baseSource;
    private List<ForecastSource> otherSources;
    private int maxForecastCount;
    private boolean isSingleDay;

    public CompareForecastDay(int dayIndex, String day, ForecastSource baseSource, List<ForecastSource> otherSources, int maxForecastCount, boolean isSingleDay) {
        this.dayIndex = dayIndex;
        this.day = day;
        this.baseSource = baseSource;
        this.otherSources = otherSources;
        this.maxForecastCount = maxForecastCount;
        this.isSingleDay = isSingleDay;
    }

    public ForecastSource getBaseSource() {
        return baseSource;
    }

    public String getDay() {
        return day;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getMaxForecastCount() {
        return maxForecastCount;
    }

    public List<ForecastSource> getOtherSources() {
        return otherSources;
    }

    public boolean isSingleDay() {
        return isSingleDay;
    }
}
