/*
 * Turns a legacy map of wind strings into a serializable wind value object whose getters expose it
 * read-only. fromLegacyData copies the icon and direction and strips letters and units from the
 * two speed strings. The numeric speeds and the rendered direction are not set there and keep
 * their defaults.
 */
package com.calterel.android.calterel.model.weather;

import java.io.Serializable;
import java.util.Map;

public class WindDetails implements Serializable {

    private String windSpeedInKmhDescription;
    private String windSpeedInKnotsDescription;

    private float windSpeedInKmh;
    private float windSpeedInKnots;

    private String windSpeedIcon;
    private String renderedWindDirection;
    private int windDirection;

    public static WindDetails fromLegacyData(Map<String, String> legacyWindData){
        WindDetails windDetails = new WindDetails();

        try{
            windDetails.windSpeedIcon = legacyWindData.get("wind_ico");

            // Each replaceAll removes every occurrence of that uppercase letter, and "km/h" has
            // none of them, so for example "SW 12 km/h" becomes " 12 " with its spaces kept.
            windDetails.windSpeedInKmhDescription = legacyWindData.get("wind")
                    .replaceAll("S", "")
                    .replaceAll("E", "")
                    .replaceAll("W", "")
                    .replaceAll("N", "")
                    .replaceAll("O", "")
                    .replaceAll("km/h", "");

            // The same letters are stripped here, but no unit text is removed from the knots
            // string.
            windDetails.windSpeedInKnotsDescription = legacyWindData.get("windKN")
                    .replaceAll("S", "")
                    .replaceAll("E", "")
                    .replaceAll("W", "")
                    .replaceAll("N", "")
                    .replaceAll("O", "");

            windDetails.windDirection = Integer.parseInt(legacyWindData.get("wind_rotation"));
            return windDetails;
        }catch (Exception e){
            // Any failure returns null instead of a partly filled object, so callers must check
            // the result: a missing key makes replaceAll throw NullPointerException, and a
            // non-integer rotation makes parseInt throw.
            return null;
        }
    }

    public String getRenderedWindDirection() {
        return renderedWindDirection;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public String getWindSpeedIcon() {
        return windSpeedIcon;
    }

    public float getWindSpeedInKmh() {
        return windSpeedInKmh;
    }

    public String getWindSpeedInKmhDescription() {
        return windSpeedInKmhDescription;
    }

    public float getWindSpeedInKnots() {
        return windSpeedInKnots;
    }

    public String getWindSpeedInKnotsDescription() {
        return windSpeedInKnotsDescription;
    }
}
