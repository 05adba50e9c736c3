/*
 * Holds slot ID strings for four banner positions and one interstitial; the fields are public,
 * static and not final, so callers may reassign them.
 */
package com.calterel.android.calterel.adv;

/**
 * Aps TM Adunit Ids
 */
public class AmazonAdUnits {
    public static String BANNER_FLOOR = "YOUR_AMAZON_BANNER_FLOOR_SLOT_ID";

    public static String BANNER_MIDDLE = "YOUR_AMAZON_BANNER_MIDDLE_SLOT_ID";

    public static String BANNER_MIDDLE_HOME = "YOUR_AMAZON_BANNER_MIDDLE_HOME_SLOT_ID";

    public static String BANNER_MIDDLE_VIEW = "YOUR_AMAZON_BANNER_MIDDLE_VIEW_SLOT_ID";

    public static String INTERSTITIAL = "YOUR_AMAZON_INTERSTITIAL_SLOT_ID";
}
