package com.calterel.android.calterel.model.webcam;

import java.io.Serializable;
import java.util.List;

/**
 * A locality of the webcam API with its webcams; JSON keys equal the field names. Localities built
 * in the app carry only lid and name, and then no webcam list.
 */
public class Locality implements Serializable {

    private int lid;
    private String name;
    private List<Webcam> webcams;

    public Locality(int lid, String name) {
        this.lid = lid;
        this.name = name;
    }

    public int getLid() {
        return lid;
    }

    public String getName() {
        return name;
    }

    public List<Webcam> getWebcams() {
        return webcams;
    }
}
