/*
 * Draws a horizontal bar comparing a temperature difference with a climatic average. It has a zero
 * line at the centre, a gradient fill that grows right for positive and left for negative
 * differences, and an inflated pill placed at the value. setData stores the difference, bar type
 * and unit, picks the pill background, updates the pill through setupIndicator, then invalidates.
 * onDraw paints the bar and places the pill. Until setData runs there is no pill, and only the
 * empty bar and zero line are drawn.
 */
package com.calterel.android.calterel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;

public class AveragesComparisonBar extends FrameLayout {

    /**
     * 18 °F is 10 × 1.8, so full scale stands for the same temperature difference in either unit.
     */
    private static final float MAX_ABS_TEMP_F = 18f;
    private static final float MAX_ABS_TEMP_C = 10f;

    public enum Type {
        MAXIMUMS,
        MINIMUMS
    }

    /**
     * These defaults are what onDraw uses before setData is first called.
     */
    private float differenceTemp = 0;
    private ClimaticAverages.TemperatureUnit temperatureUnit = ClimaticAverages.TemperatureUnit.CELSIUS;
    private Type barType = Type.MAXIMUMS;

    private View indicatorView;
    /**
     * Assigned in setData before setupIndicator applies it to the pill.
     */
    private Drawable indicatorBackground;
    private TextView indicatorTemperatureTv;
    private ImageView indicatorArrowIcon;

    private Paint backgroundPaint;
    private Paint fillPaint;
    private Paint zeroLinePaint;

    public AveragesComparisonBar(Context context) {
        super(context);
        initPaints();
    }

    public AveragesComparisonBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AveragesComparisonBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Inizializza i paint per disegnare la barra
     */
    private void initPaints() {
        // A FrameLayout skips onDraw by default; without this call the bar would never be painted.
        setWillNotDraw(false);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFF243345);
        backgroundPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroLinePaint.setColor(0xFFFFFFFF);
        // A one-pixel stroke; onDraw puts it on a pixel centre so it stays sharp.
        zeroLinePaint.setStrokeWidth(1);
        zeroLinePaint.setStyle(Paint.Style.STROKE);
        zeroLinePaint.setAlpha(255);
        zeroLinePaint.setDither(true);
        zeroLinePaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Configura l'indicatore (la pillola colorata con la temperatura)
     */
    private void setupIndicator() {
        // Inflated once, with attachToRoot false, then added; later setData calls reuse the same
        // pill.
        if (indicatorView == null) {
            indicatorView = LayoutInflater.from(getContext()).inflate(R.layout.item_averages_comparison_bar_indicator, this, false);
            addView(indicatorView);
        }

        indicatorView.setBackground(indicatorBackground);
        indicatorTemperatureTv = indicatorView.findViewById(R.id.temp_value);
        indicatorArrowIcon = indicatorView.findViewById(R.id.arrow_icon);

        // Rounded, then the sign dropped: -2.6 shows "3°", and the arrow carries the direction.
        // -0.4 shows "0°", yet the arrow stays visible because the raw value is not zero.
        indicatorTemperatureTv.setText(Math.abs(Math.round(differenceTemp)) + "\u00B0");

        // The arrow is hidden for zero and shown again for any nonzero value.
        if (differenceTemp == 0) {
            indicatorArrowIcon.setVisibility(GONE);
        } else {
            indicatorArrowIcon.setVisibility(VISIBLE);
        }

        // Zero also gets the down arrow here, but the arrow is hidden for zero above.
        if (differenceTemp > 0) {
            indicatorArrowIcon.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.up_arrow_indicator, null));
        } else {
            indicatorArrowIcon.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.down_arrow_indicator, null));
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();

        float maxAbsTemp = (temperatureUnit == ClimaticAverages.TemperatureUnit.CELSIUS)
                ? MAX_ABS_TEMP_C
                : MAX_ABS_TEMP_F;

        // Clamped value moves the indicator and sizes the fill below.
        float clampedTemp = Math.max(-maxAbsTemp, Math.min(maxAbsTemp, differenceTemp));

        // The bar is one fifth of the view height. A corner radius of half that height makes both
        // ends fully round.
        float barHeight = h / 5f;
        float radius = barHeight / 2f;

        float leftPadding = this.getPaddingLeft();
        // This is the x coordinate of the inner right edge, not a padding amount.
        float rightPadding = w - this.getPaddingRight();

        float barCenterX = (leftPadding + rightPadding) / 2f;
        float barCenterY = h / 2f;

        float barTop = barCenterY - radius;
        float barBottom = barCenterY + radius;

        // Sfondo della barra
        RectF bgRect = new RectF(
                leftPadding,
                barTop,
                rightPadding,
                barBottom
        );

        canvas.drawRoundRect(bgRect, radius, radius, backgroundPaint);

        // Clamped: a difference over maxAbsTemp fills exactly the bar's half-width.
        float ratio = Math.abs(clampedTemp) / maxAbsTemp;
        float maxFillWidth = (rightPadding - leftPadding) / 2f;
        // Example: Celsius difference 5, width 300 and no padding gives ratio 0.5, maxFillWidth
        // 150 and fillWidth 75. The fill then runs from x 150 to 225.
        float fillWidth = ratio * maxFillWidth;

        int startColor;
        int endColor;

        // Maximums use a yellow gradient and minimums a blue one.
        if (barType == Type.MAXIMUMS) {
            startColor = ContextCompat.getColor(getContext(), R.color.cherokee_yellow);
            endColor = ContextCompat.getColor(getContext(), R.color.california_yellow);
        } else {
            startColor = ContextCompat.getColor(getContext(), R.color.morning_blue);
            endColor = ContextCompat.getColor(getContext(), R.color.viking_blue);
        }

        // Riempimento della barra (positivo o negativo)
        if (differenceTemp > 0) {
            float fillStart = barCenterX;
            float fillEnd = barCenterX + fillWidth;

            // The gradient spans only the fill, from startColor at the centre out to endColor.
            LinearGradient gradient = new LinearGradient(
                    fillStart,
                    0f,
                    fillEnd,
                    0f,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
            );

            // Each draw replaces the shader, so the gradient always matches the current fill
            // bounds.
            fillPaint.setShader(gradient);

            RectF fillRect = new RectF(
                    fillStart,
                    barTop,
                    fillEnd,
                    barBottom
            );

            canvas.drawRect(fillRect, fillPaint);

        } else if (differenceTemp < 0) {
            float fillStart = barCenterX - fillWidth;
            float fillEnd = barCenterX;

            // On the negative side startColor sits at the outer left end and endColor at the
            // centre.
            LinearGradient gradient = new LinearGradient(
                    fillStart,
                    0f,
                    fillEnd,
                    0f,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
            );

            fillPaint.setShader(gradient);

            RectF fillRect = new RectF(
                    fillStart,
                    barTop,
                    fillEnd,
                    barBottom
            );

            canvas.drawRect(fillRect, fillPaint);
        }

        // Linea centrale dello zero
        float zeroLineHeight = barHeight * 3f;
        // Rounding and then adding 0.5 puts the 1-px stroke on the middle of a pixel column, so it
        // is not blurred across two columns. For example a centre of 150.3 becomes 150.5.
        float zeroLineX = Math.round(barCenterX) + 0.5f;
        // The line is three bar heights tall, so it reaches one bar height above and below the
        // bar.
        float zeroLineTop = barCenterY - (zeroLineHeight / 2f);
        float zeroLineBottom = barCenterY + (zeroLineHeight / 2f);

        canvas.drawLine(zeroLineX, zeroLineTop, zeroLineX, zeroLineBottom, zeroLinePaint);

        // Posizionamento dell'indicatore
        if (indicatorView != null) {
            // The pill is measured at its content size and positioned by hand on each draw,
            // following the current value.
            indicatorView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            int indicatorWidth = indicatorView.getMeasuredWidth();
            int indicatorHeight = indicatorView.getMeasuredHeight();

            float minX = leftPadding + indicatorWidth / 2f;
            float maxX = rightPadding - indicatorWidth / 2f;

            // Example: difference -5 °C with maxFillWidth 150 and centre 150 puts the pill at x
            // 75, the outer end of the fill.
            float indicatorCenterX = barCenterX + ((clampedTemp / maxAbsTemp) * maxFillWidth);
            // Keeps the whole pill inside the padded area; at full scale it moves inward by half
            // its width.
            indicatorCenterX = Math.max(minX, Math.min(maxX, indicatorCenterX));

            float indicatorTop = barCenterY - (indicatorHeight / 2f);

            indicatorView.layout(
                    (int) (indicatorCenterX - indicatorWidth / 2f),
                    (int) indicatorTop,
                    (int) (indicatorCenterX + indicatorWidth / 2f),
                    (int) (indicatorTop + indicatorHeight)
            );
        }
    }

    /**
     * Imposta i dati della barra di confronto
     *
     * @param differenceTemp Differenza di temperatura (positiva o negativa)
     * @param type           Tipo di barra (MAXIMUMS o MINIMUMS)
     * @param temperatureUnit Unità di misura della temperatura (CELSIUS o FAHRENHEIT)
     */
    public void setData(float differenceTemp, Type type, ClimaticAverages.TemperatureUnit temperatureUnit) {
        this.differenceTemp = differenceTemp;
        this.barType = type;
        this.temperatureUnit = temperatureUnit;

        // The pill matches the gradient colour at the fill's outer end. For a positive difference
        // that is endColor (on the right); for a negative one it is startColor (on the left). Zero
        // takes the negative choice.
        if (type == Type.MAXIMUMS) {
            if (differenceTemp > 0) {
                indicatorBackground = AppCompatResources.getDrawable(getContext(), R.drawable.climatic_averages_indicator_california_yellow_background);
            } else {
                indicatorBackground = AppCompatResources.getDrawable(getContext(), R.drawable.climatic_averages_indicator_cherokee_yellow_background);
            }
        } else {
            if (differenceTemp > 0) {
                indicatorBackground = AppCompatResources.getDrawable(getContext(), R.drawable.climatic_averages_indicator_viking_blue_background);
            } else {
                indicatorBackground = AppCompatResources.getDrawable(getContext(), R.drawable.climatic_averages_indicator_morning_blue_background);
            }
        }

        // This must run after indicatorBackground is set, because setupIndicator applies that
        // drawable.
        setupIndicator();
        // The pill's position is only worked out in onDraw, so a redraw is needed for it to move.
        invalidate();
    }
}
