/*
 * Holds public, mutable static ad-unit identifiers for banner and interstitial placements, read
 * and assigned by other code.
 */
package com.calterel.android.calterel.adv;

public class MagniteAdUnits {
    
    public static String BANNER_MIDDLE_HOME = "";
    public static String BANNER_MIDDLE = "";
    public static String BANNER_MIDDLE_SWIPE = "";
    public static String BANNER_FLOOR = "";
    public static String BANNER_MIDDLE_VIEW = "";
    public static String INTERSTITIAL = "";
    public static String INTERSTITIAL_PARASITE = "";

}
