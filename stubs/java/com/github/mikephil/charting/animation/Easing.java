/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: the easing options of the chart animations (the app only uses Linear).
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public class Easing {

    /**
     * MPAndroidChart's EasingOption also lists the ease-in and ease-out curves; this stub keeps
     * only Linear.
     */
    public enum EasingOption {
        Linear
    }

    /** The interpolator that runs an animation with the given easing. */
    static TimeInterpolator getInterpolator(EasingOption easing) {
        return new LinearInterpolator();
    }
}
