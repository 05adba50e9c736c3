/*
 * Holds the day, hour and month of a forecast slot, parsed from the legacy map keys ora and
 * giorno, plus the light-time label that isNightTime reads.
 */
package com.calterel.android.calterel.model.weather;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class TimeDetails implements Serializable {

    private int day;

    private int hour;

    private int month;

    private String lightTime;

    /**
     * Any failure returns null, such as a missing ora or a giorno not in dd/MM/yyyy form. The date
     * is read in the device's default time zone.
     */
    public static TimeDetails fromLegacyData(Map<String, String> legacyData) {
        TimeDetails timeDetails = new TimeDetails();
        try {
            timeDetails.hour = Integer.parseInt(legacyData.get("ora"));

            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(df.parse(legacyData.get("giorno")));

            timeDetails.day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so March is stored as 2.
            timeDetails.month = calendar.get(Calendar.MONTH);
            timeDetails.lightTime = "DAY";
            return timeDetails;
        } catch (Exception exc) {
            return null;
        }
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public String getLightTime() {
        return lightTime;
    }

    public int getMonth() {
        return month;
    }

    public boolean isNightTime() {
        return lightTime != null && lightTime.equalsIgnoreCase("NIGHT");
    }
}
