/*
 * Parses timestamp strings, and formats minute counts and expiry checks. None of the parsing
 * methods throws: each catches any exception and returns a sentinel, "-" for formatting, 0 or -1
 * for minute extraction. The ISO pattern has no time-zone part, so it is read in the default zone
 * and locale.
 */
package com.calterel.android.calterel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    public static String formatFromIsoDateToOtherDateFormat(String date, SimpleDateFormat formatter) {
        // A new formatter on each call means no formatter state is shared between callers.
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        String dateResult;
        try {
            Date parsed = isoFormatter.parse(date);
            if (parsed == null) {
                dateResult = "-";
            } else {
                dateResult = formatter.format(parsed);
            }
        } catch (Exception e) {
            dateResult = "-";
        }

        return dateResult;
    }

    public static int getDayMinutesFromDate(String date, SimpleDateFormat format) {
        try {
            Date parsed = format.parse(date);
            // Minutes since midnight, so 14:30 gives 870. The failure value 0 cannot be told apart
            // from a real midnight.
            return parsed == null ? 0 : parsed.getHours() * 60 + parsed.getMinutes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getDayMinutesFromIsoDate(String isoDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date parsed = format.parse(isoDate);
            // Returns -1 on failure, so a real midnight (0) can be told apart from a parse error.
            return parsed == null ? -1 : parsed.getHours() * 60 + parsed.getMinutes();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String minutesToTimeString(int minutes) {
        // The sign is dropped: -75 gives "1h 15m", and 45 gives "45m".
        int hours = Math.abs(minutes) / 60;
        int mins = Math.abs(minutes) % 60;

        if (hours == 0) {
            return mins + "m";
        } else {
            return hours + "h " + mins + "m";
        }
    }

    public static long convertHourIntInMillisecondLong(int hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    public static boolean isTimeExpired(long currentTime, long savedTime, long expirationIntervalInMillis) {
        // Elapsed time equal to the interval counts as expired. A savedTime later than currentTime
        // never expires for a non-negative interval.
        return (currentTime - savedTime) >= expirationIntervalInMillis;
    }
}
