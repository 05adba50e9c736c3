package com.calterel.android.calterel.model;

import java.io.Serializable;

/**
 * The sponsored background of the forecast feed: how many seconds it is shown and its low and high
 * resolution images.
 */
public class AdvCustomBackground implements Serializable {

    /**
     * Set only through the setters. Until they run, the time is 0 and both URLs are null.
     */
    private int displayTime;
    private String lowResImgUrl;
    private String hiResImgUrl;

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public void setHiResImgUrl(String hiResImgUrl) {
        this.hiResImgUrl = hiResImgUrl;
    }

    public void setLowResImgUrl(String lowResImgUrl) {
        this.lowResImgUrl = lowResImgUrl;
    }
}
