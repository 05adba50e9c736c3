package com.calterel.android.calterel.model;

import java.util.Map;

/**
 * The sea water temperature row of the day detail list, with the feed's "acqua" values.
 */
public class MarineWaterTemperature {

    private final Map<String, String> data;

    public MarineWaterTemperature(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
