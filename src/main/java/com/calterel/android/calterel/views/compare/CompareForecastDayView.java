/*
 * Builds one day of the comparison table. It shows the capitalized day label and an hour column
 * built from the base source's forecasts, followed by a column for the base source and one for
 * each other source. inflateAndLoad stores the day and listener before loadView, which runs once
 * and reads both. The hourly switch button forwards clicks to the listener, unless the day is a
 * single day.
 */
package com.calterel.android.calterel.views.compare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.compare.CompareForecastDay;
import com.calterel.android.calterel.model.compare.ForecastSource;
import com.calterel.android.calterel.model.weather.Forecast;
import com.calterel.android.calterel.utils.StringUtils;

public class CompareForecastDayView extends LinearLayout {

    private CompareForecastDay forecastDay;
    /**
     * May be null, in which case hourly-switch clicks do nothing.
     */
    private CompareForecastDayListener listener;

    public CompareForecastDayView(Context context) {
        super(context);
    }

    public CompareForecastDayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareForecastDayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static CompareForecastDayView inflateAndLoad(Context context, ViewGroup parent, CompareForecastDay forecastDay, CompareForecastDayListener listener) {
        CompareForecastDayView view = (CompareForecastDayView) LayoutInflater.from(context).inflate(R.layout.compare_forecast_day_view, parent, false);
        view.forecastDay = forecastDay;
        view.listener = listener;
        view.loadView();
        return view;
    }

    private void loadView() {
        TextView dayLabelView = (TextView) findViewById(R.id.compare_day_label);
        dayLabelView.setText(StringUtils.capitalizeFirstLetter(forecastDay.getDay()));

        LinearLayout hoursLayout = (LinearLayout) findViewById(R.id.compare_hours_container);

        View hourButtonContainer = findViewById(R.id.hour_button);
        if (forecastDay.isSingleDay()) {
            // INVISIBLE still reserves the button's space, and no click listener is attached in
            // this case.
            hourButtonContainer.setVisibility(INVISIBLE);
        } else {
            hourButtonContainer.setOnClickListener(v -> {
                if (listener != null)
                    listener.onHourlySwitchClicked(forecastDay);
            });
        }

        ForecastSource baseSource = forecastDay.getBaseSource();

        // Hour labels come only from the base source. Every source column fills its rows by index,
        // so other sources are shown against the base source's hours.
        for (int i = 0; i < baseSource.getForecastList().size(); i++) {
            Forecast f = baseSource.getForecastList().get(i);
            CompareForecastHourView hourView = CompareForecastHourView.inflateAndLoad(getContext(), this, f.getTimeDetails().getHour());
            // The last hour row hides its divider, matching the last cell in each source column.
            if (i == baseSource.getForecastList().size() - 1)
                hourView.setDividerVisibility(GONE);
            hoursLayout.addView(hourView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout sourceContainer = (LinearLayout) findViewById(R.id.compare_source_container);
        // The base source is always the FIRST column. Each column gets maxForecastCount rows, so a
        // source with fewer forecasts is padded with empty cells.
        sourceContainer.addView(CompareForecastSourceColumnView.inflateAndLoad(getContext(), this, CompareForecastSourceColumnView.Position.FIRST, baseSource, forecastDay.getMaxForecastCount()));

        for (int i = 0; i < forecastDay.getOtherSources().size(); i++) {
            CompareForecastSourceColumnView.Position position = CompareForecastSourceColumnView.Position.MIDDLE;
            // Only the final other source becomes LAST. With exactly one other source it is LAST
            // and never MIDDLE; with none, no LAST column is added.
            if (i == forecastDay.getOtherSources().size() - 1)
                position = CompareForecastSourceColumnView.Position.LAST;
            sourceContainer.addView(CompareForecastSourceColumnView.inflateAndLoad(getContext(), this, position, forecastDay.getOtherSources().get(i), forecastDay.getMaxForecastCount()));
        }
    }

    public interface CompareForecastDayListener {
        void onHourlySwitchClicked(CompareForecastDay forecastDay);
    }
}
