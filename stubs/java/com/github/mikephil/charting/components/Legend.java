/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: the chart legend. Every chart of the app switches it off, so it is never drawn.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
