/*
 * Represents one forecast slot, filled either by Gson from JSON keys such as outlook and
 * forecastTs or by fromLegacyData from an Italian-keyed string map. The legacy path parses the
 * core fields itself and hands time, precipitation and wind to each detail class's own
 * fromLegacyData. getRealSituation then combines situation with the night flag from TimeDetails.
 */
package com.calterel.android.calterel.model.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Forecast implements Serializable {

    @SerializedName("outlookDescription")
    private String description;

    private String flag;

    @SerializedName("outlook")
    private int situation;

    @SerializedName("forecastTs")
    private String timestamp;

    private float temperature;

    private PrecipitationDetails precipitationDetails;

    private TimeDetails timeDetails;

    private WindDetails windDetails;

    /**
     * Any exception, such as a missing simbolo or temperatura key or an unparsable number, makes
     * the whole result null. TimeDetails and PrecipitationDetails return null on their own
     * failures, which leaves only that detail null.
     */
    public static Forecast fromLegacyData(Map<String, String> legacyData) {
        Forecast forecast = new Forecast();
        try {
            forecast.situation = Integer.parseInt(legacyData.get("simbolo"));
            forecast.description = legacyData.get("precipitazioni");

            String temperatureStr = legacyData.get("temperatura");
            // Strips the degree marks and swaps a decimal comma, so 12,5°C becomes 12.5 and parses
            // to 12.5f.
            temperatureStr = temperatureStr.replaceAll("\\°C", "").replaceAll("\\°", "");

            if (temperatureStr.contains(",")) {
                temperatureStr = temperatureStr.replaceAll(",", ".");
                forecast.temperature = Float.parseFloat(temperatureStr);
            } else {
                forecast.temperature = Float.parseFloat(temperatureStr);
            }

            forecast.flag = legacyData.get("flag");

            forecast.timeDetails = TimeDetails.fromLegacyData(legacyData);
            forecast.precipitationDetails = PrecipitationDetails.fromLegacyData(legacyData);
            forecast.windDetails = WindDetails.fromLegacyData(legacyData);

            return forecast;
        } catch (Exception exc) {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getFlag() {
        return flag;
    }

    public PrecipitationDetails getPrecipitationDetails() {
        return precipitationDetails;
    }

    /**
     * Night slots are offset by 100, so situation 3 becomes 103. A TimeDetails built from legacy
     * data always carries DAY, so legacy forecasts never get the offset.
     */
    public int getRealSituation() {
        if (timeDetails != null && timeDetails.isNightTime()) {
            return situation + 100;
        }
        return situation;
    }

    public int getSituation() {
        return situation;
    }

    public float getTemperature() {
        return temperature;
    }

    /**
     * Converts Celsius to Fahrenheit, so 20 gives 20 × 1.8 + 32 = 68.
     */
    public float getTemperatureF() {
        return temperature * 1.8f + 32;
    }

    public TimeDetails getTimeDetails() {
        return timeDetails;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public WindDetails getWindDetails() {
        return windDetails;
    }
}
