/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: dp to pixel conversion and text measuring.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Utils {

    private Utils() {
    }

    /** Converts a size in dp to pixels with the screen density. */
    public static float convertDpToPixel(float dp) {
        // Works without Utils.init, which the library needs before it applies any density.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Height in pixels of the given text drawn with the paint. */
    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
