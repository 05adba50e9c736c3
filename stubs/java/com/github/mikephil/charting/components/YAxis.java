/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: a vertical axis, on the left or the right of the content area.
 */
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {

    /** The side of the chart an axis is on, and the axis a data set is plotted against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;

    private boolean mDrawZeroLine = false;
    /** Room above the largest and below the smallest value, in percent of the range. */
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;
    /** Bounds of the width the labels take, in dp (0 and infinity: none). */
    protected float mMinWidth = 0f;
    protected float mMaxWidth = Float.POSITIVE_INFINITY;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void setMinWidth(float minWidth) {
        mMinWidth = minWidth;
    }

    public void setMaxWidth(float maxWidth) {
        mMaxWidth = maxWidth;
    }

    /** The width the labels take beside the content area, in pixels. */
    public float getRequiredWidthSpace(Paint labelPaint) {
        labelPaint.setTextSize(mTextSize);
        labelPaint.setTypeface(mTypeface);
        float width = 0f;
        for (int i = 0; i < mEntries.length; i++) {
            String label = getFormattedLabel(i);
            if (label != null) {
                width = Math.max(width, labelPaint.measureText(label));
            }
        }
        width += mXOffset * 2f;
        if (mMinWidth > 0f) {
            width = Math.max(width, Utils.convertDpToPixel(mMinWidth));
        }
        if (mMaxWidth > 0f && mMaxWidth != Float.POSITIVE_INFINITY) {
            width = Math.min(width, Utils.convertDpToPixel(mMaxWidth));
        }
        return width;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max == min) {
            max = max + 1f;
            min = min - 1f;
        }
        // The room is a percentage of the range and is only added to an end the app did not set.
        float range = Math.abs(max - min);
        mAxisMinimum = mCustomAxisMin ? min : min - range / 100f * mSpacePercentBottom;
        mAxisMaximum = mCustomAxisMax ? max : max + range / 100f * mSpacePercentTop;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
