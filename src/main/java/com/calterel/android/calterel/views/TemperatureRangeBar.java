/*
 * Draws a rounded horizontal bar whose left and right edges place a minimum and a maximum
 * temperature on a scale shared by every instance. The bar is filled with a gradient between the
 * colors of the two values. The scale bounds are static, so setGlobalRange on one bar moves all
 * bars at their next draw. Drawing is skipped when max is below min or the shared range is empty.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

public class TemperatureRangeBar extends View {

    private float minTemp = 0;
    private float maxTemp = 0;

    /**
     * Static and shared by every bar. Both start at 0, so nothing draws until a range with max
     * above min is set.
     */
    private static float globalMin;
    private static float globalMax;

    private ClimaticAverages.TemperatureUnit temperatureUnit = ClimaticAverages.TemperatureUnit.CELSIUS;


    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TemperatureRangeBar(Context context) {
        super(context);
        init();
    }

    public TemperatureRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemperatureRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_background_light_gray));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Check if maxTemp is lower than minTemp.
        if (maxTemp < minTemp) {
            return;
        }

        // Check if global range is valid.
        if (globalMax <= globalMin) {
            return;
        }

        float range = globalMax - globalMin;

        float barWidth = getWidth();
        float barHeight = getHeight();

        // Maps each temperature linearly onto the view width. For example, a range of -10 to 30 on
        // a 400 px bar puts min 0 at x=100 and max 20 at x=300. Values outside the global range
        // give edges beyond the view.
        float left = (minTemp - globalMin) / range * barWidth;
        float right = (maxTemp - globalMin) / range * barWidth;

        int startColor = MeteoResourceUtil.getTemperatureValueColor(minTemp, temperatureUnit.equals(ClimaticAverages.TemperatureUnit.FAHRENHEIT));
        int endColor = MeteoResourceUtil.getTemperatureValueColor(maxTemp, temperatureUnit.equals(ClimaticAverages.TemperatureUnit.FAHRENHEIT));

        // The gradient spans exactly the drawn segment and is clamped, so the min color starts at
        // the left edge and the max color ends at the right.
        Shader shader = new LinearGradient(left, 0, right, 0, startColor, endColor, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        RectF rectF = new RectF(left, 0, right, barHeight);
        canvas.drawRoundRect(rectF, 20, 20, paint);
    }

    /**
     * Does not invalidate. Bars already drawn keep the old scale until something else makes them
     * redraw.
     */
    public void setGlobalRange(int globalMin, int globalMax) {
        TemperatureRangeBar.globalMin = globalMin;
        TemperatureRangeBar.globalMax = globalMax;
    }

    /**
     * Only a changed value triggers a redraw; the same holds for setMaxTemp.
     */
    public void setMinTemp(int minTemp) {
        if (this.minTemp != minTemp) {
            this.minTemp = minTemp;
            invalidate();
        }
    }

    public void setMaxTemp(int maxTemp) {
        if (this.maxTemp != maxTemp) {
            this.maxTemp = maxTemp;
            invalidate();
        }
    }

    /**
     * Does not invalidate, so the new unit's colors appear at the next redraw. Setting the unit
     * before the temperatures lets their invalidate pick it up.
     */
    public void setTemperatureUnit(ClimaticAverages.TemperatureUnit temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
