package com.calterel.android.calterel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * When to ask for a rating, from the forecast feed: the days to wait after "remind me later"
 * (pause) and after "no thanks" (stop), and the launch thresholds per period.
 */
public class AppRatingConfig implements Serializable {

    /**
     * The dialog is due once the app has been launched the given number of times within the given
     * days of the first launch.
     */
    public static class Period implements Serializable {

        /**
         * Both are 0 until set.
         */
        private int days;
        private int launches;

        public int getDays() {
            return days;
        }

        public int getLaunches() {
            return launches;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setLaunches(int launches) {
            this.launches = launches;
        }
    }

    /**
     * Day counts, 0 until set.
     */
    private int pauseDays;
    private int stopDays;
    /**
     * Kept in the order the periods were added. getPeriods returns this same list, so changes made
     * through it show up here.
     */
    private final List<Period> periods = new ArrayList<>();

    public void addPeriod(Period period) {
        periods.add(period);
    }

    public int getPauseDays() {
        return pauseDays;
    }

    public List<Period> getPeriods() {
        return periods;
    }

    public int getStopDays() {
        return stopDays;
    }

    public void setPauseDays(int pauseDays) {
        this.pauseDays = pauseDays;
    }

    public void setStopDays(int stopDays) {
        this.stopDays = stopDays;
    }
}
