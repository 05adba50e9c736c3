/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: what the x and y axes share: range, label positions (mEntries), label formatter,
 * grid and axis line style.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;

    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = Utils.convertDpToPixel(1f);
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = Utils.convertDpToPixel(1f);
    private DashPathEffect mGridDashPathEffect = null;

    /** The axis positions that get a label and a grid line, from the first to the last. */
    public float[] mEntries = new float[]{};
    /** The label positions halfway between the entries, used when the labels are centred. */
    public float[] mCenteredEntries = new float[]{};
    /** Decimal digits the default label format shows. */
    public int mDecimals;

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;

    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCenterAxisLabels = false;

    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float mAxisRange = 0f;

    protected float mSpaceMin = 0f;
    protected float mSpaceMax = 0f;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** Draws each label halfway to the next entry instead of on it. */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /** Sets the axis line width in dp. */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = Utils.convertDpToPixel(width);
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    /** Draws the grid lines dashed; lengths in dp. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{
                Utils.convertDpToPixel(lineLength), Utils.convertDpToPixel(spaceLength)}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /**
     * Sets how many labels the axis gets. Forced, exactly that many evenly spaced labels run from
     * the minimum to the maximum; otherwise the count is a guide for a round label interval.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    /** With granularity on, labels are at least the granularity apart. */
    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    /** Extra room below the smallest value when the minimum is not set. */
    public void setSpaceMin(float space) {
        mSpaceMin = space;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    /** The formatter the app set, or one that prints the value with mDecimals digits. */
    public IAxisValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            // Unlike the library's default formatter, this one groups no thousands: 1234 prints as
            // 1234, not 1,234.
            return (value, axis) -> String.format(java.util.Locale.getDefault(), "%." + axis.mDecimals + "f", value);
        }
        return mAxisValueFormatter;
    }

    /** The label of the entry at the given index, or null. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return null;
        }
        return getValueFormatter().getFormattedValue(mEntries[index], this);
    }

    /** Sets the axis range from the data range; a minimum or maximum set by the app stays. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin - mSpaceMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
        if (max == min) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /** Works out the label positions (mEntries) for the current range; the chart calls it. */
    public void computeEntries() {
        double min = mAxisMinimum;
        double max = mAxisMaximum;
        double range = Math.abs(max - min);
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            setEntries(new float[0], 0);
            return;
        }

        double interval;
        double first;
        int count;
        if (mForceLabels) {
            interval = range / (mLabelCount - 1);
            first = min;
            count = mLabelCount;
        } else {
            // A round interval: the rough step rounded to one significant digit, raised to the
            // granularity, and a digit above 5 taken up to the next power of ten.
            interval = roundToOneSignificantDigit(range / mLabelCount);
            if (mGranularityEnabled && interval < mGranularity) {
                interval = mGranularity;
            }
            if (interval <= 0) {
                setEntries(new float[0], 0);
                return;
            }
            double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
            if ((int) (interval / magnitude) > 5) {
                interval = Math.floor(10 * magnitude);
            }
            first = Math.ceil(min / interval - 1e-6) * interval;
            double last = Math.floor(max / interval + 1e-6) * interval;
            count = first <= last ? (int) Math.round((last - first) / interval) + 1 : 0;
        }

        float[] entries = new float[count];
        for (int i = 0; i < count; i++) {
            entries[i] = (float) (first + i * interval);
        }
        setEntries(entries, interval);
    }

    private void setEntries(float[] entries, double interval) {
        mEntries = entries;
        mDecimals = interval > 0 && interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
        mCenteredEntries = new float[entries.length];
        for (int i = 0; i < entries.length; i++) {
            mCenteredEntries[i] = entries[i] + (float) interval / 2f;
        }
    }

    private static double roundToOneSignificantDigit(double value) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        double shift = Math.pow(10, 1 - Math.ceil(Math.log10(Math.abs(value))));
        return Math.round(value * shift) / shift;
    }
}
