/*
 * Serializable holder of a title and a map of string values, filled through setters; the map is
 * kept by reference, so later changes to it show through getValori.
 */
package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.Map;

public class Meteomap implements Serializable {

    private static final long serialVersionUID = 2L;

    private String titolo;
    private Map<String,String> valori;

    public Meteomap (){

        super();

    }


    public String getTitolo() {

        return titolo;
    }

    public Map<String, String> getValori() {

        return valori;
    }

    public void setTitolo(String titolo) {

        this.titolo = titolo;
    }

    public void setValori(Map<String, String> valori) {

        this.valori = valori;
    }

}
