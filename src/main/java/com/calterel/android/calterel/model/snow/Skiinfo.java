/*
 * Pairs a string identifier with one SkiinfoMap record. The public constructor is the only way for
 * code outside the class to build one, and it requires both values; after that, either can be
 * replaced through its setter.
 */
package com.calterel.android.calterel.model.snow;

/**
 * Ski info model
 */
public class Skiinfo {

    /**
     * This private no-argument constructor stops other classes from creating an instance with both
     * fields left null.
     */
    private Skiinfo() {}

    /**
     * Unlike most fields in this package, this field and skiinfoMap carry no serialization
     * annotation.
     */
    private String              meteoId;
    private SkiinfoMap          skiinfoMap;

    /**
     * Getter
     */
    public String getMeteoId() {
        return meteoId;
    }
    public SkiinfoMap getSkiinfoMap() {
        return skiinfoMap;
    }

    /**
     * Setter
     */
    public void setMeteoId(String meteoId) {
        this.meteoId = meteoId;
    }
    public void setSkiinfoMap(SkiinfoMap skiinfoMap) {
        this.skiinfoMap = skiinfoMap;
    }

    /**
     * Constructor
     * @param meteoId
     * @param skiinfoMap
     */
    public Skiinfo(String meteoId, SkiinfoMap skiinfoMap) {

        this.meteoId = meteoId;
        this.skiinfoMap = skiinfoMap;
    }
}
