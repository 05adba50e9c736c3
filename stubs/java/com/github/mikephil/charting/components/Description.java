/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: the chart description. The app only removes it (setDescription(null)), so it is
 * never drawn.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
