/*
 * Serializable wrapper for the row-map list that TrafficHandler hands over at the end of its
 * parse; getTraffico returns that same list.
 */
package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Traffico implements Serializable {

    private static final long serialVersionUID = 1L;

    List<Map<String,String>> traffici;


    public List<Map<String,String>> getTraffico(){

        return this.traffici;

    }


    public void setTraffico(List<Map<String, String>> traffici) {
        this.traffici = traffici;
    }
}
