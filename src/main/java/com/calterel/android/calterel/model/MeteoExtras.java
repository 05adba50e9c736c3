package com.calterel.android.calterel.model;

import java.io.Serializable;

/**
 * One page of the "Plus" extras list: its index on the server, its title and the URL of its
 * content.
 */
public class MeteoExtras implements Serializable {

    private int id;
    private String titolo;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
