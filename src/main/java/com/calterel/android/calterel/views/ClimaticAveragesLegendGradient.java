/*
 * Sets a two-color, top-to-bottom gradient with 4 dp corners as this layout's background, behind
 * an inflated legend layout. setType and setTemperatureUnit only store values.
 * setTemperatureValues reads both when it builds the background, so they should be called first.
 * The forecast type colors the ends by the highest and lowest values; the averages type uses a
 * fixed gray pair.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.utils.Utils;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ClimaticAveragesLegendGradient  extends RelativeLayout {

    ArrayList<Float> temperatureValues = new ArrayList<>();
    public ClimaticAverages.TemperatureUnit temperatureUnit = ClimaticAverages.TemperatureUnit.CELSIUS;

    public static final int AVERAGES_TYPE = 1;
    public static final int FORECAST_TYPE = 0;

    /**
     * Defaults to 0, which equals FORECAST_TYPE.
     */
    int type;

    public ClimaticAveragesLegendGradient(Context context) {
        super(context);
        init(context);
    }

    public ClimaticAveragesLegendGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClimaticAveragesLegendGradient(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Inflating with this as parent but without attaching still gives the content the parent's
        // layout params before addView adds it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.climatic_averages_legend_gradient, this, false);

        addView(contentView);

    }

    public void setTemperatureUnit(ClimaticAverages.TemperatureUnit temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    /**
     * The list is stored even when it is null or has fewer than two values. In those cases the
     * method returns early and any previous background stays.
     */
    public void setTemperatureValues (ArrayList<Float> values) {
        this.temperatureValues = values;

        if (temperatureValues == null) {
            return;
        }

        if (temperatureValues.size() < 2) {
            return;
        }

        if (type == FORECAST_TYPE) {
            // Sorting a copy leaves the caller's list in its own order.
            ArrayList<Float> gradientColorValue = new ArrayList<>(temperatureValues);

            // Descending order puts the highest value first. For 12, 25 and 18 the top color comes
            // from 25 and the bottom from 12.
            Collections.sort(gradientColorValue, Collections.reverseOrder());

            int[] colors = new int[2];

            float first = gradientColorValue.get(0);

            // The boolean tells the color lookup whether the values are Fahrenheit.
            colors[0] = MeteoResourceUtil.getTemperatureValueColor( first , temperatureUnit.equals(ClimaticAverages.TemperatureUnit.FAHRENHEIT));
            colors[1] = MeteoResourceUtil.getTemperatureValueColor( gradientColorValue.get(gradientColorValue.size()-1) , temperatureUnit.equals(ClimaticAverages.TemperatureUnit.FAHRENHEIT));

            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);

            // The corner radius is 4 dp converted to pixels with the chart library's helper.
            background.setCornerRadius(Utils.convertDpToPixel(4.0f));
            setBackground(background);
            invalidate();
        } else if (type == AVERAGES_TYPE) {

            // This branch ignores the values apart from the size check above.
            int[] colors = new int[2];

            // Both colors use #AARRGGBB with the same alpha byte, so the gray gradient is
            // semi-transparent.
            colors[0] = Color.parseColor("#994D4D4D");
            colors[1] = Color.parseColor("#998E8E93");

            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);

            background.setCornerRadius(Utils.convertDpToPixel(4.0f));
            setBackground(background);
            invalidate();

        }


        }

    /**
     * Not re-applied here; the background changes only on the next setTemperatureValues call.
     */
    public void setType(int type) {
        this.type = type;
    }
}
