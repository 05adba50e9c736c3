/*
 * Groups a place id, a place name, a second place id and a list of Ephemerides days behind
 * getters; the class itself never assigns these fields.
 */
package com.calterel.android.calterel.model.ephemerides;

import java.util.ArrayList;

public class EphemerideLocation {
    private ArrayList<Ephemerides> ephemerides;

    private int placeId;
    private String placeName;

    public ArrayList<Ephemerides> getEphemerides() {
        return ephemerides;
    }

    public int getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    private int realPlaceId;

    public int getRealPlaceId(){
        return realPlaceId;
    }
}
