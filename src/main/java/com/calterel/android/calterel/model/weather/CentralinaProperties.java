/*
 * Holds one weather-station reading deserialized from JSON, where the localTs and forecastTs keys
 * map onto the two timestamp strings. getDate and getLocalDate turn those strings into Date
 * objects only when asked, and getWindSpeedKmH converts the wind speed only when asked.
 */
package com.calterel.android.calterel.model.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CentralinaProperties implements Serializable {

    /**
     * Boxed Float fields stay null when the JSON omits them, so callers must check before
     * unboxing. precipation is a primitive and reads 0 instead.
     */
    private Float altitude;

    @SerializedName("localTs")
    private String localTimestamp;

    private String source;

    private String station;

    private float precipation;

    private Float temperature;

    private Float windDirection;

    private Float precipitationDailyAccumulation;

    @SerializedName("forecastTs")
    private String timestamp;

    private Float windSpeed;

    public Float getAltitude() {
        return altitude;
    }

    /**
     * The literal 'Z' is matched as text and the time is read in UTC. A value that fails to parse
     * yields the current time. A null timestamp is
     * not caught by ParseException and throws.
     */
    public Date getDate() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(timestamp);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * No time zone is set, so the string is read in the device's default zone, unlike getDate,
     * which uses UTC. A null string returns null, while an unparsable one returns the current
     * time.
     */
    public Date getLocalDate() {
        try {
            if (localTimestamp == null) {
                return null;
            }
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(localTimestamp);
        } catch (ParseException e) {
            return new Date();
        }
    }


    public String getLocalTimestamp() {
        return localTimestamp;
    }

    public float getPrecipation() {
        return precipation;
    }

    public Float getPrecipitationDailyAccumulation() {
        return precipitationDailyAccumulation;
    }

    public String getSource() {
        return source;
    }

    public String getStation() {
        return station;
    }

    public Float getTemperature() {
        return temperature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Float getWindDirection() {
        return windDirection;
    }

    public Float getWindSpeed() {
        return windSpeed;
    }

    /**
     * Multiplies by 3.6 to go from metres per second to kilometres per hour, so 10 becomes 36. A
     * null speed stays null instead of throwing on unboxing.
     */
    public Float getWindSpeedKmH() {
        return windSpeed != null ? windSpeed * 3.6f : null;
    }
}
