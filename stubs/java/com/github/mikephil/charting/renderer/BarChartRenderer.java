/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: draws the bars of a bar chart (grown by the y animation phase), their shadows and
 * their value labels above (or inside) the bars.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * No highlight drawing in this stub, unlike MPAndroidChart, which draws a rectangle over
 * highlighted bars.
 */
public class BarChartRenderer extends DataRenderer {

    protected BarChart mChart;

    private final Paint mShadowPaint;
    private final RectF mBarRect = new RectF();
    private final float[] mBarBuffer = new float[4];

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet dataSet : barData.getDataSets()) {
            if (!dataSet.isVisible()) {
                continue;
            }
            mShadowPaint.setColor(dataSet.getBarShadowColor());
            // Every bar is drawn in this stub; MPAndroidChart draws only the share given by the x
            // animation phase.
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                if (!setBarRect(dataSet, j, barData.getBarWidth())) {
                    continue;
                }
                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(mBarRect.left, mViewPortHandler.contentTop(), mBarRect.right,
                            mViewPortHandler.contentBottom(), mShadowPaint);
                }
                mRenderPaint.setColor(dataSet.getColor(j));
                c.drawRect(mBarRect, mRenderPaint);
            }
        }
    }

    /**
     * Puts the pixel rectangle of the bar of entry j into mBarRect, from 0 to its animated height.
     * False when the bar lies outside the content area.
     */
    private boolean setBarRect(IBarDataSet dataSet, int j, float barWidth) {
        BarEntry e = dataSet.getEntryForIndex(j);
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mBarBuffer[0] = e.getX() - barWidth / 2f;
        mBarBuffer[1] = e.getY() * mAnimator.getPhaseY();
        mBarBuffer[2] = e.getX() + barWidth / 2f;
        mBarBuffer[3] = 0f;
        trans.pointValuesToPixel(mBarBuffer);
        mBarRect.set(mBarBuffer[0], Math.min(mBarBuffer[1], mBarBuffer[3]),
                mBarBuffer[2], Math.max(mBarBuffer[1], mBarBuffer[3]));
        return mViewPortHandler.isInBoundsLeft(mBarRect.right) && mViewPortHandler.isInBoundsRight(mBarRect.left);
    }

    @Override
    public void drawValues(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return;
        }
        // No limit on how many labels are drawn, unlike MPAndroidChart, which first checks the
        // maximum visible value count.
        float valueOffsetPlus = Utils.convertDpToPixel(4.5f);
        boolean drawValueAboveBar = mChart.isDrawValueAboveBarEnabled();
        List<IBarDataSet> dataSets = barData.getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            IBarDataSet dataSet = dataSets.get(i);
            if (!dataSet.isVisible() || !dataSet.isDrawValuesEnabled()) {
                continue;
            }
            mValuePaint.setTextSize(dataSet.getValueTextSize());
            float textHeight = Utils.calcTextHeight(mValuePaint, "8");
            // Above the bar: the baseline sits a gap above the bar's end; inside: a gap and a text
            // height within it. Bars below zero end at the bottom, so the offsets turn round.
            float posOffset = drawValueAboveBar ? -valueOffsetPlus : textHeight + valueOffsetPlus;
            float negOffset = drawValueAboveBar ? textHeight + valueOffsetPlus : -valueOffsetPlus;

            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                if (!setBarRect(dataSet, j, barData.getBarWidth())) {
                    continue;
                }
                BarEntry e = dataSet.getEntryForIndex(j);
                float y = e.getY() >= 0 ? mBarRect.top + posOffset : mBarRect.bottom + negOffset;
                drawValue(c, dataSet.getValueFormatter(), e.getY(), e, i, mBarRect.centerX(), y,
                        dataSet.getValueTextColor(j));
            }
        }
    }
}
