/*
 * Serializable group of Meteomap entries plus one map of string attributes. The entry list exists
 * from construction, so addMappa works at once. The attribute map stays null until addTitoloMappe
 * sets it, and each later call replaces the map rather than merging into it.
 */
package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Meteomaps implements Serializable {

    private static final long serialVersionUID = 5L;

    private ArrayList<Meteomap> mappa;
    private Map<String,String> attributi;


    public Meteomaps (){

        super();

        mappa = new ArrayList<>();
    }


    public void addMappa(Meteomap meteomap) {

        mappa.add(meteomap);
    }

    public void addTitoloMappe(Map<String,String> map) {

        attributi =  map;
    }

    public ArrayList<Meteomap> getMappa() {

        return mappa;
    }

    public Map<String,String> getTitolo(){

        return attributi;

    }

}
