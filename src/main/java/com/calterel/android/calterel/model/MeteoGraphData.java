/*
 * Carries one chart read from the graph feed: its id, name and description, plus per-day maps
 * keyed by settore id. MeteoGraphDataHandler creates one for each grafico element and fills the
 * maps while parsing, and the LinkedHashMaps keep the days in document order. Being Serializable,
 * its fields must stay serializable.
 */
package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MeteoGraphData implements Serializable {
    /**
     * These values match the grafico id attributes the handler recognises, so they can be compared
     * with getId().
     */
    public static final String HUMIDITY_CHART_ID = "umidita";
    public static final String PRESSURE_CHART_ID = "pressione";
    public static final String RAIN_CHART_ID = "tempo";
    public static final String TEMPERATURE_CHART_ID = "temperatura";
    public static final String WIND_CHART_ID = "vento";
    private String descrizione = "";
    private String id = "";
    private String nome = "";
    /**
     * Maps each settore id to a list of value lists, one per text chunk of its dati element, with
     * "-" standing for an empty slot.
     */
    private LinkedHashMap<String, ArrayList> dataMap = null;
    /**
     * Maps each settore id to its nome attribute; filled for every chart type.
     */
    private LinkedHashMap<String, String> daysMap = null;
    /**
     * Rain charts only: settore id to totprec, with daysIcons holding simbolo the same way; both
     * stay null for other charts.
     */
    private LinkedHashMap<String, String> daysData = null;
    private LinkedHashMap<String, String> daysIcons = null;
    /**
     * Temperature charts only: settore id to min, with tempMaxMap holding max; null otherwise.
     */
    private LinkedHashMap<String, String> tempMinMap = null;
    private LinkedHashMap<String, String> tempMaxMap = null;

    public LinkedHashMap<String, ArrayList> getDataMap() {
        return this.dataMap;
    }

    public LinkedHashMap<String, String> getDaysData() {
        return this.daysData;
    }

    public LinkedHashMap<String, String> getDaysIcons() {
        return this.daysIcons;
    }

    public LinkedHashMap<String, String> getDaysMap() {
        return this.daysMap;
    }

    public String getDescrizione() {
        return this.descrizione;
    }

    public String getId() {
        return this.id;
    }

    public String getNome() {
        return this.nome;
    }

    public LinkedHashMap<String, String> getTempMaxMap() {
        return this.tempMaxMap;
    }

    public LinkedHashMap<String, String> getTempMinMap() {
        return this.tempMinMap;
    }

    public void setDataMap(LinkedHashMap<String, ArrayList> arrayList) {
        this.dataMap = arrayList;
    }

    public void setDaysData(LinkedHashMap<String, String> hashMap) {
        this.daysData = hashMap;
    }

    public void setDaysIcons(LinkedHashMap<String, String> hashMap) {
        this.daysIcons = hashMap;
    }

    public void setDaysMap(LinkedHashMap<String, String> hashMap) {
        this.daysMap = hashMap;
    }

    public void setDescrizione(String str) {
        this.descrizione = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setNome(String str) {
        this.nome = str;
    }

    public void setTempMaxMap(LinkedHashMap<String, String> hashMap) {
        this.tempMaxMap = hashMap;
    }

    public void setTempMinMap(LinkedHashMap<String, String> hashMap) {
        this.tempMinMap = hashMap;
    }
}
