/*
 * Holds a String i and a double t, with no accessors or constructor declared.
 */
package com.calterel.android.calterel.model.climatic_averages;

public class HistoryMinimumTemperature {
    private String i;

    private double t;
}
