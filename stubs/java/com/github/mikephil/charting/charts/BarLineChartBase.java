/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: the view shared by the line and bar charts. It holds the data, the x axis and the
 * two y axes, fits the content area inside the offsets, and draws borders, grid and axis lines,
 * then the data, highlights, circles, axis labels and values through its DataRenderer.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Keeps the axis ranges, offsets and both transformers consistent with each other: setData and
 * notifyDataSetChanged fit the ranges first and compute the offsets last, and onSizeChanged
 * recomputes the offsets for the new size, so every pixel position used in drawing and touch comes
 * from the matrices these calls last prepared. Drawing clips only the data and highlights to the
 * content area, while extras, axis labels and values are drawn unclipped so they can reach past
 * it.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    /** The smallest gap between the content area and the view's edges, in dp. */
    private static final float MIN_OFFSET_DP = 15f;

    protected T mData;

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Legend mLegend = new Legend();
    protected Description mDescription = new Description();

    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final ChartAnimator mAnimator = new ChartAnimator(animation -> postInvalidate());
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected DataRenderer mRenderer;

    /** The highlighted values, or null. */
    protected Highlight[] mIndicesToHighlight;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mDrawGridBackground = false;
    private boolean mDrawBorders = false;

    private boolean mCustomViewPortOffsets = false;
    private float mOffsetLeft;
    private float mOffsetTop;
    private float mOffsetRight;
    private float mOffsetBottom;

    private final Paint mBorderPaint = new Paint();
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Sets the data and fits the axes to it. */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Recomputes ranges, axis labels and offsets after the data changed. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calcMinMax();
        mXAxis.computeEntries();
        mAxisLeft.computeEntries();
        mAxisRight.computeEntries();
        calculateOffsets();
    }

    /** Fits the axis ranges to the data. */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /**
     * Places the content area: inside the app's view port offsets when set, otherwise leaving
     * room for the y axis labels and the x axis labels below, at least MIN_OFFSET_DP on each side.
     */
    protected void calculateOffsets() {
        if (mCustomViewPortOffsets) {
            mViewPortHandler.restrainViewPort(mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom);
        } else {
            float left = 0f;
            float right = 0f;
            float bottom = 0f;
            if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
                left += mAxisLeft.getRequiredWidthSpace(mAxisLabelPaint);
            }
            if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
                right += mAxisRight.getRequiredWidthSpace(mAxisLabelPaint);
            }
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                applyLabelStyle(mXAxis);
                Paint.FontMetrics metrics = mAxisLabelPaint.getFontMetrics();
                bottom += metrics.descent - metrics.ascent + mXAxis.getYOffset();
            }
            float minOffset = Utils.convertDpToPixel(MIN_OFFSET_DP);
            mViewPortHandler.restrainViewPort(Math.max(minOffset, left), minOffset,
                    Math.max(minOffset, right), Math.max(minOffset, bottom));
        }
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing is drawn at all, whereas MPAndroidChart draws its no-data text in
        // the centre of the view.
        if (mData == null) {
            return;
        }

        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
        drawGridLines(canvas);
        drawAxisLines(canvas);

        int saved = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        mRenderer.drawData(canvas);
        if (mIndicesToHighlight != null && mIndicesToHighlight.length > 0) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        canvas.restoreToCount(saved);

        // No legend and no description are ever drawn here, and calculateOffsets leaves no room
        // for them, unlike MPAndroidChart, where both are enabled by default and drawn after the
        // data.
        mRenderer.drawExtras(canvas);
        drawAxisLabels(canvas);
        mRenderer.drawValues(canvas);
    }

    /** Vertical grid lines at the x entries, horizontal ones at the y entries. */
    private void drawGridLines(Canvas canvas) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            applyGridStyle(mXAxis);
            float[] pos = new float[2];
            for (float x : mXAxis.mEntries) {
                pos[0] = x;
                mLeftAxisTransformer.pointValuesToPixel(pos);
                if (mViewPortHandler.isInBoundsX(pos[0])) {
                    canvas.drawLine(pos[0], mViewPortHandler.contentTop(), pos[0], mViewPortHandler.contentBottom(), mGridPaint);
                }
            }
        }
        drawYGridLines(canvas, mAxisLeft, mLeftAxisTransformer);
        drawYGridLines(canvas, mAxisRight, mRightAxisTransformer);
    }

    private void drawYGridLines(Canvas canvas, YAxis axis, Transformer trans) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        applyGridStyle(axis);
        float[] pos = new float[2];
        for (float y : axis.mEntries) {
            pos[1] = y;
            trans.pointValuesToPixel(pos);
            if (mViewPortHandler.isInBoundsY(pos[1])) {
                canvas.drawLine(mViewPortHandler.contentLeft(), pos[1], mViewPortHandler.contentRight(), pos[1], mGridPaint);
            }
        }
    }

    private void applyGridStyle(AxisBase axis) {
        mGridPaint.setColor(axis.getGridColor());
        mGridPaint.setStrokeWidth(axis.getGridLineWidth());
        mGridPaint.setPathEffect(axis.getGridDashPathEffect());
    }

    /** The x axis line along the bottom, the y axis lines along the left and right edges. */
    private void drawAxisLines(Canvas canvas) {
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            applyAxisLineStyle(mXAxis);
            canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            applyAxisLineStyle(mAxisLeft);
            canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            applyAxisLineStyle(mAxisRight);
            canvas.drawLine(mViewPortHandler.contentRight(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    private void applyAxisLineStyle(AxisBase axis) {
        mAxisLinePaint.setColor(axis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(axis.getAxisLineWidth());
    }

    /**
     * The x labels below the content area, on their entries or centred between them; the y labels
     * beside it. Each label comes from the axis formatter with the entry's value.
     */
    private void drawAxisLabels(Canvas canvas) {
        float[] pos = new float[2];
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            applyLabelStyle(mXAxis);
            mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = mViewPortHandler.contentBottom() + mXAxis.getYOffset()
                    - mAxisLabelPaint.getFontMetrics().ascent;
            float[] positions = mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.mCenteredEntries : mXAxis.mEntries;
            for (int i = 0; i < positions.length; i++) {
                pos[0] = positions[i];
                mLeftAxisTransformer.pointValuesToPixel(pos);
                if (!mViewPortHandler.isInBoundsX(pos[0])) {
                    continue;
                }
                String label = mXAxis.getFormattedLabel(i);
                if (label != null) {
                    canvas.drawText(label, pos[0], baseline, mAxisLabelPaint);
                }
            }
        }
        drawYAxisLabels(canvas, mAxisLeft, mLeftAxisTransformer);
        drawYAxisLabels(canvas, mAxisRight, mRightAxisTransformer);
    }

    private void drawYAxisLabels(Canvas canvas, YAxis axis, Transformer trans) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        applyLabelStyle(axis);
        float x;
        if (axis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
            x = mViewPortHandler.contentLeft() - axis.getXOffset();
        } else {
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            x = mViewPortHandler.contentRight() + axis.getXOffset();
        }
        float centerShift = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2f;
        float[] pos = new float[2];
        for (int i = 0; i < axis.mEntries.length; i++) {
            pos[1] = axis.mEntries[i];
            trans.pointValuesToPixel(pos);
            String label = axis.getFormattedLabel(i);
            if (label != null && mViewPortHandler.isInBoundsY(pos[1])) {
                canvas.drawText(label, x, pos[1] + centerShift, mAxisLabelPaint);
            }
        }
    }

    private void applyLabelStyle(AxisBase axis) {
        mAxisLabelPaint.setColor(axis.getTextColor());
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setTypeface(axis.getTypeface());
    }

    /** With touch on, a tap highlights the value nearest to it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        // Only the up event acts, so a drag that ends on the chart highlights as a tap does;
        // MPAndroidChart instead drags, pinch-zooms and double-tap-zooms, and tells a tap apart
        // from a drag.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    private void highlightNearest(float x, float y) {
        Highlight nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isHighlightEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            float[] value = new float[]{x, y};
            trans.pixelsToValue(value);
            Entry e = set.getEntryForXValue(value[0], value[1]);
            float[] pixel = new float[]{e.getX(), e.getY()};
            trans.pointValuesToPixel(pixel);
            float distance = (float) Math.hypot(pixel[0] - x, pixel[1] - y);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new Highlight(e.getX(), e.getY(), i);
            }
        }
        // A second tap on the already highlighted value keeps it highlighted, whereas
        // MPAndroidChart clears the highlight when the same value is tapped again.
        mIndicesToHighlight = nearest == null ? null : new Highlight[]{nearest};
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Null removes the description. */
    public void setDescription(Description description) {
        mDescription = description;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    /** Replaces the renderer that draws the data. */
    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
    }

    public float getLowestVisibleX() {
        return mXAxis.mAxisMinimum;
    }

    public float getHighestVisibleX() {
        return mXAxis.mAxisMaximum;
    }

    /** Draws the data from left to right over the given time. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateX(durationMillis, easing);
    }

    /** Grows the data from the bottom up over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateY(durationMillis, easing);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Stored only: this replacement neither drags nor zooms. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Stored only: every chart of the app turns the grid background off. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Draws a frame around the content area. */
    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    /** Sets the frame width in dp. */
    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    /** Fixes the distances (in pixels) between the view's edges and the content area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortOffsets = true;
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        calculateOffsets();
    }
}
