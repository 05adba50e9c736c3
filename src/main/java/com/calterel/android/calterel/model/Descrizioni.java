package com.calterel.android.calterel.model;

import java.io.Serializable;

/**
 * Description of a weather symbol or flag from the forecast feed, with the day and night
 * animations of the symbol.
 */
public class Descrizioni implements Serializable {

    /**
     * The id is a string, so symbols and flags are matched as text.
     */
    private String id;
    private String descrizione;
    private String baseVideoUrl;
    private String videoDayUrl;
    private String videoNightUrl;

    public String getDescrizione() {
        return descrizione;
    }

    public String getId() {
        return id;
    }

    public void setBaseVideoUrl(String baseVideoUrl) {
        this.baseVideoUrl = baseVideoUrl;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVideoDayUrl(String videoDayUrl) {
        this.videoDayUrl = videoDayUrl;
    }

    public void setVideoNightUrl(String videoNightUrl) {
        this.videoNightUrl = videoNightUrl;
    }
}
