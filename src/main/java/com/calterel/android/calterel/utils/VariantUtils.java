/*
 * isLightVersion is hard-coded to true, so every caller takes the light branch.
 */
package com.calterel.android.calterel.utils;

public class VariantUtils {
    public static boolean isLightVersion(){
        return true;
    }
}
