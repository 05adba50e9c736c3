/*
 * Wraps one forecast row as a string-keyed map with a flag marking the last row. The map can come
 * from the constructor or from setData, and it stays null after the no-argument constructor until
 * set.
 */
package com.calterel.android.calterel.model;

import java.util.Map;

public class MarineForecast {

    private Map<String, String> data;
    private boolean isLastRow = false;

    public Map<String, String> getData() {
        return data;
    }

    public boolean isLastRow() {
        return isLastRow;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setLastRow(boolean lastRow) {
        isLastRow = lastRow;
    }

    public MarineForecast() {}

    public MarineForecast(Map<String, String> data) {
        this.data = data;
    }
}
