/*
 * Builds a marine card summary from a Meteo. The first entry of day 0 gives the current hour,
 * description and icon, while days 1 to 3 each get a label and an icon from their average wave
 * height. buildFromMeteoInfo is the only code that fills the fields, and the getters only read
 * them. Missing or empty marine data, or any exception while reading it, makes the builder return
 * null rather than a partial result.
 */
package com.calterel.android.calterel.model;

import android.content.Context;

import com.calterel.android.calterel.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarineWidgetForecast implements Serializable  {

    private String realTimeHourLabel = null;
    private String realTimeValueLabel = null;
    /**
     * -1 remains when a day was null. A resolved value is a drawable resource id, and
     * getIdentifier gives 0 when no drawable has that name.
     */
    private int realTimeValueIconName = -1;

    private String day1ValueLabel = null;
    private int day1ValueIconName = -1;

    private String day2ValueLabel = null;
    private int day2ValueIconName = -1;

    private String day3ValueLabel = null;
    private int day3ValueIconName = -1;

    private Meteo meteoInfo = null;

    public static MarineWidgetForecast buildFromMeteoInfo(Context context, Meteo meteoInfo) {
        // No marine data at all means no card, signalled by null.
        if (meteoInfo.getMarine() == null || meteoInfo.getMarine().size() == 0) return null;

        MarineWidgetForecast result = new MarineWidgetForecast();

        result.meteoInfo = meteoInfo;

        try {
            // Calcolo tempo reale
            Map<String, String> realTimeInfo = meteoInfo.getMarine().get(0).get(0);
            // Row 0 of day 0 supplies the hour and description; a missing key leaves that label
            // null.
            result.realTimeHourLabel = realTimeInfo.get("ora");
            result.realTimeValueLabel = realTimeInfo.get("descrizione");

            String realTimeIconName = realTimeInfo.get("sea_ico");
            // The icon name has mareDet removed and wave prefixed. Example: mareDet3 becomes 3 and
            // resolves to the drawable wave3. A null sea_ico throws here, and the catch turns that
            // into a null result.
            realTimeIconName = realTimeIconName.replaceAll("mareDet", "");
            result.realTimeValueIconName = context.getResources().getIdentifier("wave" + realTimeIconName, "drawable", context.getPackageName());

            // Calcolo primo giorno
            List<Map<String, String>> day1 = meteoInfo.getMarine().get(1);
            // get(1) throws if the marine list holds only one day, which voids the whole result. A
            // null entry instead leaves that day's label null and icon -1.
            if (day1 != null) {
                float day1AvarageWaveHeightMeters = computeAvarageWaveHeight(day1);
                result.day1ValueLabel = getWaveDescription(context, day1AvarageWaveHeightMeters);
                result.day1ValueIconName = getWaveIcon(context, day1AvarageWaveHeightMeters);
            }

            // Calcolo secondo giorno
            List<Map<String, String>> day2 = meteoInfo.getMarine().get(2);
            if (day2 != null) {
                float day2AvarageWaveHeightMeters = computeAvarageWaveHeight(day2);
                result.day2ValueLabel = getWaveDescription(context, day2AvarageWaveHeightMeters);
                result.day2ValueIconName = getWaveIcon(context, day2AvarageWaveHeightMeters);
            }

            // Calcolo terzo giorno
            List<Map<String, String>> day3 = meteoInfo.getMarine().get(3);
            if (day3 != null) {
                float day3AvarageWaveHeightMeters = computeAvarageWaveHeight(day3);
                result.day3ValueLabel = getWaveDescription(context, day3AvarageWaveHeightMeters);
                result.day3ValueIconName = getWaveIcon(context, day3AvarageWaveHeightMeters);
            }
        }
        catch (Exception exc) {
            // Any failure discards everything built so far, including the real-time values.
            return null;
        }

        return result;
    }

    /**
     * With more than six rows, only rows 3, 4 and 5 are averaged (subList excludes 6); otherwise
     * every row is. Example: 120 cm, 80 cm and 100 cm give (1.2 + 0.8 + 1.0) / 3 = 1.0 m.
     */
    private static float computeAvarageWaveHeight(List<Map<String, String>> data) {
        float avg = 0.f;

        List<Map<String, String>> chunk;
        if (data.size() > 6) chunk = new ArrayList<Map<String, String>>(data.subList(3, 6));
        else chunk = new ArrayList<Map<String, String>>(data);

        for (Map<String, String> map : chunk)
            avg += Float.parseFloat(map.get("altezza_onda").replace(" cm", "")) / 100.f;

        return avg / (float) chunk.size();
    }

    private static String getWaveDescription(Context context, float meters) {
        // Ten bands in meters, each upper bound exclusive. Example: 1.0 m fails < 0.5 but passes <
        // 1.25, giving description 3.
        if (meters < 0.03)
            return context.getResources().getString(R.string.wave_sea_description_0);
        else if (meters < 0.1)
            return context.getResources().getString(R.string.wave_sea_description_1);
        else if (meters < 0.5)
            return context.getResources().getString(R.string.wave_sea_description_2);
        else if (meters < 1.25)
            return context.getResources().getString(R.string.wave_sea_description_3);
        else if(meters < 2.5)
            return context.getResources().getString(R.string.wave_sea_description_4);
        else if(meters < 4)
            return context.getResources().getString(R.string.wave_sea_description_5);
        else if(meters < 6)
            return context.getResources().getString(R.string.wave_sea_description_6);
        else if(meters < 9)
            return context.getResources().getString(R.string.wave_sea_description_7);
        else if(meters < 14)
            return context.getResources().getString(R.string.wave_sea_description_8);
        else
            return context.getResources().getString(R.string.wave_sea_description_9);
    }

    private static int getWaveIcon(Context context, float meters) {
        int iconID = 0;

        // Seven icon bands, coarser than the descriptions: everything below 0.1 m shares icon 0,
        // and 6 m and above share icon 6. Example: 1.0 m gives wave2.
        if (meters < 0.1)
            iconID = 0;
        else if (meters < 0.5)
            iconID = 1;
        else if (meters < 1.25)
            iconID = 2;
        else if (meters < 2.5)
            iconID = 3;
        else if (meters < 4)
            iconID = 4;
        else if (meters < 6)
            iconID = 5;
        else
            iconID = 6;

        return context.getResources().getIdentifier("wave" + iconID, "drawable", context.getPackageName());
    }

    public int getDay1ValueIconName() {
        return day1ValueIconName;
    }

    public String getDay1ValueLabel() {
        return day1ValueLabel;
    }

    public int getDay2ValueIconName() {
        return day2ValueIconName;
    }

    public String getDay2ValueLabel() {
        return day2ValueLabel;
    }

    public int getDay3ValueIconName() {
        return day3ValueIconName;
    }

    public String getDay3ValueLabel() {
        return day3ValueLabel;
    }

    public Meteo getMeteoInfo() {
        return meteoInfo;
    }

    public String getRealTimeHourLabel() {
        return realTimeHourLabel;
    }

    public int getRealTimeValueIconName() {
        return realTimeValueIconName;
    }

    public String getRealTimeValueLabel() {
        return realTimeValueLabel;
    }
}
