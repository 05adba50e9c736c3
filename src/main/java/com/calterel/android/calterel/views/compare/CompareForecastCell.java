/*
 * Fills one comparison cell from a Forecast: weather and flag icons, the temperature in the user's
 * preferred unit, a snow-flake or test-tube gauge filled by a precipitation percentage, and wind
 * speed with a direction arrow. inflateAndLoad inflates the layout, stores the forecast and then
 * runs fillView once. If the forecast is null the layout stays as inflated, so its placeholder
 * remains visible. setDividerVisibility lets the owning column hide the separator under its last
 * cell.
 */
package com.calterel.android.calterel.views.compare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.weather.Forecast;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

public class CompareForecastCell extends RelativeLayout {

    /**
     * Set only by inflateAndLoad before fillView runs; null marks an empty slot with no data.
     */
    private Forecast forecast;

    public CompareForecastCell(Context context) {
        super(context);
    }

    public CompareForecastCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareForecastCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void fillView() {
        // With no forecast nothing is touched, so the placeholder and every default from the
        // layout stay on screen.
        if (forecast == null)
            return;

        ((TextView)findViewById(R.id.placeholder)).setVisibility(View.GONE);

        ((ImageView)findViewById(R.id.w_icon)).setImageResource(MeteoResourceUtil.getWeatherIcon(getContext(), "" + forecast.getRealSituation()));
        ((ImageView)findViewById(R.id.f_icon)).setImageResource(MeteoResourceUtil.getFlagIcon(getContext(), forecast.getFlag()));

        // set temperature
        TextView temperatureLabel = (TextView) findViewById(R.id.temp_label);
        // The preference picks between two stored values rather than converting, and the format
        // string receives a float.
        float t = MeteoResourceUtil.isPreferredTempCelsius(getContext()) ? forecast.getTemperature() : forecast.getTemperatureF();
        temperatureLabel.setText(getContext().getString(R.string.compare_temp_value, t));

        // set precipitation or snow info
        RelativeLayout testTubeContainer = (RelativeLayout) findViewById(R.id.test_tube_container);
        // Both gauges start hidden, and at most one is shown below. Neither appears when there are
        // no precipitation details or when the details are neither snow nor precipitation.
        testTubeContainer.setVisibility(INVISIBLE);

        View snowFlakeContainer = findViewById(R.id.hour_snow_flake_container);
        snowFlakeContainer.setVisibility(INVISIBLE);

        // Snow is checked first, so it wins when both flags are set.
        if (forecast.getPrecipitationDetails() != null && forecast.getPrecipitationDetails().isSnow()) {
            int fillPercent = forecast.getPrecipitationDetails().getPrecipitationContainerFill();

            // Any exception in this block, such as an unparseable hex color, skips the remaining
            // steps. The flake stays hidden because visibility is switched on last.
            try {
                ((View) snowFlakeContainer.findViewById(R.id.day_item_snow_flake_fill_color)).setBackgroundColor(Color.parseColor(forecast.getPrecipitationDetails().getHexColor()));
                int maximumFillHeight = getContext().getResources().getDimensionPixelSize(R.dimen.snow_flake_height);
                // Multiplying before dividing keeps integer precision. For example, fill 40 with a
                // 50 px maximum gives 40*50/100 = 20 px; remainders are truncated.
                int fillHeight = fillPercent * maximumFillHeight / 100;
                View filler = (View) snowFlakeContainer.findViewById(R.id.day_item_snow_flake_filler);
                ViewGroup.LayoutParams params = filler.getLayoutParams();
                params.height = fillHeight;
                filler.setLayoutParams(params);

                snowFlakeContainer.setVisibility(VISIBLE);
            } catch (Exception e) {
                // ignored
            }
        } else if (forecast.getPrecipitationDetails() != null && forecast.getPrecipitationDetails().isPrecipitation()) {
            // Like the snow branch, an unparseable color leaves the gauge hidden.
            int fillPercent = forecast.getPrecipitationDetails().getPrecipitationContainerFill();
            // The gauge is shown before the color is parsed. A parse failure hides it again, but
            // the height and the transparent color are still applied afterwards.
            testTubeContainer.setVisibility(VISIBLE);

            ImageView tubeContainerFill = (ImageView) findViewById(R.id.test_tube_view);
            int fillColor;
            try {
                fillColor = Color.parseColor(forecast.getPrecipitationDetails().getHexColor());
            } catch (Exception e) {
                testTubeContainer.setVisibility(INVISIBLE);
                fillColor = Color.TRANSPARENT;
            }
            // The usable height is the tube height minus its padding. For example, 100 px minus 20
            // px padding leaves 80 px, so a 75 percent fill gives 75*80/100 = 60 px.
            int maximumFillHeight = getContext().getResources().getDimensionPixelSize(R.dimen.test_tube_height) - getContext().getResources().getDimensionPixelSize(R.dimen.test_tube_padding);
            int fillHeight = fillPercent * maximumFillHeight / 100;
            // The cast requires the fill view to sit in a LinearLayout; any other parent's params
            // would throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tubeContainerFill.getLayoutParams();
            params.height = fillHeight;
            tubeContainerFill.setLayoutParams(params);

            if (tubeContainerFill.getDrawable() instanceof GradientDrawable) {
                // mutate() gives this cell's drawable its own state, so setting the color does not
                // recolor other views loaded from the same resource.
                GradientDrawable drawable = (GradientDrawable) tubeContainerFill.getDrawable().mutate();
                if (drawable != null)
                    drawable.setColor(fillColor);
            }
        }

        // set wind info
        TextView windLabel = (TextView) findViewById(R.id.wind_label);
        ImageView windIcon = (ImageView) findViewById(R.id.wind_icon);

        // Wind is shown when the km/h speed is positive or the km/h description is present and not
        // "-". Otherwise both the icon and the label fall back to "-".
        if (forecast.getWindDetails() != null && (forecast.getWindDetails().getWindSpeedInKmh() > 0f || (forecast.getWindDetails().getWindSpeedInKmhDescription() != null && !forecast.getWindDetails().getWindSpeedInKmhDescription().equals("-")))) {
            // A positive numeric speed takes precedence; the text description is used only when
            // the speed is zero or below.
            if (forecast.getWindDetails().getWindSpeedInKmh() > 0f) {
                float s = MeteoResourceUtil.isPreferredWindKM(getContext()) ? forecast.getWindDetails().getWindSpeedInKmh() : forecast.getWindDetails().getWindSpeedInKnots();
                windLabel.setText(getContext().getString(R.string.compare_wind_value, s));
            } else {// Text
                String s = MeteoResourceUtil.isPreferredWindKM(getContext()) ? forecast.getWindDetails().getWindSpeedInKmhDescription() : forecast.getWindDetails().getWindSpeedInKnotsDescription();
                windLabel.setText(s);
            }

            // The icon name is only checked for presence, and the arrow image itself comes from
            // the layout. An empty or null name also replaces the speed text set above with "-".
            if (forecast.getWindDetails().getWindSpeedIcon() != null && !forecast.getWindDetails().getWindSpeedIcon().equals("")) {
                windIcon.setVisibility(View.VISIBLE);
                int windDirectionValue = forecast.getWindDetails().getWindDirection();
                // A zero-duration rotation with fillAfter holds the icon turned by the direction
                // in degrees around its center. For example, 90 leaves it turned a quarter
                // clockwise.
                Animation rotation = new RotateAnimation(0, windDirectionValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotation.setDuration(0);
                rotation.setRepeatCount(0);
                rotation.setFillAfter(true);
                windIcon.startAnimation(rotation);
            } else {
                windIcon.setImageDrawable(null);
                windLabel.setText("-");
            }
        } else {
            windIcon.setImageDrawable(null);
            windLabel.setText("-");
        }
    }

    /**
     * The layout is inflated without attaching, so the caller adds the cell itself. The layout's
     * root must be this class or the cast fails.
     */
    public static CompareForecastCell inflateAndLoad(Context context, ViewGroup parent, Forecast forecast) {
        CompareForecastCell view = (CompareForecastCell) LayoutInflater.from(context).inflate(R.layout.compare_forecast_cell, parent, false);
        view.forecast = forecast;
        view.fillView();
        return view;
    }

    /**
     * Takes a View visibility constant; the column passes GONE for its last cell.
     */
    public void setDividerVisibility(int visibility) {
        findViewById(R.id.cell_separator).setVisibility(visibility);
    }

}
