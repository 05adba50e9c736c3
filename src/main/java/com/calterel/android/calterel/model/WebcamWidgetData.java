/*
 * Immutable pair of an int lid and a locality name, both fixed by the constructor and read back
 * through getters.
 */
package com.calterel.android.calterel.model;

public class WebcamWidgetData {
    private int lid;
    private String localityName;

    public WebcamWidgetData(int lid, String localityName) {
        this.lid = lid;
        this.localityName = localityName;
    }

    public int getLid() {
        return lid;
    }

    public String getLocalityName() {
        return localityName;
    }
}
