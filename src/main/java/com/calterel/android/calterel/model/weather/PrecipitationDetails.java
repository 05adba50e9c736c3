/*
 * Describes the precipitation for one forecast slot, built either from the Italian-keyed legacy
 * map or by deserialization. fromLegacyData copies the text and colour keys and derives
 * isPrecipitation and isSnow from them. When no hex colour was stored, getHexColor falls back to a
 * colour table from remote config.
 */
package com.calterel.android.calterel.model.weather;

import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrecipitationDetails implements Serializable {

    private boolean isPrecipitation;

    private boolean isSnow;

    private float precipitation;

    private float trihoralPrecipitation;

    private String color;

    private String hexColor;

    private String intensity;

    private String intensityDescription;

    private String precipitationDescription;

    private int precipitationContainerFill;

    /**
     * The precipitazioni_ico parse throws on a missing or non-numeric value, and that returns null
     * for the whole object. This path does not fill color, precipitation or trihoralPrecipitation.
     */
    public static PrecipitationDetails fromLegacyData(Map<String, String> legacyData) {
        PrecipitationDetails precipitationDetails = new PrecipitationDetails();
        try {

            precipitationDetails.precipitationDescription = legacyData.get("precipitazioni_valore");
                precipitationDetails.intensity = legacyData.get("precipitazioni");
                precipitationDetails.intensityDescription = legacyData.get("precipitazioni_descri");
                precipitationDetails.hexColor = legacyData.get("precipitazioni_colore");
                precipitationDetails.precipitationContainerFill = Integer.parseInt(legacyData.get("precipitazioni_ico"));

                // Needs both a description and a positive fill, so a fill of 0 gives false even
                // when text is present.
                precipitationDetails.isPrecipitation = precipitationDetails.getPrecipitationDescription() != null && precipitationDetails.getPrecipitationContainerFill() > 0;
                // The value is trimmed and compared case-insensitively, so " 1 " counts as snow
                // while "0", "2" or a missing key do not.
                precipitationDetails.isSnow = legacyData.get("accumulo_neve") != null && legacyData.get("accumulo_neve").trim().equalsIgnoreCase("1");

                return precipitationDetails;

        } catch (Exception exc) {
            return null;
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * A stored hexColor wins. Otherwise color is looked up in the JSON table from remote config,
     * and a missing key or an unparsable table yields null.
     */
    public String getHexColor() {
        String localHexColor = hexColor;
        if (localHexColor == null) {
            try {
                JSONObject json = new JSONObject(FirebaseRemoteConfigManager.getInstance().getWeatherApiPrecipitationColorMap());
                if (json.has(color)) {
                    localHexColor = json.getString(color);
                }
            } catch (JSONException exc) {
                // no color
            }
        }
        return localHexColor;
    }

    public String getIntensity() {
        return intensity;
    }

    public String getIntensityDescription() {
        return intensityDescription;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public int getPrecipitationContainerFill() {
        return precipitationContainerFill;
    }

    public String getPrecipitationDescription() {
        return precipitationDescription;
    }

    public float getTrihoralPrecipitation() {
        return trihoralPrecipitation;
    }

    public boolean isPrecipitation() {
        return isPrecipitation;
    }

    public boolean isSnow() {
        return isSnow;
    }

    /**
     * Sets only the isPrecipitation flag, not the amount returned by getPrecipitation.
     */
    public void setPrecipitation(boolean precipitation) {
        isPrecipitation = precipitation;
    }

    public void setSnow(boolean snow) {
        isSnow = snow;
    }
}
