/*
 * Holds ad unit strings for three banner positions and one interstitial, in public static fields
 * that are not final.
 */
package com.calterel.android.calterel.adv;

/**
 * Criteo DFP Adunit Ids
 */
public class CriteoAdUnits {

    public static String BANNER_FLOOR = "YOUR_CRITEO_BANNER_FLOOR_AD_UNIT";

    public static String BANNER_MIDDLE = "YOUR_CRITEO_BANNER_MIDDLE_AD_UNIT";

    public static String BANNER_MIDDLE_VIEW = "YOUR_CRITEO_BANNER_MIDDLE_VIEW_AD_UNIT";

    public static String INTERSTITIAL = "YOUR_CRITEO_INTERSTITIAL_AD_UNIT";
}
