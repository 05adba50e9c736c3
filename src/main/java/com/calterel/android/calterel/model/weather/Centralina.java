/*
 * Pairs a station's geometry with its properties; the private fields have no setters, so
 * deserialization fills them.
 */
package com.calterel.android.calterel.model.weather;

import java.io.Serializable;

public class Centralina implements Serializable {

    private CentralinaGeometry geometry;
    private CentralinaProperties properties;


    public CentralinaGeometry getGeometry() {
        return geometry;
    }

    public CentralinaProperties getProperties() {
        return properties;
    }

}
