/*
 * Holds a map center, a zoom and a place name for a radar map card, plus whether it sits in a
 * header. The constructor fixes zoom at 8, and only the header flag has a setter.
 */
package com.calterel.android.calterel.model;

public class InteractiveRadarMapWidget {

    private float latitude = 0.f, longitude = 0.f;
    private float zoom = 0.f;

    /**
     * Starts false, so a new instance is not in a header until setInHeader(true).
     */
    private boolean isInHeader = false;
    private String locationName = "";

    public InteractiveRadarMapWidget(float latitude, float longitude, String locationName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = 8.f;
        this.locationName = locationName;
    }

    public float getLatitude() {
        return latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isInHeader() {
        return isInHeader;
    }

    public void setInHeader(boolean inHeader) {
        isInHeader = inHeader;
    }
}
