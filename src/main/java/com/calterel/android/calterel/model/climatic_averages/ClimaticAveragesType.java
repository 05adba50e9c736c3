/*
 * Kinds of period that a ClimaticAveragesPeriod can be tagged with through its type field.
 */
package com.calterel.android.calterel.model.climatic_averages;

public enum ClimaticAveragesType {
    MONTHS,
    DAYS,
    HOURS
}
