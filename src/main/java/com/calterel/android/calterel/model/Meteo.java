/*
 * Holds one location's weather payload, mostly as string maps and lists of maps that a caller
 * fills through the setters and reads back through the getters. A few methods derive values
 * instead of returning fields. checkIsValid decides whether enough data is present for the
 * location's "type". forecastSteps, indexed by day, drives the trihoral checks, with lastupdate as
 * a fallback for day 0. Map sections are only appended through setMeteomaps and are then searched
 * by title in getMeteoMapUrls and getMeteosection.
 */
package com.calterel.android.calterel.model;

import android.util.Log;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Meteo implements Serializable {

    /**
     * The value is fixed at 1L, so a copy stored before a compatible change, such as an added
     * field, still deserializes; changing a field's type breaks reading older copies.
     */
    private static final long serialVersionUID = 1L;
    /**
     * checkIsValid expects localita to hold an integer under the key "type".
     */
    private HashMap<String, String> acqua, localita, situazione, mare, radar, metar, mergedRealTime, effemeridi, vento,
            neve;
    int image_count, review_count;
    private ArrayList<String> forecastSteps;
    List<Map<String, String>> caselli, reports, webcam, giornaliero, mappe, tratti, radarForecast, daily;
    /**
     * previsioni is read and written through getForecast and setForecast, not through methods
     * named after it.
     */
    ArrayList<List<Map<String, String>>> previsioni, sezione, marine;
    /**
     * descrizione starts as an empty string, so getDescrizione returns "" rather than null until
     * it is set. isDay0Trihoral reads lastupdate as text whose part before the first colon is an
     * hour, such as "14:30".
     */
    private String lastupdate, descrizione = "", descriptionRealtimeSource;
    /**
     * Created eagerly and only ever appended to by setMeteomaps, so both title searches run over
     * the sections in insertion order.
     */
    private ArrayList<Meteosection> meteomapssection = new ArrayList<Meteosection>();
    private HashMap<String, String> flagDescriptions;
    private String ariaCartinaUrl;
    private AdvCustomBackground advCustomBackground;
    private HashMap<String, Object> adv;
    private HashMap<String, Object> advUnits;
    private HashMap<String, Object> advTargeting;
    private ArrayList<MeteoNewsCategory> meteoNewsCategories;
    private ArrayList<Descrizioni> descrizioni_simboli;
    private AppRatingConfig appRatingConfig;
    private String advContentUrl;
    private boolean isLocalChatEnabled = false;
    private String databaseTimestamp = "";
    private String localDate;
    private Map<String, String> configMap;
    /**
     * Stays -1 until setCacheTimeExpiration is called.
     */
    private int cacheTimeExpiration = -1;
    /**
     * A TreeMap, so iterating extraInfo yields its keys in sorted order.
     */
    private TreeMap<String, String> extraInfo;

    public Meteo() {
    }

    /**
     * Only localita is required for every location. Types 0 and 10 also need situazione and at
     * least five daily entries; other types pass with localita alone. For example, type "10" with
     * four daily maps throws "no daily info". A missing or non-numeric "type" makes parseInt throw
     * NumberFormatException, which is unchecked and not an InvalidObjectException.
     */
    public void checkIsValid() throws InvalidObjectException {
        if (getLocalita() == null) {
            throw new InvalidObjectException("no location info");
        }
        if ((Integer.parseInt(getLocalita().get("type")) == 0) || (Integer.parseInt(getLocalita().get("type")) == 10)) {
            if (getSituazione() == null) {
                throw new InvalidObjectException("no situation info");
            }

            // The size check runs only after the null check, so a null daily list throws the same
            // message instead of a NullPointerException.
            if (getDaily() == null || getDaily().size() < 5) {
                throw new InvalidObjectException("no daily info");
            }
        }
    }

    /**
     * @return the acqua
     */
    public HashMap<String, String> getAcqua() {
        return acqua;
    }

    /**
     * @return the adv
     */
    public HashMap<String, Object> getAdv() {
        return adv;
    }

    /**
     * An unset or empty value is replaced by the built-in default and stored back. Later calls
     * return that default, and calling setAdvContentUrl with "" brings it back on the next read.
     */
    public String getAdvContentUrl() {
        if (advContentUrl == null || advContentUrl.isEmpty()) {
            advContentUrl = "https://www.calterel.it/";
        }
        return advContentUrl;
    }

    public AdvCustomBackground getAdvCustomBackground() {
        return advCustomBackground;
    }

    /**
     * @return the advTargeting
     */
    public HashMap<String, Object> getAdvTargeting() {
        return advTargeting;
    }

    /**
     * @return the advUnits
     */
    public HashMap<String, Object> getAdvUnits() {
        return advUnits;
    }

    public AppRatingConfig getAppRatingConfig() {
        return appRatingConfig;
    }

    public String getAriaCartinaUrl() {
        return ariaCartinaUrl;
    }

    public int getCacheTimeExpiration() {
        return cacheTimeExpiration;
    }

    /**
     * @return the caselli
     */
    public List<Map<String, String>> getCaselli() {
        return caselli;
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    /**
     * @return the daily
     */
    public List<Map<String, String>> getDaily() {
        return daily;
    }

    public String getDatabaseTimestamp() {
        return databaseTimestamp;
    }

    public String getDescriptionRealtimeSource() {
        return descriptionRealtimeSource;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public ArrayList<Descrizioni> getDescrizioniSimboli() {
        return descrizioni_simboli;
    }

    /**
     * @return the effemeridi
     */
    public HashMap<String, String> getEffemeridi() {
        return effemeridi;
    }

    /**
     * @return the flagDescriptions
     */
    public HashMap<String, String> getFlagDescriptions() {
        return flagDescriptions;
    }

    public TreeMap<String, String> getExtraInfo() {
        return extraInfo;
    }

    /**
     * @return the forecast
     */
    public ArrayList<List<Map<String, String>>> getForecast() {
        return previsioni;
    }

    /**
     * @return the forecastSteps
     */
    public ArrayList<String> getForecastSteps() {
        return forecastSteps;
    }

    /**
     * @return the giornaliero
     */
    public List<Map<String, String>> getGiornaliero() {
        return giornaliero;
    }

    /**
     * @return the lastupdate
     */
    public String getLastUpdate() {
        return lastupdate;
    }

    public String getLocalDate() {
        return localDate;
    }

    /**
     * @return the localita
     */
    public HashMap<String, String> getLocalita() {
        return localita;
    }

    /**
     * @return the mare
     */
    public HashMap<String, String> getMare() {
        return mare;
    }

    /**
     * @return the marine
     */
    public ArrayList<List<Map<String, String>>> getMarine() {
        return marine;
    }

    public HashMap<String, String> getMergedRealTime() {
        return mergedRealTime;
    }

    public HashMap<String, String> getMetar() {
        return metar;
    }

    /**
     * Looks in every section whose "titolo" equals title, then in every subsection whose "titolo"
     * equals desiredMap. The loops never break, so if several subsections match, the last one's
     * maps are returned. With no match, the new empty list is returned, never null. Every title
     * map needs a "titolo" entry, or equals is called on null and throws NullPointerException.
     */
    public ArrayList<Meteomap> getMeteoMapUrls(String title, String desiredMap) {
        ArrayList<Meteomap> listUrlAndMap = new ArrayList<Meteomap>();
        for (int j = 0; j < meteomapssection.size(); j++) {
            if (meteomapssection.get(j).getTitolo().get("titolo").equals(title)) {
                for (int k = 0; k < meteomapssection.get(j).getSezioni().size(); k++) {
                    // Logs once per subsection checked, not once per match, so the volume of log
                    // output grows with the number of subsections.
                    Log.d("CALTEREL", "Ricerca mappa " + desiredMap + " in corso, adesso: " + meteomapssection.get(j).getSezioni().get(k).getTitolo());
                    if (meteomapssection.get(j).getSezioni().get(k).getTitolo().get("titolo").equals(desiredMap)) {
                        listUrlAndMap = meteomapssection.get(j).getSezioni().get(k).getMappa();
                        Log.d("CALTEREL", "Trovata la mappa desiderata!");
                    }
                }
            }
        }
        return listUrlAndMap;
    }

    public ArrayList<MeteoNewsCategory> getMeteoNewsCategories() {
        return meteoNewsCategories;
    }

    /**
     * Gathers the title maps of all subsections in every section titled from. If two sections
     * share that title, their subsections are concatenated in insertion order; if none match, the
     * result is an empty list.
     */
    public ArrayList<Map<String, String>> getMeteosection(String from) {
        ArrayList<Map<String, String>> array = new ArrayList<Map<String, String>>();
        for (int i = 0; i < meteomapssection.size(); i++) {
            if (meteomapssection.get(i).getTitolo().get("titolo").equals(from)) {
                for (int j = 0; j < meteomapssection.get(i).getSezioni().size(); j++) array.add(meteomapssection.get(i).getSezioni().get(j).getTitolo());
            }
        }
        return array;
    }

    /**
     * @return the neve
     */
    public HashMap<String, String> getNeve() {
        return neve;
    }

    /**
     * @return the radar
     */
    public HashMap<String, String> getRadar() {
        return radar;
    }

    public List<Map<String, String>> getRadarForecast() {
        return radarForecast;
    }

    /**
     * @return the reports
     */
    public List<Map<String, String>> getReports() {
        return reports;
    }

    /**
     * @return the sezione
     */
    public ArrayList<List<Map<String, String>>> getSezione() {
        return sezione;
    }

    /**
     * @return the situazione
     */
    public HashMap<String, String> getSituazione() {
        return situazione;
    }

    /**
     * @return the tratti
     */
    public List<Map<String, String>> getTratto() {
        return tratti;
    }

    /**
     * @return the vento
     */
    public HashMap<String, String> getVento() {
        return vento;
    }

    /**
     * @return the webcams
     */
    public List<Map<String, String>> getWebcams() {
        return webcam;
    }

    /**
     * Returns true only when the list exists, index lies in 0 to size-1, and the entry at index is
     * not null. For example, with three steps, index 3 and index -1 both give false. isTrihoral
     * relies on this check before it calls get.
     */
    public boolean hasForecastStep(int index) {
        if (forecastSteps == null) {
            return false;
        } else {
            if ((index >= 0) && (index < forecastSteps.size())) {
                return null != forecastSteps.get(index);
            } else {
                return false;
            }
        }
    }

    /**
     * If step 0 exists, its value decides the result, even when that value is not "trihoral";
     * lastupdate is not consulted then. Otherwise the hour before the first colon is compared with
     * startHour: for "14:30" and startHour 18, 14 < 18 gives true. A null lastupdate, text with no
     * colon (substring(0, -1) throws), or a non-numeric hour all fall into the catch and give
     * false.
     */
    public boolean isDay0Trihoral(long startHour) {
        if (hasForecastStep(0)) {
            return isTrihoral(0);
        }

        try {
            int i = lastupdate.indexOf(":");
            return Integer.parseInt(lastupdate.substring(0, i)) < startHour;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isLocalChatEnabled() {
        return isLocalChatEnabled;
    }

    /**
     * Day indexes are counted from 0, so day 7, the eighth day, is the first long-term day; day 6
     * gives false.
     */
    public boolean isLongTerm(int day) {
        return (day >= 7);
    }

    /**
     * Passes the same day number to isTrihoral, so forecastSteps has to be indexed by day for this
     * check to line up with isLongTerm.
     */
    public boolean isLongTermTrihoral(int day) {
        return isLongTerm(day) && isTrihoral(day);
    }

    /**
     * The comparison is exact and case-sensitive: "Trihoral" or " trihoral" gives false. Calling
     * "trihoral".equals also avoids a NullPointerException on the entry, although hasForecastStep
     * already filters out null entries.
     */
    public boolean isTrihoral(int index) {
        if (hasForecastStep(index)) {
            return "trihoral".equals(forecastSteps.get(index));
        } else {
            return false;
        }
    }

    /**
     * @param acqua the acqua to set
     */
    public void setAcqua(HashMap<String, String> acqua) {
        this.acqua = acqua;
    }

    /**
     * @param adv the adv to set
     */
    public void setAdv(HashMap<String, Object> adv) {
        this.adv = adv;
    }

    public void setAdvContentUrl(String s) {
        advContentUrl = s;
    }

    public void setAdvCustomBackground(AdvCustomBackground cbg) {
        advCustomBackground = cbg;
    }

    /**
     * @param advTargeting the advTargeting to set
     */
    public void setAdvTargeting(HashMap<String, Object> advTargeting) {
        this.advTargeting = advTargeting;
    }

    /**
     * @param advUnits the advUnits to set
     */
    public void setAdvUnits(HashMap<String, Object> advUnits) {
        this.advUnits = advUnits;
    }

    public void setAppRatingConfig(AppRatingConfig c) {
        appRatingConfig = c;
    }

    public void setAriaCartinaUrl(String s) {
        this.ariaCartinaUrl = s;
    }

    public void setCacheTimeExpiration(int cacheTimeExpiration) {
        this.cacheTimeExpiration = cacheTimeExpiration;
    }

    /**
     * @param caselli the caselli to set
     */
    public void setCaselli(List<Map<String, String>> caselli) {
        this.caselli = caselli;
    }

    public void setConfigMap(Map<String, String> map) {
        configMap = map;
    }

    /**
     * @param daily the daily to set
     */
    public void setDaily(List<Map<String, String>> daily) {
        this.daily = daily;
    }

    public void setDatabaseTimestamp(String databaseTimestamp) {
        this.databaseTimestamp = databaseTimestamp;
    }

    public void setDescriptionRealtimeSource(String descriptionRealtimeSource) {
        this.descriptionRealtimeSource = descriptionRealtimeSource;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setDescrizioniSimboli(ArrayList<Descrizioni> array) {
        descrizioni_simboli = array;
    }

    /**
     * @param effemeridi the effemeridi to set
     */
    public void setEffemeridi(HashMap<String, String> effemeridi) {
        this.effemeridi = effemeridi;
    }

    public void setExtraInfo(TreeMap<String, String> info) {
        extraInfo = info;
    }

    /**
     * @param flagDescriptions the flagDescriptions to set
     */
    public void setFlagDescriptions(HashMap<String, String> flagDescriptions) {
        this.flagDescriptions = flagDescriptions;
    }

    public void setForecast(ArrayList<List<Map<String, String>>> previsioni) {
        this.previsioni = previsioni;
    }

    /**
     * @param forecastSteps The forecastSteps types
     */
    public void setForecastSteps(ArrayList<String> forecastSteps) {
        // Entry i is read as the step type of forecast day i by hasForecastStep, isTrihoral and
        // isDay0Trihoral.
        this.forecastSteps = forecastSteps;
    }

    /**
     * @param giornaliero the giornaliero to set
     */
    public void setGiornaliero(List<Map<String, String>> giornaliero) {
        this.giornaliero = giornaliero;
    }

    /**
     * @param lastupdate the lastupdate to set
     */
    public void setLastUpdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setLocalChatEnabled(boolean localChatEnabled) {
        isLocalChatEnabled = localChatEnabled;
    }

    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    /**
     * @param localita the localita to set
     */
    public void setLocalita(HashMap<String, String> localita) {
        this.localita = localita;
    }

    public void setMappe(List<Map<String, String>> mappe) {
        this.mappe = mappe;
    }

    /**
     * @param mare the mare to set
     */
    public void setMare(HashMap<String, String> mare) {
        this.mare = mare;
    }

    /**
     * @param marine the marine to set
     */
    public void setMarine(ArrayList<List<Map<String, String>>> marine) {
        this.marine = marine;
    }

    public void setMergedRealTime(HashMap<String, String> mergedRealTime) {
        this.mergedRealTime = mergedRealTime;
    }

    /**
     * @param metar the metar to set
     */
    public void setMetar(HashMap<String, String> metar) {
        this.metar = metar;
    }

    public void setMeteoNewsCategories(ArrayList<MeteoNewsCategory> array) {
        meteoNewsCategories = array;
    }

    /**
     * Appends rather than replaces, so each call adds one more section. Passing the same section
     * twice duplicates its subsections in getMeteosection.
     */
    public void setMeteomaps(Meteosection meteomaps) {
        this.meteomapssection.add(meteomaps);
    }

    /**
     * @param neve the neve to set
     */
    public void setNeve(HashMap<String, String> neve) {
        this.neve = neve;
    }

    /**
     * @param radar the radar to set
     */
    public void setRadar(HashMap<String, String> radar) {
        this.radar = radar;
    }

    /**
     * @param list The list to set
     */
    public void setRadarForecast(List<Map<String, String>> list) {
        this.radarForecast = list;
    }

    /**
     * @param reports the reports to set
     */
    public void setReports(List<Map<String, String>> reports) {
        this.reports = reports;
    }

    /**
     * @param sezione the sezione to set
     */
    public void setSezione(ArrayList<List<Map<String, String>>> sezione) {
        this.sezione = sezione;
    }

    /**
     * @param situazione the situazione to set
     */
    public void setSituazione(HashMap<String, String> situazione) {
        this.situazione = situazione;
    }

    /**
     * @param tratti the tratti to set
     */
    public void setTratto(List<Map<String, String>> tratti) {
        this.tratti = tratti;
    }

    /**
     * @param vento the vento to set
     */
    public void setVento(HashMap<String, String> vento) {
        this.vento = vento;
    }

    /**
     * @param webcam the webcams to set
     */
    public void setWebcam(List<Map<String, String>> webcam) {
        this.webcam = webcam;
    }

}
