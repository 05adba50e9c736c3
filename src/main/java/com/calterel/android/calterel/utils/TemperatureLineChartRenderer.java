/*
 * Draws a temperature chart's data sets in custom ways by overriding the library's line and
 * highlight drawing. drawLinear branches on each data set's label: "maximums" fills the band
 * between the maximums and minimums sets with a gray gradient, and "averages" strokes a smoothed
 * curve coloured by temperature. Every set other than "maximums" then gets the dashed daily
 * minimum and maximum lines. drawHighlighted replaces the default highlight with a vertical guide
 * and a ringed dot. The chart, daily limits, unit and context are fixed at construction.
 */
package com.calterel.android.calterel.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;

import java.util.Objects;

public class TemperatureLineChartRenderer extends LineChartRenderer {

    private final LineChart chart;
    /**
     * dailyMin and dailyMax are in the chart's y-axis units and are turned into pixels on each
     * draw, so they follow zoom and axis changes.
     */
    private final float dailyMin;
    private final float dailyMax;
    /**
     * Chooses the colour scale MeteoResourceUtil uses for the averages gradient: Fahrenheit or
     * not.
     */
    private ClimaticAverages.TemperatureUnit temperatureUnit;

    /**
     * May be null; in that case the dashed daily lines are not drawn.
     */
    private final Context context;

    public TemperatureLineChartRenderer(Context context, LineChart chart, ChartAnimator animator,
                                        ViewPortHandler viewPortHandler,
                                        float dailyMin, float dailyMax,
                                        ClimaticAverages.TemperatureUnit temperatureUnit) {
        super(chart, animator, viewPortHandler);
        this.context = context;
        this.chart = chart;
        this.dailyMin = dailyMin;
        this.dailyMax = dailyMax;
        this.temperatureUnit = temperatureUnit;
    }

    @Override
    public void drawHighlighted(Canvas canvas, Highlight[] indices) {
        LineData data = chart.getLineData();
        if (data == null) return;

        // Preparazione pennelli
        Paint circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL);

        Paint circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setColor(Color.BLACK);
        circleStrokePaint.setStrokeWidth(Utils.convertDpToPixel(2f));

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(Utils.convertDpToPixel(1f));

        for (Highlight high : indices) {
            ILineDataSet set = (ILineDataSet) data.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;

            // Looks the entry up by x and y first; if that finds nothing, x is read as an index,
            // which only matches when x values equal positions (x=3.0 gives the fourth entry).
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (e == null) {
                int xIdx = (int) high.getX();
                if (xIdx >= 0 && xIdx < set.getEntryCount()) e = set.getEntryForIndex(xIdx);
            }
            if (e == null) continue;

            float[] pos = new float[]{e.getX(), e.getY()};
            chart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pos);

            // 1. DISEGNA SOLO LA GUIDA VERTICALE (NON L'AREA)
            circleFillPaint.setColor(Color.WHITE);
            // The guide spans the full content height at the point's pixel x, not just up to the
            // point.
            canvas.drawLine(pos[0], chart.getViewPortHandler().contentTop(), pos[0], chart.getViewPortHandler().contentBottom(), linePaint);

            // 2. DISEGNA IL CONTORNO DEL PUNTO
            float circleRadius = set.getCircleRadius();
            // A set with no circle radius falls back to 6dp; the white fill is 2px smaller than
            // the black 2dp ring, so for radius 12px the fill is 10px and the ring sits at 12px.
            if (circleRadius <= 0) circleRadius = Utils.convertDpToPixel(6f);
            canvas.drawCircle(pos[0], pos[1], circleRadius - 2f, circleFillPaint);
            canvas.drawCircle(pos[0], pos[1], circleRadius, circleStrokePaint);
        }
    }

    @Override
    public void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = chart.getTransformer(dataSet.getAxisDependency());

        // The band is drawn while the maximums set is rendered and looks up both sets by label, so
        // the minimums set only needs to exist.
        if (Objects.equals(dataSet.getLabel(), "maximums")) {
            LineData data = chart.getLineData();
            ILineDataSet minSet = (ILineDataSet) data.getDataSetByLabel("minimums", true);
            ILineDataSet maxSet = (ILineDataSet) data.getDataSetByLabel("maximums", true);
            // If either set is missing nothing is drawn for maximums, and the method still returns
            // below.
            if (minSet != null && maxSet != null) {
                // 1. Prepariamo il percorso dell'area
                Path pathPoly = new Path();

                float[] pts = new float[2];

                // --- COSTRUZIONE PERCORSO ---

                // Percorso Poligono (Area piena): massime in avanti, minime a ritroso
                Entry first = maxSet.getEntryForIndex(0);
                pts[0] = first.getX(); pts[1] = first.getY();
                trans.pointValuesToPixel(pts);
                pathPoly.moveTo(pts[0], pts[1]);

                for (int i = 1; i < maxSet.getEntryCount(); i++) {
                    Entry e = maxSet.getEntryForIndex(i);
                    pts[0] = e.getX(); pts[1] = e.getY();
                    trans.pointValuesToPixel(pts);
                    pathPoly.lineTo(pts[0], pts[1]);
                }

                // Minimums are walked backwards so the outline goes left to right along the maxima
                // and back right to left along the minima; close() then joins the first minimum to
                // the first maximum without crossing.
                for (int i = minSet.getEntryCount() - 1; i >= 0; i--) {
                    Entry e = minSet.getEntryForIndex(i);
                    pts[0] = e.getX(); pts[1] = e.getY();
                    trans.pointValuesToPixel(pts);
                    pathPoly.lineTo(pts[0], pts[1]);
                }
                pathPoly.close();

                // --- DISEGNO ---

                float top = chart.getViewPortHandler().contentTop();
                float bottom = chart.getViewPortHandler().contentBottom();

                // Disegna l'area piena
                LinearGradient shader = new LinearGradient(0, bottom, 0, top,
                        new int[]{Color.parseColor("#994D4D4D"), Color.parseColor("#998E8E93")},
                        null,
                        Shader.TileMode.CLAMP);

                Paint polyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                polyPaint.setStyle(Paint.Style.FILL);
                polyPaint.setShader(shader);
                c.drawPath(pathPoly, polyPaint);
            }
            // Returning here skips both the library's own line drawing and the dashed daily lines
            // for this set.
            return; // Abbiamo finito, usciamo
        }

        // GESTIONE "AVERAGES" (Media)
        if (Objects.equals(dataSet.getLabel(), "averages")) {
            // 1. Imposta Stile Base
            mRenderPaint.setStyle(Paint.Style.STROKE);
            // mRenderPaint is inherited from the library renderer, so its style, width and path
            // effect are set here to draw a solid stroke.
            mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
            mRenderPaint.setPathEffect(null);

            // 2. Costruisci Path (per la forma)
            int entryCount = dataSet.getEntryCount();
            // With fewer than two points there is no curve, and the dashed daily lines are skipped
            // too.
            if (entryCount < 2) return;

            Path path = new Path();
            Entry e0 = dataSet.getEntryForIndex(0);
            float[] pt0 = new float[]{e0.getX(), e0.getY()};
            trans.pointValuesToPixel(pt0);
            path.moveTo(pt0[0], pt0[1]);

            for (int i = 1; i < entryCount; i++) {
                Entry ePrev = dataSet.getEntryForIndex(Math.max(i - 2, 0));
                Entry eCurr = dataSet.getEntryForIndex(i - 1);
                // At the first and last segments the neighbours are clamped to the end entries, so
                // the curve ends exactly on the last point.
                Entry eNext = dataSet.getEntryForIndex(i);
                Entry eNext2 = (i < entryCount - 1) ? dataSet.getEntryForIndex(i + 1) : eNext;

                float[] p0 = new float[]{ePrev.getX(), ePrev.getY()};
                float[] p1 = new float[]{eCurr.getX(), eCurr.getY()};
                float[] p2 = new float[]{eNext.getX(), eNext.getY()};
                float[] p3 = new float[]{eNext2.getX(), eNext2.getY()};

                trans.pointValuesToPixel(p0);
                trans.pointValuesToPixel(p1);
                trans.pointValuesToPixel(p2);
                trans.pointValuesToPixel(p3);

                // Each segment is a Catmull-Rom span turned into a cubic Bezier, with control
                // points a sixth of the neighbour difference away. For x pixels 0, 10, 20, 30 the
                // controls fall at 13.3 and 16.7, so the curve passes through every entry.
                path.cubicTo(p1[0] + (p2[0] - p0[0]) / 6f, p1[1] + (p2[1] - p0[1]) / 6f,
                        p2[0] - (p3[0] - p1[0]) / 6f, p2[1] - (p3[1] - p1[1]) / 6f,
                        p2[0], p2[1]);
            }

            // 3. Prepara Array Colori
            int[] colors = new int[entryCount];
            // Gradient stops are spread evenly by index: five entries give 0, 0.25, 0.5, 0.75, 1.
            // They line up with the points only when the entries are evenly spaced in x.
            float[] positions = new float[entryCount];
            float minX = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;

            for (int i = 0; i < entryCount; i++) {
                Entry e = dataSet.getEntryForIndex(i);
                float[] pt = new float[]{e.getX(), e.getY()};
                trans.pointValuesToPixel(pt);
                // Each stop takes the colour of that entry's temperature, so the line changes
                // colour as the average rises or falls.
                colors[i] = MeteoResourceUtil.getTemperatureValueColor(e.getY(), temperatureUnit.equals(ClimaticAverages.TemperatureUnit.FAHRENHEIT));
                positions[i] = (float) i / (entryCount - 1);
                minX = Math.min(minX, pt[0]);
                maxX = Math.max(maxX, pt[0]);
            }

            // 4. *** LOGICA GRADIENTE ***
            Shader shader = new LinearGradient(minX, 0, maxX, 0, colors, positions, Shader.TileMode.CLAMP);

            mRenderPaint.setShader(shader);
            c.drawPath(path, mRenderPaint);
            // The shader is removed so later drawing with the shared paint is not tinted by this
            // gradient.
            mRenderPaint.setShader(null);
        }

        // 5. Linee Statiche (Min/Max Giorno)
        Paint staticPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        staticPaint.setStyle(Paint.Style.STROKE);
        staticPaint.setStrokeWidth(Utils.convertDpToPixel(2f));
        float[] dash = {Utils.convertDpToPixel(5f), Utils.convertDpToPixel(5f)};
        staticPaint.setPathEffect(new android.graphics.DashPathEffect(dash, 0));

        // Only the y pixel of these points is used; the x value of 0 is ignored, and the lines
        // span contentLeft to contentRight.
        float[] ptMin = new float[]{0f, dailyMin};
        float[] ptMax = new float[]{0f, dailyMax};
        trans.pointValuesToPixel(ptMin);
        trans.pointValuesToPixel(ptMax);

        float left = chart.getViewPortHandler().contentLeft();
        float right = chart.getViewPortHandler().contentRight();

        if(this.context != null) {
            // The daily minimum is drawn in viking_blue and the daily maximum in
            // california_yellow.
            staticPaint.setColor(ContextCompat.getColor(this.context, R.color.viking_blue));
            c.drawLine(left, ptMin[1], right, ptMin[1], staticPaint);
            staticPaint.setColor(ContextCompat.getColor(this.context, R.color.california_yellow));
            c.drawLine(left, ptMax[1], right, ptMax[1], staticPaint);
        }
    }
}
