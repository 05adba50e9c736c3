/*
 * Shows a home-screen marine forecast card: a real-time cell plus up to three day cells, built
 * from a MarineWidgetForecast. inflateAndLoad inflates the row layout, stores the forecast and
 * calls loadWidget, which binds labels and icons and sets every click handler. updateData swaps
 * the forecast and rebinds the same views without inflating again. Each detail click logs an
 * analytics event and opens a MarineDetailPagerFragment through FragmentsManager, passing the
 * forecast's meteo info and the chosen day index.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.MarineDetailPagerFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MarineWidgetForecast;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HomeMarineWidget extends LinearLayout {

    // region ---Data
    private MarineWidgetForecast marineWidgetForecast;
    // endregion
    
    // region ---Constructor
    public HomeMarineWidget(Context context) {
        super(context);
    }

    public HomeMarineWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMarineWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // endregion
    // region ---Services
    public static HomeMarineWidget inflateAndLoad(Context context, ViewGroup container, MarineWidgetForecast marineWidgetForecast) {
        // Inflated with attachToRoot false, so the caller adds the widget to container; the cast
        // requires the layout's root element to be this class.
        HomeMarineWidget widget = (HomeMarineWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_marine_row, container, false);
        widget.marineWidgetForecast = marineWidgetForecast;
        Dips.setMaxWidgetWidth(context, widget);
        // Must come after the field assignment, because loadWidget dereferences the forecast
        // immediately.
        widget.loadWidget();
        return widget;
    }

    // endregion
    // region ---Events

    private void onMarineItemClick(int selectedDayIndex) {
        // Index 0 comes from the real-time cell and the more-information button, and 1 to 3 from
        // the day cells; it is passed on unchanged as selected_day_index.
        Fragment fragment = new MarineDetailPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("meteo_info", marineWidgetForecast.getMeteoInfo());
        bundle.putInt("selected_day_index", selectedDayIndex);
        fragment.setArguments(bundle);
        FragmentsManager.getInstance().setContentFragment(fragment);
    }

    // endregion

    public void loadWidget() {
        findViewById(R.id.real_time_container).setOnClickListener((v -> {
            AnalyticsUtils.getInstance().sendEvent("widget-marine", "apertura-dettaglio");
            onMarineItemClick(0);
        }));
        TextView realTimeHour = findViewById(R.id.real_time_hour_label);
        realTimeHour.setText(getContext().getString(R.string.meteo_detail_hours) + " " + marineWidgetForecast.getRealTimeHourLabel());
        ImageView realTimeIcon = findViewById(R.id.real_time_icon);
        realTimeIcon.setImageResource(marineWidgetForecast.getRealTimeValueIconName());
        TextView textview = findViewById(R.id.real_time_value_label);
        textview.setText(marineWidgetForecast.getRealTimeValueLabel());

        View day1Layout = findViewById(R.id.day1_container);
        fillMarineDay(day1Layout, 1, marineWidgetForecast.getDay1ValueLabel(), marineWidgetForecast.getDay1ValueIconName());

        View day2Layout = findViewById(R.id.day2_container);
        fillMarineDay(day2Layout, 2, marineWidgetForecast.getDay2ValueLabel(), marineWidgetForecast.getDay2ValueIconName());

        View day3Layout = findViewById(R.id.day3_container);
        // On small screens the third day is hidden and fillMarineDay is skipped, so day 3 gets no
        // text or click handler; only two forecast days show.
        if (Dips.isScreenSmallForWidgets(getContext(), true)) {
            day3Layout.setVisibility(GONE);
        }
        else {
            fillMarineDay(day3Layout, 3, marineWidgetForecast.getDay3ValueLabel(), marineWidgetForecast.getDay3ValueIconName());
        }

        ViewGroup moreInformationButton = findViewById(R.id.moreInformationContainer);
        // Opens the same detail at index 0 and logs the same event name as the real-time cell.
        moreInformationButton.setOnClickListener((v -> {
            AnalyticsUtils.getInstance().sendEvent("widget-marine", "apertura-dettaglio");
            onMarineItemClick(0);
        }));

        View customizeButton = findViewById(R.id.customize_widget_button);
        customizeButton.setOnClickListener(v -> {
            // Only a MainActivity host receives setSkipLoadInterstitial(true), and it receives it
            // before the customize screen starts; other hosts just start the activity.
            if (getContext() instanceof MainActivity) {
                ((MainActivity)getContext()).setSkipLoadInterstitial(true);
            }
            getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
        });
    }

    /**
     * A negative icon value means the day has no data: the cell is hidden and gets no click
     * handler. A hidden cell is shown again here once later data has that day.
     */
    private void fillMarineDay(View dayLayout, int dayIndex, String dayValue, int dayIndexIcon) {
        if (dayIndexIcon >= 0) {
            dayLayout.setVisibility(VISIBLE);
            // The date is today plus dayIndex days: called on a Monday with dayIndex 2 it gives
            // Wednesday, which "EEEE" formats as the full weekday name in the default locale.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, dayIndex);

            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE");
            TextView dayDateLabel = dayLayout.findViewById(R.id.day_date_label);
            dayDateLabel.setText(outputFormat.format(calendar.getTime()));

            TextView dayVmaxLabel = dayLayout.findViewById(R.id.day_value_label);
            dayVmaxLabel.setText(dayValue);

            ImageView dayIcon = dayLayout.findViewById(R.id.day_icon);
            dayIcon.setImageResource(dayIndexIcon);

            dayLayout.setOnClickListener((v -> {
                // The event name carries the day index, so day 2 logs "apertura-dettaglio-2".
                AnalyticsUtils.getInstance().sendEvent("widget-marine", "apertura-dettaglio-" + dayIndex);
                onMarineItemClick(dayIndex);
            }));
        }
        else {
            dayLayout.setVisibility(GONE);
        }
    }

    /**
     * Rebinds text, icons, visibility and listeners against the new forecast in the existing
     * views.
     */
    public void updateData(MarineWidgetForecast widgetData) {
        marineWidgetForecast = widgetData;
        loadWidget();
    }
}
