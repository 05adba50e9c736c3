/*
 * Renders the home air quality card: the current index, up to three daily forecasts, the pollen
 * level, and buttons for the data source and home customization. inflateAndLoad stores the data
 * and listener, and loadWidget then fills each section, hiding any section whose index is not
 * positive or whose color is missing. Only marine or mountain locations get the expand toggle,
 * whose state is kept in default shared preferences under one key; onSkiDataLoaded enables that
 * toggle later. Clicks send analytics events and are passed to the HomeWidgetsListener when one is
 * set.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HomeDayAdapter;
import com.calterel.android.calterel.manager.AirQualityManager;
import com.calterel.android.calterel.model.AirQuality;
import com.calterel.android.calterel.model.snow.SkiinfoReport;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HomeAirQualityWidget extends LinearLayout implements HomeSkiWidget.HomeSkiWidgetListener {

    /**
     * Set by inflateAndLoad; loadWidget and onSkiDataLoaded read it without null checks.
     */
    private AirQuality airQualityInfo;

    /**
     * Starts true but is replaced from preferences, default false, whenever the toggle is enabled,
     * so with no saved state the card starts collapsed.
     */
    private boolean isExpanded = true;

    private HomeDayAdapter.HomeWidgetsListener widgetsListener;

    public HomeAirQualityWidget(Context context) {
        super(context);
    }

    /**
     * Applies isExpanded to the views: when expanded the arrow turns to -90 degrees and the
     * container shows; when collapsed the arrow turns to 90 degrees and the container is gone.
     */
    private void expandCollapseWidget(){
        findViewById(R.id.expandArrow).setRotation(isExpanded ? -90 : 90);
        findViewById(R.id.home_widget_air_expanded_container).setVisibility(isExpanded ? View.VISIBLE : View.GONE);
    }

    public HomeAirQualityWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeAirQualityWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the day card when there is no context, the index is not positive or the color is null.
     * daysFromNow moves today's date forward to pick the weekday label and is also passed to the
     * click listener.
     */
    private void fillAirQualityDay(View airQualityDayView, int daysFromNow, int dayIndex, String dayIndexColor){
        if(getContext() == null || dayIndex <= 0 || dayIndexColor == null){
            airQualityDayView.setVisibility(View.GONE);
            return;
        }

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromNow);

        // "EEEE" formats the full weekday name in the default locale, e.g. daysFromNow 1 on a
        // Monday shows Tuesday.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        ((TextView) airQualityDayView.findViewById(R.id.day_date_label)).setText(sdf.format(day.getTime()));

        ((TextView) airQualityDayView.findViewById(R.id.day_value_index)).setText("" + dayIndex);
        String airIndexLabel = AirQualityManager.getLabelFromAirIndex(getContext(), dayIndex);
        TextView dayAirLabel = ((TextView) airQualityDayView.findViewById(R.id.day_value_label));
        if(airIndexLabel != null) {
            dayAirLabel.setText(airIndexLabel);
            // A label containing a space may wrap onto two lines.
            if(airIndexLabel.contains(" ")) {
                dayAirLabel.setMaxLines(2);
            }
        }else{
            dayAirLabel.setVisibility(View.GONE);
        }

        ProgressBar dayProgressBar = ((ProgressBar) airQualityDayView.findViewById(R.id.day_progress_bar));
        // The raw index is used as progress, so how full the bar looks depends on the max set in
        // the layout.
        dayProgressBar.setProgress(dayIndex);
        // parseColor throws IllegalArgumentException on an unparsable string and
        // setAirProgressColor can fail its casts; in either case the default colors stay while the
        // rest of the card is still filled.
        try {
            setAirProgressColor(dayProgressBar, dayIndexColor);

            ((ImageView) airQualityDayView.findViewById(R.id.day_background)).setColorFilter(Color.parseColor(dayIndexColor));
        } catch (Exception e) {
            //Could not be possible to set the color
        }

        airQualityDayView.setOnClickListener(view -> {
            AnalyticsUtils.getInstance().sendEvent("widget-aria", "apertura-dettaglio-" + daysFromNow);
            if(widgetsListener != null){
                widgetsListener.onAirQualityWidgetDayClick(daysFromNow);
            }
        });

    }

    /**
     * The listener may be null, because every click handler checks it first; the view is inflated
     * without attaching, so the caller must add it to parentView.
     */
    public static HomeAirQualityWidget inflateAndLoad(Context context, ViewGroup parentView, AirQuality airQualityInfo, HomeDayAdapter.HomeWidgetsListener homeWidgetsListener){
        LayoutInflater inflater = LayoutInflater.from(context);
        HomeAirQualityWidget airQuality = (HomeAirQualityWidget) inflater.inflate(R.layout.home_widget_air_quality_row, parentView, false);
        airQuality.airQualityInfo = airQualityInfo;
        airQuality.widgetsListener = homeWidgetsListener;
        Dips.setMaxWidgetWidth(context, airQuality);
        airQuality.loadWidget();
        return airQuality;
    }

    private void loadWidget() {
        View expanderButton = findViewById(R.id.expandArrow);

        // Other locations hide the arrow and keep isExpanded true without calling
        // expandCollapseWidget, so the expanded container keeps its layout visibility.
        if(airQualityInfo.isMarineOrMountain()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            isExpanded = sharedPreferences.getBoolean("home_air_quality_widget_expanded", false);
            expanderButton.setOnClickListener(v -> {
                isExpanded = !isExpanded;
                // apply writes the value in the background; onSkiDataLoaded reads this same key.
                sharedPreferences.edit().putBoolean("home_air_quality_widget_expanded", isExpanded).apply();
                expandCollapseWidget();
            });
            expandCollapseWidget();
        }else{
            expanderButton.setVisibility(GONE);
        }
        ((TextView) findViewById(R.id.airQualitySource)).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://climate.copernicus.eu"));
            getContext().startActivity(intent);
        });

        findViewById(R.id.customize_widget_button).setOnClickListener(v -> {
            // Tells MainActivity to skip its interstitial load before leaving; other host contexts
            // skip this step.
            if(getContext() instanceof MainActivity){
                ((MainActivity) getContext()).setSkipLoadInterstitial(true);
            }
            getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
        });

        View realTimeContainer = findViewById(R.id.real_time_container);
        realTimeContainer.setOnClickListener(v -> {
            AnalyticsUtils.getInstance().sendEvent("widget-aria", "apertura-dettaglio");
            if(widgetsListener != null) {
                widgetsListener.onAirQualityWidgetClick();
            }
        });

        TextView realTimeValueIndex = findViewById(R.id.real_time_value_index);
        TextView realTimeValueLabel = findViewById(R.id.real_time_value_label);
        ProgressBar realTimeProgressBar = findViewById(R.id.real_time_progress_bar);
        ImageView realTimeBgStrip = findViewById(R.id.real_time_background);

        // Needs both a positive index and a color; otherwise the whole real-time container is
        // hidden.
        if(airQualityInfo.getRealTimeIndex() > 0 && airQualityInfo.getRealTimeValueColor() != null){
            realTimeValueIndex.setText("" + airQualityInfo.getRealTimeIndex());
            // A null label is shown as empty text.
            String airIndexLabel = airQualityInfo.getRealTimeIndexLabel() != null ? airQualityInfo.getRealTimeIndexLabel() : "";
            realTimeValueLabel.setText(airIndexLabel);
            realTimeProgressBar.setProgress(airQualityInfo.getRealTimeIndex());
            try {
                setAirProgressColor(realTimeProgressBar, airQualityInfo.getRealTimeValueColor());
                realTimeBgStrip.setColorFilter(Color.parseColor(airQualityInfo.getRealTimeValueColor()));
            } catch (Exception e) {
                //Could not be possible to set the color
            }
        } else {
            realTimeContainer.setVisibility(View.GONE);
        }

        fillAirQualityDay(findViewById(R.id.day1_container), 1, airQualityInfo.getDay1Index(), airQualityInfo.getDay1ValueColor());
        fillAirQualityDay(findViewById(R.id.day2_container), 2, airQualityInfo.getDay2Index(), airQualityInfo.getDay2ValueColor());
        View day3View = findViewById(R.id.day3_container);
        // On small screens the third day is hidden and never filled.
        if(Dips.isScreenSmallForWidgets(getContext(), true)) {
            day3View.setVisibility(GONE);
        } else {
            fillAirQualityDay(day3View, 3, airQualityInfo.getDay3Index(), airQualityInfo.getDay3ValueColor());
        }

        ViewGroup moreInfoLayout = findViewById(R.id.moreInformationContainer);
        moreInfoLayout.setVisibility(View.VISIBLE);

        moreInfoLayout.setOnClickListener((v) -> {
            AnalyticsUtils.getInstance().sendEvent("widget-aria", "apertura-dettaglio");
            if(widgetsListener != null) {
                widgetsListener.onAirQualityWidgetClick();
            }
        });

        // The pollen value is compared, ignoring case, with four localized strings, and a match
        // reveals that level's indicator; a null value or no match hides the whole pollen
        // container.
        if(airQualityInfo.getPollenValue() != null) {
            int id = 0;

            if (airQualityInfo.getPollenValue().equalsIgnoreCase(getResources().getString(R.string.widget_air_pollen_value_absent))) {
                id = R.id.pollen_absent;
            } else if (airQualityInfo.getPollenValue().equalsIgnoreCase(getResources().getString(R.string.widget_air_pollen_value_low))) {
                id = R.id.pollen_low;
            } else if (airQualityInfo.getPollenValue().equalsIgnoreCase(getResources().getString(R.string.widget_air_pollen_value_medium))) {
                id = R.id.pollen_medium;
            } else if (airQualityInfo.getPollenValue().equalsIgnoreCase(getResources().getString(R.string.widget_air_pollen_value_high))) {
                id = R.id.pollen_high;
            }

            if(id != 0) {
                findViewById(id).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.pollen_container).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.pollen_container).setVisibility(View.GONE);
        }
    }

    /**
     * Needs a progress drawable that is a LayerDrawable whose layer 1 is a RotateDrawable, and any
     * other structure throws ClassCastException, which the callers catch. SRC_ATOP tints only that
     * layer's drawn pixels.
     */
    private void setAirProgressColor(ProgressBar progressBar, String color){
        int colorInt = Color.parseColor(color);

        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable drawable = layerDrawable.getDrawable(1);
        RotateDrawable rotateDrawable = (RotateDrawable) drawable;
        rotateDrawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onSkiDataLoaded(SkiinfoReport skiinfoReport) {
        // Marks the location as marine or mountain, then repeats the toggle setup from loadWidget:
        // shows the arrow, reads the saved state, attaches the same listener and applies the
        // state.
        airQualityInfo.setMarineOrMountain(true);
        View expanderButton = findViewById(R.id.expandArrow);
        expanderButton.setVisibility(VISIBLE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        isExpanded = sharedPreferences.getBoolean("home_air_quality_widget_expanded", false);
        expanderButton.setOnClickListener(v -> {
            isExpanded = !isExpanded;
            sharedPreferences.edit().putBoolean("home_air_quality_widget_expanded", isExpanded).apply();
            expandCollapseWidget();
        });
        expandCollapseWidget();
    }

    @Override
    public void onSkiDataError() {
    }
}
