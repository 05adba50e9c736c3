/*
 * Holds a String i and a double t, and declares no accessors or constructor.
 */
package com.calterel.android.calterel.model.climatic_averages;

public class HistoryMaximumTemperature {
    private String i;

    private double t;
}
