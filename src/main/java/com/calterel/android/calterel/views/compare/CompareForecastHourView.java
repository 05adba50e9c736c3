/*
 * Inflates one row of the hour column and shows the hour number as plain text; the row's divider
 * can be hidden for the last row.
 */
package com.calterel.android.calterel.views.compare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;

public class CompareForecastHourView extends LinearLayout {

    public CompareForecastHourView(Context context) {
        super(context);
    }

    public CompareForecastHourView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareForecastHourView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static CompareForecastHourView inflateAndLoad(Context context, ViewGroup parent, int hour) {
        CompareForecastHourView view = (CompareForecastHourView) LayoutInflater.from(context).inflate(R.layout.compare_forecast_hour_view, parent, false);

        TextView hourLabelView = (TextView) view.findViewById(R.id.compare_hour_label);
        // String concatenation gives the bare decimal, e.g. 7 becomes "7" with no padding or
        // suffix.
        hourLabelView.setText("" + hour);

        return view;
    }

    /**
     * Takes a View visibility constant; the day view passes GONE for the last hour.
     */
    public void setDividerVisibility(int visibility) {
        findViewById(R.id.compare_hour_divider).setVisibility(visibility);
    }
}
