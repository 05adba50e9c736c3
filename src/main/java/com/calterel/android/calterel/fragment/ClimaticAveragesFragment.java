/*
 * Shows a location's climatic averages and records. onCreateView reads the Meteo and the selected
 * date from the arguments, sets up the action bar, and builds the month calendar with its switch
 * and arrow buttons; onViewCreated then asks HomeClimaticAveragesWidget for the data. The content
 * appears only when the callback's onComplete finds data: updateCalendar draws the shown month,
 * and fillMonths adds one row per month. The button handlers each change one of calendarType or
 * shownMonth and then redraw through updateCalendar, which does nothing until climaticAverages is
 * set.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.views.ClimaticAveragesMonthCalendarView;
import com.calterel.android.calterel.views.HomeClimaticAveragesWidget;
import com.calterel.android.calterel.views.TemperatureRangeBar;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Climatic averages and records of a location: a month calendar of the daily averages or records
 * (switch buttons, month arrows; a record day opens its detail) and the monthly ranges.
 */
public class ClimaticAveragesFragment extends Fragment {

    /**
     * Which values the month calendar shows.
     */
    public enum CalendarSwitchButtons {
        /**
         * AVERAGES is the starting mode; both values are passed as they are to the calendar view,
         * which draws from them.
         */
        AVERAGES,
        RECORDS
    }

    /**
     * Read from the arguments in onCreateView; its location map's lid keys the averages request.
     */
    private Meteo meteoInfo;
    /**
     * Null until the load callback's success runs, and updateCalendar returns early while it is
     * null, so the switch and arrow buttons do nothing before the data arrives.
     */
    private ClimaticAverages climaticAverages;
    /**
     * Fixed once from the preferred temperature unit; the calendar, the month lists and the range
     * bars all take this same unit.
     */
    private ClimaticAverages.TemperatureUnit temperatureUnit;
    private CalendarSwitchButtons calendarType = CalendarSwitchButtons.AVERAGES;
    /**
     * The month the calendar shows. It starts at the selected date and moves one month per arrow
     * tap; Calendar.add carries into the year, so going back from January shows December of the
     * year before.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    /**
     * The selected date from the arguments, handed to the calendar as its today; it need not be
     * the device's current day.
     */
    private Date today;

    private ProgressBar progressView;
    private View contentContainer;
    private TextView monthLabel;
    private ClimaticAveragesMonthCalendarView calendarView;

    /**
     * Both values go into the arguments, which Android keeps when it recreates the fragment, and
     * onCreateView reads them back from there.
     */
    public static ClimaticAveragesFragment newInstance(Meteo meteoInfo, Date selectedDate) {
        ClimaticAveragesFragment fragment = new ClimaticAveragesFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_info", meteoInfo);
        args.putSerializable("selected_date", selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.medie-climatiche");

        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        today = (Date) getArguments().getSerializable("selected_date");
        // The calendar opens on the month of the selected date.
        shownMonth.setTime(today);
        temperatureUnit = MeteoResourceUtil.isPreferredTempCelsius(getContext())
                ? ClimaticAverages.TemperatureUnit.CELSIUS : ClimaticAverages.TemperatureUnit.FAHRENHEIT;

        setHasOptionsMenu(false);
        // Turns the shared main activity's bar into a child screen's bar: its own title, no drawer
        // indicator, and a back arrow.
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.climatic_averages_customize_title));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_climatic_averages, container, false);
        progressView = rootView.findViewById(R.id.progress_view);
        contentContainer = rootView.findViewById(R.id.climatic_averages_content);
        monthLabel = rootView.findViewById(R.id.climatic_averages_month_label);

        // The calendar view is built in code: only its Context constructor inflates its grid.
        calendarView = new ClimaticAveragesMonthCalendarView(getContext());
        calendarView.setToday(today);
        calendarView.setTemperatureUnit(temperatureUnit);
        // A day tap passes the day's lowest and highest values with their years. These go into the
        // dialog's arguments, and the date becomes a label in the device locale, e.g. "5 March" in
        // English for the fifth of March.
        calendarView.setOnDayClickListener((date, minTemperature, maxTemperature, minYear, maxYear) -> {
            ClimaticAveragesCalendarDayDialogFragment dialog = new ClimaticAveragesCalendarDayDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putFloat("min_temp", minTemperature);
            bundle.putFloat("max_temp", maxTemperature);
            bundle.putInt("min_temp_year", minYear);
            bundle.putInt("max_temp_year", maxYear);
            bundle.putString("day_date", new SimpleDateFormat("d MMMM", Locale.getDefault()).format(date));
            dialog.setArguments(bundle);
            // Shown through the child fragment manager, so the dialog is attached to this
            // fragment.
            dialog.show(getChildFragmentManager(), "CLIMATIC_AVERAGES_DAY");
        });
        ((FrameLayout) rootView.findViewById(R.id.climatic_averages_calendar_container)).addView(calendarView);

        // Each switch sets calendarType and redraws; updateCalendar also marks the chosen button
        // as selected and the other as not.
        rootView.findViewById(R.id.climatic_averages_switch_averages).setOnClickListener(v -> {
            calendarType = CalendarSwitchButtons.AVERAGES;
            updateCalendar();
        });
        rootView.findViewById(R.id.climatic_averages_switch_records).setOnClickListener(v -> {
            calendarType = CalendarSwitchButtons.RECORDS;
            updateCalendar();
        });
        // The arrows step shownMonth by one month with no lower or upper bound, then redraw.
        rootView.findViewById(R.id.climatic_averages_previous_month).setOnClickListener(v -> {
            shownMonth.add(Calendar.MONTH, -1);
            updateCalendar();
        });
        rootView.findViewById(R.id.climatic_averages_next_month).setOnClickListener(v -> {
            shownMonth.add(Calendar.MONTH, 1);
            updateCalendar();
        });

        return rootView;
    }

    /**
     * The averages are loaded once the view exists: cached ones arrive at once, and the callback
     * fills the view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lid entry of the location map is parsed as an integer; a missing or non-numeric lid
        // throws here, before any request.
        int lid = Integer.parseInt(meteoInfo.getLocalita().get("lid"));
        HomeClimaticAveragesWidget.loadClimaticAverages(getContext(), lid, new ApiCallback<ClimaticAverages>() {
            @Override
            public void success(ClimaticAverages data) {
                // Only stores the data; all drawing is left to onComplete.
                climaticAverages = data;
            }

            // A failure leaves climaticAverages null, so onComplete, when it runs, shows the error
            // toast.
            @Override
            public void failure(String error) {
            }

            @Override
            public void onComplete() {
                // The reply may come after the screen was left, when there is no activity or view
                // to draw into.
                if (getActivity() == null || getView() == null)
                    return;
                // The spinner is hidden whether or not data came.
                progressView.setVisibility(View.GONE);
                // Data without days counts as a failed load: the content stays hidden and only the
                // toast is shown.
                if (climaticAverages == null || climaticAverages.getDays() == null) {
                    Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
                    return;
                }
                contentContainer.setVisibility(View.VISIBLE);
                // fillMonths adds rows without clearing the container, and it is called only here,
                // once the load is over.
                updateCalendar();
                fillMonths();
            }
        });
    }

    /**
     * Redraws the month label, the switch selection and the calendar from shownMonth and
     * calendarType; it runs after the load and on every button tap.
     */
    private void updateCalendar() {
        if (climaticAverages == null)
            return;
        // Formatted in the device locale as month name and year, with the first letter capitalized
        // for locales whose month names are lower-case.
        monthLabel.setText(StringUtils.capitalizeFirstLetter(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime())));
        // getView is not checked for null: the callers are buttons of this view and onComplete,
        // which has already checked it.
        getView().findViewById(R.id.climatic_averages_switch_averages).setSelected(calendarType == CalendarSwitchButtons.AVERAGES);
        getView().findViewById(R.id.climatic_averages_switch_records).setSelected(calendarType == CalendarSwitchButtons.RECORDS);
        // Sets the month first, then hands over the data and the chosen mode.
        calendarView.setCurrentDate(shownMonth.getTime());
        calendarView.setClimaticAverages(climaticAverages, calendarType);
    }

    /**
     * One row per month: name, average minimum, its range inside the year's range, average
     * maximum.
     */
    private void fillMonths() {
        // Without monthly data no rows are added, while the calendar is still shown.
        if (climaticAverages.getMonths() == null)
            return;

        // Both lists are taken in temperatureUnit, matching the calendar's values.
        ArrayList<Float> minimums = climaticAverages.getMonths().getMinimumTemperatures(temperatureUnit);
        ArrayList<Float> maximums = climaticAverages.getMonths().getMaximumTemperatures(temperatureUnit);
        if (minimums.isEmpty() || maximums.isEmpty())
            return;

        // Index i of the lists is labelled with the i-th month name, starting from January.
        String[] monthNames = new DateFormatSymbols(Locale.getDefault()).getMonths();
        LinearLayout monthsContainer = getView().findViewById(R.id.climatic_averages_months_container);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The loop stops at the shorter list, so lists of unequal length leave out the extra
        // months instead of failing.
        for (int i = 0; i < minimums.size() && i < maximums.size(); i++) {
            View row = inflater.inflate(R.layout.fragment_climatic_averages_month_row, monthsContainer, false);
            ((TextView) row.findViewById(R.id.month_name)).setText(StringUtils.capitalizeFirstLetter(monthNames[i]));
            ((TextView) row.findViewById(R.id.month_min)).setText(String.format(Locale.getDefault(), "%d°", Math.round(minimums.get(i))));
            ((TextView) row.findViewById(R.id.month_max)).setText(String.format(Locale.getDefault(), "%d°", Math.round(maximums.get(i))));

            TemperatureRangeBar rangeBar = row.findViewById(R.id.month_range_bar);
            // Every bar shares one scale, from the lowest monthly minimum to the highest monthly
            // maximum, both rounded. E.g. minimums from 2.4 to 21.6 and maximums from 9.5 to 31.4
            // give 2 to 31, and a month of 5 to 12 is drawn inside that range.
            rangeBar.setGlobalRange(Math.round(Collections.min(minimums)), Math.round(Collections.max(maximums)));
            rangeBar.setTemperatureUnit(temperatureUnit);
            // Math.round on a float rounds half up, so 12.5 becomes 13 and -0.5 becomes 0, the
            // same way as the row's text values.
            rangeBar.setMinTemp(Math.round(minimums.get(i)));
            rangeBar.setMaxTemp(Math.round(maximums.get(i)));

            monthsContainer.addView(row);
        }
    }
}
