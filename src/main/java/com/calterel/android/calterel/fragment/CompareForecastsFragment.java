/*
 * Shows a location's forecast side by side with other models' forecasts. onCreateView reads the
 * Meteo, the first day, the single-day flag and the hour mode, then loadSources sends one weather
 * API request for each model that the remote settings name. Each request fills its own
 * ForecastSource, and a shared count of pending requests calls showComparison when the last one
 * completes, or at once when no model is named. showComparison then builds, for each day in range,
 * the app's own forecast from the Meteo hours and each model's forecasts for the same day and
 * month, and adds one CompareForecastDayView per day. Tapping a day's hour switch replaces the
 * screen with a single-day instance.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.compare.CompareForecastDay;
import com.calterel.android.calterel.model.compare.ForecastSource;
import com.calterel.android.calterel.model.weather.Forecast;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.views.compare.CompareForecastDayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Compares the location's own forecast (the Meteo hours, first column) with the other forecast
 * models named in the remote settings compare_forecasts_source_*, loaded from the weather API.
 * One day, or the days from dayIndex to the sixth.
 */
public class CompareForecastsFragment extends Fragment implements CompareForecastDayView.CompareForecastDayListener {

    /**
     * Comparison is offered for the first six days.
     */
    private static final int COMPARED_DAYS = 6;

    private Meteo meteoInfo;
    /**
     * Index into meteoInfo's forecast and daily lists of the first day compared; at 0 the requests
     * start from the current hour.
     */
    private int dayIndex;
    /**
     * When true only dayIndex is compared; otherwise every day from dayIndex to lastDayIndex.
     */
    private boolean singleDay;
    /**
     * Passed unchanged to the forecast requests and to the single-day instances opened from this
     * screen.
     */
    private boolean trihourly;

    private LinearLayout daysContainer;
    private ProgressBar progressView;

    /**
     * One entry per named model, in the fixed order ECMWF, UKMO, ETAGFS, ETAHD. Each starts with
     * an empty list, so a model whose request fails still gets a column.
     */
    private final List<ForecastSource> otherSources = new ArrayList<>();
    /**
     * Raised before each request is sent and lowered in its onComplete; reaching zero shows the
     * comparison.
     */
    private int pendingRequests = 0;

    public static CompareForecastsFragment create(Meteo meteo, int dayIndex, boolean singleDay, boolean trihourly) {
        CompareForecastsFragment fragment = new CompareForecastsFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_info", meteo);
        args.putInt("selected_day_index", dayIndex);
        args.putBoolean("single_day", singleDay);
        args.putBoolean("trihourly", trihourly);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.confronta-previsioni");

        meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        dayIndex = getArguments().getInt("selected_day_index");
        singleDay = getArguments().getBoolean("single_day");
        trihourly = getArguments().getBoolean("trihourly");

        setHasOptionsMenu(false);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.compare_forecasts_title));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_compare_forecasts, container, false);
        daysContainer = rootView.findViewById(R.id.compare_days_container);
        progressView = rootView.findViewById(R.id.progress_view);

        loadSources();

        return rootView;
    }

    /**
     * Last day compared: dayIndex itself in single-day mode, otherwise index 5 or the last
     * forecast day if there are fewer. E.g. 4 forecast days give 3, and 10 give 5.
     */
    private int lastDayIndex() {
        return singleDay ? dayIndex : Math.min(COMPARED_DAYS, meteoInfo.getForecast().size()) - 1;
    }

    private void loadSources() {
        FirebaseRemoteConfigManager config = FirebaseRemoteConfigManager.getInstance();
        // Each row holds the model name from the remote settings, the key used for the drawable's
        // name, and the label shown.
        String[][] sources = {
                {config.getCompareForecastsSourceECMWF(), "ecmwf", getString(R.string.compare_source_ecmwf)},
                {config.getCompareForecastsSourceUKMO(), "ukmo", getString(R.string.compare_source_ukmo)},
                {config.getCompareForecastsSourceETAGFS(), "etagfs", getString(R.string.compare_source_etagfs)},
                {config.getCompareForecastsSourceETAHD(), "etahd", getString(R.string.compare_source_etahd)}
        };

        // From the current hour (today) or midnight of the first day to the end of the last day.
        Calendar start = Calendar.getInstance();
        // Today keeps the current time as its start; a later day starts at hour 0, though its
        // minutes and seconds keep the current values.
        if (dayIndex > 0) {
            start.add(Calendar.DAY_OF_MONTH, dayIndex);
            start.set(Calendar.HOUR_OF_DAY, 0);
        }
        Calendar end = Calendar.getInstance();
        // The end is counted from today, not from dayIndex: in multi-day mode this is index 5 (or
        // the last forecast day) at hour 23.
        end.add(Calendar.DAY_OF_MONTH, lastDayIndex());
        end.set(Calendar.HOUR_OF_DAY, 23);
        Date startDate = start.getTime();
        Date endDate = end.getTime();

        int lid = Integer.parseInt(meteoInfo.getLocalita().get("lid"));

        for (String[] source : sources) {
            // A model left empty in the remote settings is not compared.
            if (source[0] == null || source[0].isEmpty())
                continue;

            // Looks the icon up by name, e.g. compare_source_ukmo; getIdentifier returns 0 when no
            // drawable has that name.
            int icon = getResources().getIdentifier("compare_source_" + source[1], "drawable", requireContext().getPackageName());
            ForecastSource forecastSource = new ForecastSource(source[0], source[2], null, null, icon);
            forecastSource.setForecastList(new ArrayList<>());
            otherSources.add(forecastSource);
            pendingRequests++;

            WeatherApiManager.getInstance().getForecasts(getContext(), startDate, endDate, trihourly, source[0], lid, null, new ApiCallback<List<Forecast>>() {
                @Override
                public void success(List<Forecast> data) {
                    // A null reply keeps the empty list set above.
                    if (data != null)
                        forecastSource.setForecastList(data);
                }

                @Override
                public void failure(String error) {
                }

                @Override
                public void onComplete() {
                    // Whichever request reaches onComplete last draws the whole comparison.
                    if (--pendingRequests == 0)
                        showComparison();
                }
            });
        }

        // With no model named nothing is pending, so the app's own forecast is shown alone
        // straight away.
        if (pendingRequests == 0)
            showComparison();
    }

    /**
     * One CompareForecastDayView per day; each source's forecasts are split by day of month.
     */
    private void showComparison() {
        // The requests can finish after the screen was left; nothing is drawn then.
        if (getActivity() == null || getView() == null)
            return;

        progressView.setVisibility(View.GONE);

        // Walks the same range the requests asked for, dayIndex to lastDayIndex inclusive.
        for (int d = dayIndex; d <= lastDayIndex(); d++) {
            ForecastSource baseSource = new ForecastSource(getString(R.string.app_name), getString(R.string.app_name), null, null, R.drawable.app_icon);
            List<Forecast> baseForecasts = new ArrayList<>();
            for (Map<String, String> hour : meteoInfo.getForecast().get(d)) {
                // Hours that fromLegacyData cannot convert, or that have no time details, are
                // dropped.
                Forecast forecast = Forecast.fromLegacyData(hour);
                if (forecast != null && forecast.getTimeDetails() != null)
                    baseForecasts.add(forecast);
            }
            baseSource.setForecastList(baseForecasts);
            // A day with no usable hours of its own is skipped whole, models included.
            if (baseForecasts.isEmpty())
                continue;

            // The day of month and the month of the day's first hour pick the model forecasts of
            // the same day; the year is not compared.
            int day = baseForecasts.get(0).getTimeDetails().getDay();
            int month = baseForecasts.get(0).getTimeDetails().getMonth();
            int maxForecastCount = baseForecasts.size();

            List<ForecastSource> daySources = new ArrayList<>();
            for (ForecastSource source : otherSources) {
                // A fresh source per day, so the whole-range list in otherSources stays intact for
                // the following days.
                ForecastSource daySource = new ForecastSource(source.getName(), source.getDisplayName(), source.getDescription(), source.getLink(), source.getIconResource());
                List<Forecast> dayForecasts = new ArrayList<>();
                for (Forecast forecast : source.getForecastList()) {
                    if (forecast.getTimeDetails() != null && forecast.getTimeDetails().getDay() == day && forecast.getTimeDetails().getMonth() == month)
                        dayForecasts.add(forecast);
                }
                daySource.setForecastList(dayForecasts);
                daySources.add(daySource);
                // The largest hour count among the app and the models; e.g. 8 own hours and models
                // with 8 and 24 give 24.
                maxForecastCount = Math.max(maxForecastCount, dayForecasts.size());
            }

            // The label is the numero entry of the daily list at the same index as the forecast
            // day.
            String dayLabel = meteoInfo.getDaily().get(d).get("numero");
            CompareForecastDay forecastDay = new CompareForecastDay(d, dayLabel, baseSource, daySources, maxForecastCount, singleDay);
            daysContainer.addView(CompareForecastDayView.inflateAndLoad(getContext(), daysContainer, forecastDay, this));
        }
    }

    /**
     * The hour switch of a day opens that day alone.
     */
    @Override
    public void onHourlySwitchClicked(CompareForecastDay forecastDay) {
        // Replaces this screen with a new instance for the tapped day alone, keeping the hour
        // mode.
        FragmentsManager.getInstance().setContentFragment(create(meteoInfo, forecastDay.getDayIndex(), true, trihourly));
    }
}
