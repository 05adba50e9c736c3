/*
 * The eight moon phases in cycle order, each pairing a numeric phase from 0 to 7 with the string
 * resource for its name; MoonUtils compares against FULL_MOON.
 */
package com.calterel.android.calterel.utils;

import com.calterel.android.calterel.R;

public enum MoonPhasesEnum
{
    /**
     * Each phase value equals the constant's position, so getPhase() matches ordinal().
     */
    NEW_MOON(0, R.string.new_moon),
    GROWING_MOON(1, R.string.growing_moon),
    FIRST_QUARTER(2, R.string.first_quarter_moon),
    GROWING_GIBBOUS(3, R.string.crescent_gibbous_moon),
    FULL_MOON(4, R.string.full_moon),
    WANING_GIBBOUS(5, R.string.waning_gibbous_moon),
    LAST_QUARTER(6, R.string.last_quarter_moon),
    WANING_MOON(7, R.string.waning_moon);

    private final int phase;
    private final int resId;

    MoonPhasesEnum(int phase, int resId)
    {
        this.phase = phase;
        this.resId = resId;
    }

    public int getPhase()
    {
        return phase;
    }

    public int getResId()
    {
        return resId;
    }
}
