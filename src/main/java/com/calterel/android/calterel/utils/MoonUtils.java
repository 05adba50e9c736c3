/*
 * Works out the next full moon for a list of daily Ephemerides and the number of days until it.
 * setFullMoon fills each day's next-full-moon field from later entries in the list.
 * getDayToNextFullMoon then turns that stored "yyyy-MM-dd" text into a whole-day count.
 */
package com.calterel.android.calterel.utils;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.model.ephemerides.Ephemerides;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MoonUtils
{

    /**
     * Both strings must parse as "yyyy-MM-dd". A full moon three days later gives 3, and the same
     * day gives 0. Any failure, including an unset next full moon, returns -1.
     */
    public static long getDayToNextFullMoon(Ephemerides day)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = formatter.parse(day.getDay());
            Date date2 = formatter.parse(day.getNextFullMoon());
            Calendar dayCal = Calendar.getInstance();
            Calendar moonCal = Calendar.getInstance();
            dayCal.setTime(date1);
            moonCal.setTime(date2);
            long milisecondsDayCal = dayCal.getTimeInMillis();
            long milisecondsMoonCal = moonCal.getTimeInMillis();
            // rounded so that days shortened or lengthened by a DST switch still count as whole days
            return Math.round((double) (milisecondsMoonCal - milisecondsDayCal) / (24 * 60 * 60 * 1000));
        } catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Searches at most the 30 entries after currentIndex and stops at the end of the list. The day
     * itself is never checked, so a full-moon day points to the following full moon.
     */
    @Nullable
    private static Ephemerides getNextFullMoon(ArrayList<Ephemerides> eph, int currentIndex)
    {
        for (int i = currentIndex + 1; i < eph.size() && i <= currentIndex + 30; i++)
        {
            Ephemerides foundMoon = eph.get(i);
            if (foundMoon.getMoonPhaseType() == MoonPhasesEnum.FULL_MOON)
            {
                return foundMoon;
            }
        }

        return null;

    }

    public static void setFullMoon(ArrayList<Ephemerides> eph)
    {
        if (eph == null)
        {
            return;
        }
        if (eph.isEmpty())
        {
            return;
        }

        for (int i = 0; i < eph.size(); i++)
        {
            Ephemerides currEph = eph.get(i);

            // Days that already carry a value are left unchanged. Days with no full moon in range
            // stay null.
            if (currEph.getNextFullMoon() == null)
            {
                Ephemerides nextFull = getNextFullMoon(eph, i);
                if (nextFull != null)
                {
                    currEph.setNextFullMoon(nextFull.getDay());
                }
            }
        }

    }

}
