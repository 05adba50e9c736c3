/*
 * Reads the display metrics to classify the device by physical diagonal and pixel density, and
 * sets the activity's requested orientation. Size checks divide pixel counts by xdpi and ydpi to
 * get inches. Density checks compare the mean of xdpi and ydpi with a 400 ppi threshold.
 */
package com.calterel.android.calterel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.calterel.android.calterel.R;

public class ScreenUtils
{

    /**
     * Shared by isHighDensity and isLowDensity, which are exact opposites: exactly 400 ppi counts
     * as high.
     */
    private static float HIGH_DENSITY_THRESHOLD = 400;

    public static float getRealPpi(Context mContext)
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The mean of the physical horizontal and vertical dots per inch.
        float ppi = (metrics.xdpi + metrics.ydpi) / 2;
        return ppi;
    }


    public static boolean isBigDevice(Context mContext)
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches. For example, 1080x2340 px at 400 dpi gives
        // 2.7 by 5.85 inches, a diagonal of about 6.44.
        float widthDpi = metrics.widthPixels / metrics.xdpi;
        float heightDpi = metrics.heightPixels / metrics.ydpi;
        double diagonalPix = Math.sqrt((widthDpi * widthDpi) + (heightDpi * heightDpi));


        // That 6.44-inch example passes this test.
        if (diagonalPix >= 6.3)
        { // 6.3 inch
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean isHighDensity(Context mContext)
    {
        return getRealPpi(mContext) >= HIGH_DENSITY_THRESHOLD;
    }

    public static boolean isLowDensity(Context mContext)
    {
        return getRealPpi(mContext) < HIGH_DENSITY_THRESHOLD;
    }

    public static boolean isSmallDevice(Context mContext)
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float widthDpi = metrics.widthPixels / metrics.xdpi;
        float heightDpi = metrics.heightPixels / metrics.ydpi;
        double diagonalPix = Math.sqrt((widthDpi * widthDpi) + (heightDpi * heightDpi));

        // A diagonal from 6.0 up to 6.3 inches counts as neither small nor big.
        if (diagonalPix < 6)
        { // 6.0 inch
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void setOrientationByDevice(Activity mContext)
    {
        // isTablet is read from resources. Non-tablets are locked to portrait, and tablets follow
        // the user's rotation.
        if (!mContext.getResources().getBoolean(R.bool.isTablet))
        {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public static void unlockOrientation(Activity mContext)
    {
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
