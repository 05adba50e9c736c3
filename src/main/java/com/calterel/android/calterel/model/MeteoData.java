package com.calterel.android.calterel.model;

import android.content.Context;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.CrashlyticsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade over MeteoDataParse: every call builds a fresh parser and passes arguments through
 * unchanged, so this class holds no state and no cache of its own.
 */
public class MeteoData {

    /**
     * Return the {@link MeteoLocation} for the given coordinates.
     * <p>
     * @param latitude - the latitude waited.
     * @param longitude - the longitude waited.
     * 
     * @return - the {@link MeteoLocation} found.
     * @throws IOException if there is a problem on the retrieving data from web-service
     * */
    public MeteoLocation getCity(double latitude, double longitude, boolean bol_firstget, boolean forcedRefresh, Context con) throws IOException {
        return new MeteoDataParse().parseGeoLoc(latitude, longitude, bol_firstget, forcedRefresh, con);
    }

    public List<String> getDatabaseData(Context context) throws IOException {
        return new MeteoDataParse().parseDatabaseData(context);
    }

    public MeteoEarthquake getEarthquakes(int regionId, boolean bol_lastget, Context context) throws IOException {
        return new MeteoDataParse().parseMeteoEarthQuake(regionId, bol_lastget, context);
    }

    public ArrayList<MeteoExtras> getExtrasList(Context con) throws IOException {
        return new MeteoDataParse().parseExtrasList(con);
    }

    public ArrayList<MeteoGraphData> getGraphData(int cityId, Context context) throws IOException {
        return new MeteoDataParse().parseMeteoGraphData(cityId, context);
    }

    public ArrayList<MeteoAlert> getMeteoAlerts(String alertsFrom, Context context) throws IOException {
        return new MeteoDataParse().parseMeteoAlerts(alertsFrom, context);
    }

    public Meteo getMeteoReports(int cityId, boolean bol_lastget, Context con) throws IOException {
        return new MeteoDataParse().parseMeteoReports(cityId, bol_lastget, con);
    }

    /**
     * Return the List of {@link Meteo} for the given cities.
     * <p>
     * @param arr_citiesId - the cities Id waited.
     * 
     * @return - the List of {@link Meteo} found.
     * @throws IOException if the cities list is null or empty, or there is a problem on the retrieving data from web-service
     * */
    public ArrayList<Meteo> getMultipleSituation(List<Integer> arr_citiesId, boolean bol_firstget, Context con, int mode) throws IOException {

        // An empty or null id list is rejected here, before any request, with the same localized
        // message the parser uses for bad data.
        if (arr_citiesId == null || arr_citiesId.size() == 0) {
            throw new IOException((String) con.getResources().getText(R.string.xmldataparse_error));
        }

        return new MeteoDataParse().parseMeteoSituations(arr_citiesId, bol_firstget, con, mode);
    }

    /**
     * Return the Meteo for the given cities for a daily forecast.
     */
    public ArrayList<Meteo> getMultipleSituationDaily(List<Integer> dailyForecastCities, boolean bol_firstget, Context con, int mode) throws IOException {

        if (dailyForecastCities == null || dailyForecastCities.size() == 0) {
            throw new IOException((String) con.getResources().getText(R.string.xmldataparse_error));
        }

        return new MeteoDataParse().parseMeteoSituationsDaily(dailyForecastCities, bol_firstget, con, mode);
    }

    /**
     * Return a news detail contents.
     * <p>
     * @param newsLink - the news detail link.
     * 
     * @return - the {@link MeteoNews} found.
     * @throws IOException if there is a problem on the retrieving data from web-service
     */
    public MeteoNews getNewsDetail(Context context, String newsLink) throws IOException {
        return new MeteoDataParse().parseGetNews(context, newsLink);
    }

    /**
     * Returns the list of news categories.
     * <p>
     * @return the List of NewsCategory.
     * @throws IOException if there is a problem on the retrieving data from web-service
     */
    public ArrayList<MeteoNewsCategory> getNewsList(Context con) throws IOException {
        return new MeteoDataParse().parseNewsList(con);
    }

    /**
     * Return the list of images for the satellite.
     * <p>
     * @param satId - the satellite id waited.
     * 
     * @return - the list of {@link MeteoImage} for the satellite.
     * @throws IOException if there is a problem on the retrieving data from web-service
     */
    public ArrayList<MeteoImage> getSatImageList(String satId, Context con) throws IOException {
        return new MeteoDataParse().parseSatImageList(satId, con);
    }

    /**
     * Unlike the other getters, this one declares no IOException.
     */
    public String getSatImages(String query, Context context) {
        return new MeteoDataParse().parseSatImages(context, query);
    }

    /**
     * Return the {@link Meteo} for city given.
     * <p>
     * @param cityId - the city Id waited.
     * 
     * @return - the Meteo found.
     * @throws IOException if the city id is 0, or there is a problem on the retrieving data from web-service
     * 
     */
    public Meteo getSituazione(int cityId, boolean bol_lastget, Context context, int requestComeFrom, boolean forcedRefresh) throws IOException {

        // A city id of 0 is treated as invalid; the failure is reported to CrashlyticsManager with
        // the request flags before the exception is thrown, so callers see the same IOException
        // either way.
        if (cityId == 0) {
            IOException ioe = new IOException((String) context.getResources().getText(R.string.xmldataparse_error));
            String[] debugStrings = new String[1];
            // The tag in this string is a fixed label for the crash report and does not track the
            // code it sits in.
            debugStrings[0] = "MeteoData#getSituazione[35] - L'id \u00e8 uguale a 0";
            Map<String, Object> userData = new HashMap<>();
            userData.put("id", cityId);
            userData.put("connect", bol_lastget);
            userData.put("type", requestComeFrom);

            CrashlyticsManager.nessunaConnessioneTrace(debugStrings, userData, ioe);

            throw ioe;
        }

        // The parser takes the refresh flag as an int: true becomes 1, false becomes 0.
        return new MeteoDataParse().parseMeteoSituation(cityId, bol_lastget, context, requestComeFrom, forcedRefresh ? 1 : 0);
    }

    /**
     * Return the traffic data.
     * <p>
     * @param currentSituationLink - the current situation link.
     * 
     * @return - the traffic.
     * @throws IOException if there is a problem on the retrieving data from web-service
     */
    public Traffico getTraffic(String currentSituationLink, Context con) throws IOException {
        return new MeteoDataParse().parseMeteoTraffic(currentSituationLink, con);
    }

    /**
     * Returns the video list.
     * <p>
     * @return the {@link ArrayList} of {@link MeteoVideo}.
     * @throws IOException if there is a problem on the retrieving data from web-service
     */
    public ArrayList<MeteoVideo> getVideosList(Context context) throws IOException {
        return new MeteoDataParse().parseVideoList(context);
    }

    /**
     * Return the webcams for the city given.
     * <p>
     * @param cityId - the city id waited.
     * @return - the webcams, returned in object Meteo.
     * @throws IOException if there is a problem on the retrieving data from web-service
     */
    public Meteo getWebcams(int cityId, Context con) throws IOException {
        return new MeteoDataParse().parseMeteoWebcam(cityId, con);
    }
}
