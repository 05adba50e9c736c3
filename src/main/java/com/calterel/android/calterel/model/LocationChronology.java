package com.calterel.android.calterel.model;

/**
 * One entry of the search history, stored as JSON in the "Chronology" preference. The type is
 * the locality type as a string ("0" for a town).
 */
public class LocationChronology {

    /**
     * The lid is stored as a string, so comparing it with an int lid needs a conversion.
     */
    private String lid;
    private String name;
    private String type;

    public LocationChronology(String lid, String name, String type) {
        this.lid = lid;
        this.name = name;
        this.type = type;
    }

    public String getLid() {
        return lid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
