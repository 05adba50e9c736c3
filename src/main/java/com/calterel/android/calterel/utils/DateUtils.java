package com.calterel.android.calterel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the ephemerides and climatic-averages screens.
 */
public class DateUtils {

    /**
     * Re-formats a date string from one pattern to another; null when it does not parse.
     */
    public static String formatStringDate(String date, SimpleDateFormat fromFormat, SimpleDateFormat toFormat) {
        try {
            return toFormat.format(fromFormat.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Zero-based day of the year, the index of the day in the per-day climatic lists: 1 January
     * is 0.
     */
    public static int getOrdinalityOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR) - 1;
    }

    /**
     * The same time of day, one calendar day later.
     */
    public static Date getTomorrowDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
