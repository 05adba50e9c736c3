/*
 * Describes one menu entry as a type code, an icon resource id and a title, each replaceable
 * through a setter. The nested Type holds the codes as plain ints, so comparisons must use these
 * exact values.
 */
package com.calterel.android.calterel.model;

public class MenuItem {

    /**
     * The values are not contiguous: 15 to 18 follow 13 out of declaration order, EXTRA is 22, and
     * four codes sit above 6000. No two constants share a value.
     */
    public static class Type {
        public static final int SETTINGS = 0;
        public static final int HOME = 1;
        public static final int FAVOURITE = 2;
        public static final int SEARCH = 3;
        public static final int POSITION = 4;
        public static final int CHRONOLOGY = 5;
        public static final int NOTIFY = 6;
        public static final int NEWS = 7;
        public static final int EARTHQUAKE = 8;
        public static final int SNOW = 9;
        public static final int VIDEO = 10;
        public static final int RADAR = 11;
        public static final int SATELLITE = 12;
        public static final int ALERT = 13;
        public static final int LEGEND = 18;
        public static final int EXTRA = 22;
        public static final int INFO = 15;
        public static final int POLLINI = 16;
        public static final int TRAFFICO = 17;
        public static final int EFFEMERIDI = 6005;
        public static final int WEBCAM = 6006;
        public static final int ITALY_FORECAST = 6009;
        public static final int COMPARE_FORECASTS = 6031;
    }

    /**
     * The -1 and null defaults are always overwritten, because the only constructor sets all three
     * fields.
     */
    private int type = -1;
    private int iconID = -1;
    private String title = null;

    public MenuItem(int type, int iconID, String title) {
        this.type = type;
        this.iconID = iconID;
        this.title = title;
    }

    public int getIconID() {
        return iconID;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
