/*
 * Groups webcam localities into four serializable category lists.
 */
package com.calterel.android.calterel.model.webcam;

import java.io.Serializable;
import java.util.ArrayList;

public class HighlightedWebcams implements Serializable {
    private ArrayList<Locality> top;
    private ArrayList<Locality> marine;
    private ArrayList<Locality> cities;
    private ArrayList<Locality> snow;

    /**
     * Every getter returns the stored list itself, so changes a caller makes to it also change
     * this object.
     */
    public ArrayList<Locality> getCities() {
        return cities;
    }

    public ArrayList<Locality> getMarine() {
        return marine;
    }

    public ArrayList<Locality> getSnow() {
        return snow;
    }

    public ArrayList<Locality> getTop() {
        return top;
    }
}
