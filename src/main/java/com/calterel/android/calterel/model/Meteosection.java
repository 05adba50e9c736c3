/*
 * Serializable section holding a list of Meteomaps and one map of string values. The list is
 * created in the constructor and grows through addSezioni. addTitolo replaces the map on each
 * call; the map is null until then and is read back by getTitolo.
 */
package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Meteosection implements Serializable {

    private static final long serialVersionUID = 3L;

    private ArrayList<Meteomaps> sezioni;
    private Map<String,String> valori;


    public Meteosection() {

        super();

        sezioni = new ArrayList<>();

    }


    public void addSezioni(Meteomaps meteomaps) {

        sezioni.add(meteomaps);
    }

    public void addTitolo(Map<String,String> map) {

        valori =  map;
    }

    public ArrayList<Meteomaps> getSezioni() {

        return sezioni;
    }

    public Map<String,String> getTitolo(){

        return valori;

    }

}
