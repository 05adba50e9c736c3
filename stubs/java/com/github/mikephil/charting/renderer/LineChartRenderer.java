/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: draws the line data sets (straight or cubic), their circles, value labels and
 * highlights. The app subclasses it and overrides drawLinear, drawCircles, drawValue and
 * drawHighlighted, so drawing goes through those methods.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;
    /** Fills the holes of the circles. */
    protected Paint mCirclePaintInner;
    protected float[] mCirclesBuffer = new float[2];
    protected Path mCirclePathBuffer = new Path();
    /** The entry indexes to draw, set per data set. */
    protected XBounds mXBounds = new XBounds();

    private final Path mLinePath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;

        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        // This stub draws each line straight onto the given canvas; MPAndroidChart draws the lines
        // into its own bitmap and then draws that bitmap onto the canvas.
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setPathEffect(null);

        if (dataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
            drawCubicBezier(c, dataSet);
        } else {
            drawLinear(c, dataSet);
        }
    }

    /** Joins the points with straight segments. */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        float[] points = getPixelPoints(dataSet);
        if (points.length < 4) {
            return;
        }
        mLinePath.reset();
        mLinePath.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            mLinePath.lineTo(points[i], points[i + 1]);
        }
        c.drawPath(mLinePath, mRenderPaint);
    }

    /**
     * Joins the points with a smooth curve: each segment is a cubic whose control points follow
     * the direction from the point before to the point after, scaled by the cubic intensity.
     */
    protected void drawCubicBezier(Canvas c, ILineDataSet dataSet) {
        float[] p = getPixelPoints(dataSet);
        int count = p.length / 2;
        if (count < 2) {
            return;
        }
        float intensity = dataSet.getCubicIntensity();
        mLinePath.reset();
        mLinePath.moveTo(p[0], p[1]);
        for (int i = 1; i < count; i++) {
            int prevPrev = Math.max(i - 2, 0);
            int prev = i - 1;
            int next = Math.min(i + 1, count - 1);
            float firstDx = (p[2 * i] - p[2 * prevPrev]) * intensity;
            float firstDy = (p[2 * i + 1] - p[2 * prevPrev + 1]) * intensity;
            float secondDx = (p[2 * next] - p[2 * prev]) * intensity;
            float secondDy = (p[2 * next + 1] - p[2 * prev + 1]) * intensity;
            mLinePath.cubicTo(p[2 * prev] + firstDx, p[2 * prev + 1] + firstDy,
                    p[2 * i] - secondDx, p[2 * i + 1] - secondDy,
                    p[2 * i], p[2 * i + 1]);
        }
        c.drawPath(mLinePath, mRenderPaint);
    }

    /** The pixel positions of the entries inside mXBounds, with y scaled by the animation phase. */
    private float[] getPixelPoints(ILineDataSet dataSet) {
        mXBounds.set(mChart, dataSet);
        float phaseY = mAnimator.getPhaseY();
        float[] points = new float[(mXBounds.range + 1) * 2];
        for (int i = 0; i <= mXBounds.range; i++) {
            Entry e = dataSet.getEntryForIndex(mXBounds.min + i);
            points[2 * i] = e.getX();
            points[2 * i + 1] = e.getY() * phaseY;
        }
        mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(points);
        return points;
    }

    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        // This stub draws labels however many entries are visible; MPAndroidChart first checks the
        // chart's maximum visible value count and draws no labels when more entries than that are
        // in view.
        float phaseY = mAnimator.getPhaseY();
        float[] position = new float[2];
        List<ILineDataSet> dataSets = lineData.getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            ILineDataSet dataSet = dataSets.get(i);
            if (!dataSet.isVisible() || !dataSet.isDrawValuesEnabled() || dataSet.getEntryCount() == 0) {
                continue;
            }
            mValuePaint.setTextSize(dataSet.getValueTextSize());
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            // The label sits above the point, clear of its circle.
            float valueOffset = dataSet.getCircleRadius() * 1.75f;
            if (!dataSet.isDrawCirclesEnabled()) {
                valueOffset = valueOffset / 2f;
            }

            mXBounds.set(mChart, dataSet);
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                position[0] = e.getX();
                position[1] = e.getY() * phaseY;
                trans.pointValuesToPixel(position);

                if (!mViewPortHandler.isInBoundsRight(position[0])) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(position[0]) || !mViewPortHandler.isInBoundsY(position[1])) {
                    continue;
                }
                drawValue(c, dataSet.getValueFormatter(), e.getY(), e, i, position[0], position[1] - valueOffset,
                        dataSet.getValueTextColor(j));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        drawCircles(c);
    }

    /** Draws a filled circle on every point, with a hole in the hole colour (or a transparent one). */
    protected void drawCircles(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        float phaseY = mAnimator.getPhaseY();

        for (ILineDataSet dataSet : lineData.getDataSets()) {
            if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled() || dataSet.getEntryCount() == 0) {
                continue;
            }
            mCirclePaintInner.setColor(dataSet.getCircleHoleColor());
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            float circleRadius = dataSet.getCircleRadius();
            float circleHoleRadius = dataSet.getCircleHoleRadius();
            boolean drawCircleHole = dataSet.isDrawCircleHoleEnabled()
                    && circleHoleRadius < circleRadius && circleHoleRadius > 0f;
            boolean drawTransparentCircleHole = drawCircleHole
                    && dataSet.getCircleHoleColor() == ColorTemplate.COLOR_NONE;

            mXBounds.set(mChart, dataSet);
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                mCirclesBuffer[0] = e.getX();
                mCirclesBuffer[1] = e.getY() * phaseY;
                trans.pointValuesToPixel(mCirclesBuffer);

                if (!mViewPortHandler.isInBoundsRight(mCirclesBuffer[0])) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(mCirclesBuffer[0]) || !mViewPortHandler.isInBoundsY(mCirclesBuffer[1])) {
                    continue;
                }

                mRenderPaint.setColor(dataSet.getCircleColor(j));
                if (drawTransparentCircleHole) {
                    mCirclePathBuffer.reset();
                    mCirclePathBuffer.addCircle(mCirclesBuffer[0], mCirclesBuffer[1], circleRadius, Path.Direction.CW);
                    mCirclePathBuffer.addCircle(mCirclesBuffer[0], mCirclesBuffer[1], circleHoleRadius, Path.Direction.CCW);
                    c.drawPath(mCirclePathBuffer, mRenderPaint);
                } else {
                    c.drawCircle(mCirclesBuffer[0], mCirclesBuffer[1], circleRadius, mRenderPaint);
                    if (drawCircleHole) {
                        c.drawCircle(mCirclesBuffer[0], mCirclesBuffer[1], circleHoleRadius, mCirclePaintInner);
                    }
                }
            }
        }
    }

    /** Draws a vertical and a horizontal line through each highlighted point. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        float[] position = new float[2];
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (e == null) {
                continue;
            }
            position[0] = e.getX();
            position[1] = e.getY() * mAnimator.getPhaseY();
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(position);
            // This stub always draws both lines, in the fixed colour and width of mHighlightPaint,
            // and does not check that the entry lies in the drawn x range; MPAndroidChart skips
            // entries outside that range and takes the highlight colour, line width, dash and the
            // vertical and horizontal switches from the data set.
            c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            c.drawLine(mViewPortHandler.contentLeft(), position[1], mViewPortHandler.contentRight(), position[1], mHighlightPaint);
        }
    }

    /**
     * The range of entry indexes to draw for a data set: from the last entry at or before the
     * lowest visible x to the first at or after the highest, cut by the x animation phase.
     */
    protected class XBounds {

        public int min;
        public int max;
        public int range;

        public void set(LineDataProvider chart, ILineDataSet dataSet) {
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int count = dataSet.getEntryCount();

            min = 0;
            max = count - 1;
            for (int i = 0; i < count; i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                if (x <= low) {
                    min = i;
                }
                if (x >= high) {
                    max = i;
                    break;
                }
            }
            if (max < min) {
                max = min;
            }
            float phaseX = Math.max(0f, Math.min(1f, mAnimator.getPhaseX()));
            range = (int) ((max - min) * phaseX);
        }
    }
}
