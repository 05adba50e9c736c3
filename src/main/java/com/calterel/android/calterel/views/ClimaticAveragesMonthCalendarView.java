/*
 * Builds a month grid of temperature cells for the month that contains currentDate. Callers set
 * currentDate, today, temperatureUnit and the click listener first, then call setClimaticAverages,
 * which stores the data and display type and runs updateData. updateData clears the grid and makes
 * one cell per day from either the per-day averages or the absolute records, both indexed by
 * DateUtils.getOrdinalityOfDay. It packs the cells into horizontal rows of seven and pads the last
 * row with blank cells. In RECORDS mode each cell reports its unrounded record temperatures and
 * record years to the listener when tapped.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.ClimaticAveragesFragment;
import com.calterel.android.calterel.model.climatic_averages.AbsoluteRecord;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.utils.DateUtils;
import com.calterel.android.calterel.utils.Dips;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month grid of day cells, seven per row, each showing a rounded minimum and maximum temperature
 * for one day. Every constructor calls init, so monthGrid is set up however the view is built.
 */
public class ClimaticAveragesMonthCalendarView extends FrameLayout {

    /**
     * Vertical container whose children are horizontal rows of seven cells; updateData empties and
     * refills it on every call.
     */
    private LinearLayout monthGrid;
    private ClimaticAverages climaticAverages;
    private ClimaticAverages.TemperatureUnit temperatureUnit;
    /**
     * AVERAGES reads the average lists; any other value reads the absolute records, and only
     * RECORDS attaches click listeners.
     */
    private ClimaticAveragesFragment.CalendarSwitchButtons temperaturesType;
    /**
     * Used only to compare two dates by day, month and year, so differing times of day still count
     * as the same date.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Any date inside the month to show; updateData reads it, so it must be set before
     * setClimaticAverages.
     */
    private Date currentDate;
    private Date today;
    private OnDayClickListener onDayClickListener;

    /**
     * Receives the unrounded record values, not the rounded numbers shown in the cell, together
     * with the year each record was set.
     */
    public interface OnDayClickListener {
        void onDayClicked(Date date, float minTemperature, float maxTemperature, int minYear, int maxYear);
    }

    public ClimaticAveragesMonthCalendarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ClimaticAveragesMonthCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClimaticAveragesMonthCalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ClimaticAveragesMonthCalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The inflated root must be a ConstraintLayout or the cast throws. Because it is inflated with
     * no parent, the XML layout params are dropped and replaced below. Width 0 with weight 1 lets
     * seven cells share the row width equally.
     */
    private View createDayCell(int day, int min, int max) {
        View dayCell = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_climatic_averages_calendar, null);
        TextView dayIndex = dayCell.findViewById(R.id.day_index);
        TextView minTemperature = dayCell.findViewById(R.id.min_temp);
        TextView maxTemperature = dayCell.findViewById(R.id.max_temp);

        dayIndex.setText(String.valueOf(day));
        String minTemp = String.format(Locale.getDefault(), "%d°", min);
        String maxTemp = String.format(Locale.getDefault(), "%d°", max);
        minTemperature.setText(minTemp);
        maxTemperature.setText(maxTemp);

        // Set layout parameters
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dayCell.setLayoutParams(params);

        return dayCell;
    }

    /**
     * Uses the same weighted params as a day cell, so padding cells keep the last row's columns
     * aligned with full rows.
     */
    private View createEmptyCell() {
        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * A horizontal row that matches the grid width and wraps its height; the vertical margins come
     * from Dips for a 0 dip value.
     */
    private LinearLayout createNewRow() {
        LinearLayout layout = new LinearLayout(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int margin = Dips.asIntPixels(0f, getContext());
        params.topMargin = margin;
        params.bottomMargin = margin;

        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    /**
     * Inflates the calendar layout into this view; that layout must contain monthGrid and both
     * legend labels that updateData looks up.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.climatic_averages_calendar_view, this, true);

        monthGrid = view.findViewById(R.id.monthGrid);
        monthGrid.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Day 1 always goes in the first column, because no leading blank cells are added for its
     * weekday.
     */
    private void updateData() {
        // Clear previous data
        monthGrid.removeAllViews();

        // Get calendar instance set to the current date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        TextView minLegendLabel = findViewById(R.id.minimums_legend_label);
        TextView maxLegendLabel = findViewById(R.id.maximums_legend_label);

        // Initialize a new row for the first week
        LinearLayout row = createNewRow();

        // Get the last day of the current month
        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Iterate through each day of the month
        for (int day = 1; day <= actualMaximum; day++) {
            // A new Calendar each day, because the click lambda captures it and must keep its own
            // date after the loop moves on. set keeps the month, year and time of currentDate.
            Calendar current = Calendar.getInstance();
            current.setTime(currentDate);
            current.set(Calendar.DAY_OF_MONTH, day);

            // Determine the temperatures for the current day
            int itemMinTemp, itemMaxTemp;
            if (temperaturesType == ClimaticAveragesFragment.CalendarSwitchButtons.AVERAGES) {
                // Use average temperatures
                itemMinTemp = Math.round(climaticAverages.getDays().getMinimumTemperatures(temperatureUnit).get(DateUtils.getOrdinalityOfDay(current.getTime())));
                itemMaxTemp = Math.round(climaticAverages.getDays().getMaximumTemperatures(temperatureUnit).get(DateUtils.getOrdinalityOfDay(current.getTime())));
            } else {
                // Use absolute record temperatures
                itemMinTemp = Math.round(climaticAverages.getAbsoluteRecordsForDay().get(DateUtils.getOrdinalityOfDay(current.getTime())).getMinimumTemperature(temperatureUnit));
                itemMaxTemp = Math.round(climaticAverages.getAbsoluteRecordsForDay().get(DateUtils.getOrdinalityOfDay(current.getTime())).getMaxTemperature(temperatureUnit));
            }

            // Create a cell for the current day
            View cell = createDayCell(day, itemMinTemp, itemMaxTemp);

            // Set click listener for the cell if temperatures are based on absolute records
            if (temperaturesType == ClimaticAveragesFragment.CalendarSwitchButtons.RECORDS) {
                // Kept unrounded for the listener, while the cell text shows the rounded values.
                float minimumTemperature = climaticAverages.getAbsoluteRecordsForDay().get(DateUtils.getOrdinalityOfDay(current.getTime())).getMinimumTemperature(temperatureUnit);
                float maximumTemperature = climaticAverages.getAbsoluteRecordsForDay().get(DateUtils.getOrdinalityOfDay(current.getTime())).getMaxTemperature(temperatureUnit);
                cell.setOnClickListener(v -> {
                    // The record years are looked up when the cell is tapped, through the
                    // climaticAverages field as it is at that moment.
                    onDayClickListener.onDayClicked(
                            current.getTime(),
                            minimumTemperature,
                            maximumTemperature,
                            climaticAverages.getAbsoluteRecordsForDay().get(DateUtils.getOrdinalityOfDay(current.getTime())).getYearOfMinimumTemperature(),
                            climaticAverages.getAbsoluteRecordsForDay().get(DateUtils.getOrdinalityOfDay(current.getTime())).getYearOfMaximumTemperature()
                    );
                });
            }

            // Highlight today's date with a special background
            if (sdf.format(current.getTime()).equals(sdf.format(today))) {
                cell.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.rounded_background_transparent));
            }

            // Add the cell to the current row
            row.addView(cell);

            // If the row is full (7 days), add it to the grid and create a new row
            if (row.getChildCount() == 7) {
                monthGrid.addView(row);
                row = createNewRow();
            }
        }

        // Update the labels based on the type of temperature data displayed
        if (temperaturesType == ClimaticAveragesFragment.CalendarSwitchButtons.AVERAGES) {
            minLegendLabel.setText(R.string.calendar_legend_averages_minimums);
            maxLegendLabel.setText(R.string.calendar_legend_averages_maximums);
        } else {
            minLegendLabel.setText(R.string.calendar_legend_record_lows);
            maxLegendLabel.setText(R.string.calendar_legend_record_highs);
        }

        // If there are remaining cells in the last row, fill them with empty cells
        if (row.getChildCount() > 0) {
            int remainingCount = 7 - row.getChildCount();
            for (int j = 0; j < remainingCount; j++) {
                row.addView(createEmptyCell());
            }
            monthGrid.addView(row);
        }
    }

    /**
     * The only public entry point that redraws. The other setters just store values and take
     * effect on the next call here.
     */
    public void setClimaticAverages(ClimaticAverages climaticAverages, ClimaticAveragesFragment.CalendarSwitchButtons type) {
        this.climaticAverages = climaticAverages;
        this.temperaturesType = type;
        updateData();
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public void setTemperatureUnit(ClimaticAverages.TemperatureUnit temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setToday(Date today) {
        this.today = today;
    }
}
