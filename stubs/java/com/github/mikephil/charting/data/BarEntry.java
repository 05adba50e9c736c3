/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: one bar (x position, height).
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
