package com.calterel.android.calterel.model.weather;

import java.io.Serializable;

/**
 * GeoJSON point of a station: "coordinates" holds longitude, then latitude.
 */
public class CentralinaGeometry implements Serializable {

    private double[] coordinates;

    public double getLatitude() {
        return coordinates[1];
    }

    public double getLongitude() {
        return coordinates[0];
    }
}
