package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The localities nearest to a position, nearest first, each as its key/value map ("id", "nome",
 * ...).
 */
public class MeteoLocation implements Serializable {

    private List<Map<String, String>> locations;

    public List<Map<String, String>> getLocations() {
        return locations;
    }

    public void setLocations(List<Map<String, String>> locations) {
        this.locations = locations;
    }
}
