package com.calterel.android.calterel.model.webcam;

import java.io.Serializable;

/**
 * A region of the webcam section (bundled list R.raw.webcam_regions): its id, name and the name of
 * its image drawable. JSON keys equal the field names.
 */
public class Region implements Serializable {

    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
