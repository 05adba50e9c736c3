/*
 * Draws one month of moon-phase day cells from a host-supplied list of Ephemerides and reports
 * taps through three listener interfaces. The host sets the list, today, the next full and new
 * moon and the listeners, then calls setSelectedDay. That call records the month and year, sets
 * the title and has updateData rebuild seven-cell rows starting on Monday, each day cell tagged
 * with its entry. Day taps and the month arrows only pick an entry and hand it to the select-day
 * listener, so the grid changes only when setSelectedDay is called.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.DateUtils;
import com.calterel.android.calterel.utils.Dips;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CalendarView extends FrameLayout {

    /**
     * Receives the entry of a tapped day cell, or the entry for the first day of the adjacent
     * month when an arrow is tapped.
     */
    public interface SelectDayListener {
        void onSelectDay(Ephemerides day);
    }

    /**
     * Receives the entry last passed to setNextFullMoon, which is null if that setter was never
     * called.
     */
    public interface NextFullMoonClickListener {
        void onNextFullMoonClick(Ephemerides nextFullMoon);
    }

    public interface NextNewMoonClickListener {
        void onNextNewMoonClick(Ephemerides nextNewMoon);
    }

    private ImageView nextMonthBtn;
    private ImageView prevMonthBtn;
    private TextView nextFullMoonTv;
    private TextView nextNewMoonTv;
    private TextView monthTv;

    private LinearLayout monthGrid;

    /**
     * Compared with equals to each cell's entry, so it only affects cells built after setToday.
     */
    private Ephemerides today;

    /**
     * Highlighted in blue, used as the base date by both month arrows, and compared in
     * setSelectedDay to decide whether the grid must be rebuilt.
     */
    private Ephemerides selectedDay;

    private Ephemerides nextFullMoon;
    private Ephemerides nextNewMoon;

    /**
     * Held by reference and scanned linearly. Each entry's getDay string is parsed and matched
     * with dateFormat, so it must be in yyyy-MM-dd form.
     */
    private List<Ephemerides> ephemerides;

    /**
     * Used as a Calendar.MONTH value, both when setting the calendar and when matching entries, so
     * it is zero-based. It is copied unchanged from getMonth of the selected entry.
     */
    private int currentMonth;
    private int currentYear;

    private SelectDayListener selectDayListener;

    private NextFullMoonClickListener nextFullMoonClickListener;
    private NextNewMoonClickListener nextNewMoonClickListener;

    /**
     * Shared by parsing, formatting and lookups. Entry strings and the strings built by the arrows
     * must use this same pattern to compare equal.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat dayNumberMonthLiteralDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    public CalendarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Tags the cell with its entry so setSelectedDay can find it again with findViewWithTag. Cells
     * are inflated without a parent, so their layout params are set explicitly further down.
     */
    private View createDayCell(int dayNumber, Ephemerides ephemerides) {
        ViewGroup v = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_ephemerides_moon_calendar, null);

        v.setTag(ephemerides);

        TextView tv = (TextView) v.findViewById(R.id.dayIndex);
        tv.setText(String.valueOf(dayNumber));

        View blueBg = v.findViewById(R.id.itemBlueBackground);
        View greyBg = v.findViewById(R.id.itemGreyBackground);

        if (ephemerides.equals(today)) {
            greyBg.setVisibility(View.VISIBLE);
        } else {
            greyBg.setVisibility(View.GONE);
        }

        if (ephemerides.equals(selectedDay)) {
            setDayClicked(v, ephemerides);
        } else {
            setDayNotClicked(v, ephemerides);
        }

        // Zero width with weight 1 splits the row's width equally among its seven cells.
        v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        // Only notifies the listener; the blue highlight moves only when setSelectedDay is called.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDayListener.onSelectDay(ephemerides);
            }
        });

        return v;
    }

    /**
     * Carries the same weight as a day cell, so the blanks keep the weekday columns aligned.
     */
    private View createEmptyCell() {

        View v = new View(getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        return v;
    }

    private LinearLayout createNewRow() {

        LinearLayout v = new LinearLayout(getContext());

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero dp, so rows sit directly against each other.
        linearLayoutParams.topMargin = linearLayoutParams.bottomMargin = Dips.asIntPixels(0, getContext());

        v.setLayoutParams(linearLayoutParams);

        v.setOrientation(LinearLayout.HORIZONTAL);

        return v;
    }

    /**
     * Parses every entry and returns the first one whose year, month and day match the displayed
     * month and dayIndex, or null if none does. Entries that fail to parse are skipped by the
     * catch. Each call walks the whole list, so one rebuild costs up to 31 scans.
     */
    private Ephemerides findEphemeridesForDay(int dayIndex) {
        for (Ephemerides eph : ephemerides) {
            try {
                Calendar calendar = Calendar.getInstance();
                // requireNonNull turns a null parse result into an exception, which the catch then
                // treats as a skipped entry.
                calendar.setTime(Objects.requireNonNull(dateFormat.parse(eph.getDay())));

                if (calendar.get(Calendar.YEAR) == currentYear && calendar.get(Calendar.MONTH) == currentMonth && calendar.get(Calendar.DAY_OF_MONTH) == dayIndex) {
                    return eph;
                }
            } catch (Exception ignored) {

            }
        }

        return null;
    }

    /**
     * Runs from every constructor. Inflating with attachToRoot true makes the calendar_view layout
     * the child of this FrameLayout before its views are looked up.
     */
    private void init(Context context) {
        View calendarView = LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);

        monthGrid = calendarView.findViewById(R.id.monthGrid);
        monthGrid.setOrientation(LinearLayout.VERTICAL);

        nextFullMoonTv = calendarView.findViewById(R.id.calendarFullMoonValue);
        nextNewMoonTv = calendarView.findViewById(R.id.calendarNewMoonValue);
        monthTv = calendarView.findViewById(R.id.monthName);

        nextMonthBtn = calendarView.findViewById(R.id.monthNext);
        prevMonthBtn = calendarView.findViewById(R.id.monthBack);

        // Moves one month forward from the selected day, then sets the day to 1. From 31 January,
        // add clamps to the last day of February and set gives 1 February, which is formatted back
        // to yyyy-MM-dd and looked up by exact string.
        nextMonthBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDay.getDay() == null) {
                    return;
                }

                try {
                    Date date = dateFormat.parse(selectedDay.getDay());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, 1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);

                    String day = dateFormat.format(calendar.getTime());

                    Ephemerides nextDay = null;

                    for (Ephemerides ephemeride : ephemerides) {
                        // An entry whose getDay is null throws here, and the catch ends the
                        // handler without selecting anything.
                        if (ephemeride.getDay().equals(day)) {
                            nextDay = ephemeride;
                            break;
                        }
                    }

                    // If the list has no entry for that first day, nothing happens. selectedDay is
                    // assigned before the listener runs. A later setSelectedDay with this same
                    // entry therefore sees old and new as the same object and rebuilds the grid
                    // for the new month.
                    if (nextDay != null) {
                        selectedDay = nextDay;
                        selectDayListener.onSelectDay(nextDay);
                    }

                } catch (Exception ignored) {
                    return;
                }
            }
        });

        // Same steps as the next-month handler, but moves one month back.
        prevMonthBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDay.getDay() == null) {
                    return;
                }

                try {
                    Date date = dateFormat.parse(selectedDay.getDay());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MONTH, -1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);

                    String day = dateFormat.format(calendar.getTime());

                    Ephemerides prevDay = null;

                    for (Ephemerides ephemeride : ephemerides) {
                        if (ephemeride.getDay().equals(day)) {
                            prevDay = ephemeride;
                            break;
                        }
                    }

                    if (prevDay != null) {
                        selectedDay = prevDay;
                        selectDayListener.onSelectDay(prevDay);
                    }

                } catch (Exception ignored) {
                    return;
                }
            }
        });

        nextFullMoonTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextFullMoonClickListener.onNextFullMoonClick(nextFullMoon);
            }
        });

        nextNewMoonTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextNewMoonClickListener.onNextNewMoonClick(nextNewMoon);
            }
        });
    }

    /**
     * Shows the blue background, white day number and the white icon for the phase. The switch has
     * no default, so a phase not listed keeps the cell's previous icon.
     */
    private void setDayClicked(ViewGroup itemView, Ephemerides ephemerides) {
        View blueBg = itemView.findViewById(R.id.itemBlueBackground);
        blueBg.setVisibility(View.VISIBLE);

        ImageView iconIV = itemView.findViewById(R.id.dayIcon);
        TextView dayIndex = itemView.findViewById(R.id.dayIndex);

        dayIndex.setTextColor(getResources().getColor(R.color.white));

        switch (ephemerides.getMoonPhaseType()) {
            case NEW_MOON:
                iconIV.setImageResource(R.drawable.new_moon_icon_white);
                break;
            case GROWING_MOON:
                iconIV.setImageResource(R.drawable.growing_moon_icon_white);
                break;
            case FIRST_QUARTER:
                iconIV.setImageResource(R.drawable.first_moon_quarter_icon_white);
                break;
            case GROWING_GIBBOUS:
                iconIV.setImageResource(R.drawable.growing_gibbous_moon_icon_white);
                break;
            case FULL_MOON:
                iconIV.setImageResource(R.drawable.full_moon_icon_white);
                break;
            case WANING_GIBBOUS:
                iconIV.setImageResource(R.drawable.waning_gibbous_moon_icon_white);
                break;
            case LAST_QUARTER:
                iconIV.setImageResource(R.drawable.last_moon_quarter_icon_white);
                break;
            case WANING_MOON:
                iconIV.setImageResource(R.drawable.waning_moon_icon_white);
                break;
        }
    }

    /**
     * Mirror of setDayClicked with gray text and the plain icons. It styles new cells and also
     * clears the old highlight in setSelectedDay.
     */
    private void setDayNotClicked(ViewGroup itemView, Ephemerides ephemerides) {
        View blueBg = itemView.findViewById(R.id.itemBlueBackground);
        blueBg.setVisibility(View.GONE);

        TextView dayIndex = itemView.findViewById(R.id.dayIndex);
        ImageView iconIV = itemView.findViewById(R.id.dayIcon);

        dayIndex.setTextColor(getResources().getColor(R.color.gray));

        switch (ephemerides.getMoonPhaseType()) {
            case NEW_MOON:
                iconIV.setImageResource(R.drawable.new_moon_icon);
                break;
            case GROWING_MOON:
                iconIV.setImageResource(R.drawable.growing_moon_icon);
                break;
            case FIRST_QUARTER:
                iconIV.setImageResource(R.drawable.first_moon_quarter_icon);
                break;
            case GROWING_GIBBOUS:
                iconIV.setImageResource(R.drawable.growing_gibbous_moon_icon);
                break;
            case FULL_MOON:
                iconIV.setImageResource(R.drawable.full_moon_icon);
                break;
            case WANING_GIBBOUS:
                iconIV.setImageResource(R.drawable.waning_gibbous_moon_icon);
                break;
            case LAST_QUARTER:
                iconIV.setImageResource(R.drawable.last_moon_quarter_icon);
                break;
            case WANING_MOON:
                iconIV.setImageResource(R.drawable.waning_moon_icon);
                break;
        }
    }

    /**
     * The arrow handlers never check range limits themselves, so the host turns the buttons off at
     * the ends of its data.
     */
    public void disableNextMonthButton() {
        nextMonthBtn.setEnabled(false);
    }

    public void disablePrevMonthButton() {
        prevMonthBtn.setEnabled(false);
    }

    public void enableNextMonthButton() {
        nextMonthBtn.setEnabled(true);
    }

    public void enablePrevMonthButton() {
        prevMonthBtn.setEnabled(true);
    }

    /**
     * Only stores the list; nothing is redrawn until setSelectedDay or updateData runs.
     */
    public void setEphemerides(List<Ephemerides> ephemerides) {
        this.ephemerides = ephemerides;
    }

    /**
     * Calls getDay on the argument, so it needs a non-null entry. The label is reformatted from
     * yyyy-MM-dd to a two-digit day and the full month name.
     */
    public void setNextFullMoon(Ephemerides nextFullMoon) {
        this.nextFullMoon = nextFullMoon;

        nextFullMoonTv.setText(DateUtils.formatStringDate(nextFullMoon.getDay(), dateFormat, dayNumberMonthLiteralDateFormat));
    }

    public void setNextFullMoonClickListener(NextFullMoonClickListener listener) {
        this.nextFullMoonClickListener = listener;
    }

    public void setNextNewMoon(Ephemerides nextNewMoon) {
        this.nextNewMoon = nextNewMoon;
        nextNewMoonTv.setText(DateUtils.formatStringDate(nextNewMoon.getDay(), dateFormat, dayNumberMonthLiteralDateFormat));
    }

    public void setOnNextNewMoonClickListener(NextNewMoonClickListener listener) {
        this.nextNewMoonClickListener = listener;
    }

    public void setOnSelectDayListener(SelectDayListener listener) {
        this.selectDayListener = listener;
    }

    /**
     * First moves the highlight between cells already in the grid, located through their tags. A
     * different entry in the same month and year stops there. The first call, the same entry again
     * or a month change go on to set the month, set the title and rebuild.
     */
    public void setSelectedDay(Ephemerides newSelectedDay) {
        ConstraintLayout currentView = findViewWithTag(selectedDay);

        if (currentView != null) {
            setDayNotClicked(currentView, selectedDay);
        }

        currentView = findViewWithTag(newSelectedDay);

        if (currentView != null) {
            setDayClicked(currentView, newSelectedDay);
        }

        /**
         * We don't need to rebuild the grid if the old selected day has the same month and year as the new one.
         */
        if (selectedDay != null && selectedDay != newSelectedDay) {
            if (selectedDay.getMonth() == newSelectedDay.getMonth() && selectedDay.getYear() == newSelectedDay.getYear()) {
                selectedDay = newSelectedDay;
                return;
            }
        }

        // Replaced even when the day string below is null. In that case month, title and grid stay
        // as they were.
        selectedDay = newSelectedDay;

        if (selectedDay.getDay() != null) {
            try {
                currentMonth = newSelectedDay.getMonth();
                currentYear = newSelectedDay.getYear();

                // MMMM yields the full month name in the default locale, so the title reads as
                // that name followed by the year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
                String month = DateUtils.formatStringDate(newSelectedDay.getDay(), dateFormat, simpleDateFormat);

                monthTv.setText(month + " " + currentYear);

                updateData();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Read only when cells are created, so it should be set before the grid is built.
     */
    public void setToday(Ephemerides today) {
        this.today = today;
    }

    /**
     * Clears the grid and rebuilds it for currentMonth and currentYear, so it can be called after
     * setEphemerides changes the data.
     */
    public void updateData() {
        monthGrid.removeAllViews();

        // All three fields are set before any get. This keeps the current day of the month from
        // spilling into a shorter target month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, currentYear);
        calendar.set(Calendar.MONTH, currentMonth);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // A week starts on Monday
        int firstDayInTheMonth = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 2 gives Monday 0 through
        // Saturday 5 and Sunday's -1 becomes 6. A month starting on Wednesday (4) gets two leading
        // blanks.
        firstDayInTheMonth = firstDayInTheMonth >= 0 ? firstDayInTheMonth : 6;

        LinearLayout row = createNewRow();

        for (int i = 0; i < firstDayInTheMonth; i++) {
            row.addView(createEmptyCell());
        }

        // Actual maximum gives 28 to 31 for the chosen month and year, including leap Februaries.
        int daysInTheMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= daysInTheMonth; i++) {

            // findEphemeridesForDay can return null when no entry matches. createDayCell calls
            // equals and getMoonPhaseType on that value, so a day without an entry gets an empty
            // cell instead.
            Ephemerides dayEphemerides = findEphemeridesForDay(i);
            row.addView(dayEphemerides != null ? createDayCell(i, dayEphemerides) : createEmptyCell());

            // After day i the row holds i + firstDayInTheMonth cells. With an offset of 2, day 5
            // makes 7, which closes the first row.
            if ((i + firstDayInTheMonth) % 7 == 0) {
                monthGrid.addView(row);
                row = createNewRow();
            }
        }

        // Pads the last partial row to seven cells. With an offset of 6 and 31 days there are 37
        // cells, so five full rows leave 2, padded with 5 blanks.
        if (row.getChildCount() > 0 && row.getChildCount() < 7) {
            int days = 7 - row.getChildCount();

            for (int i = 0; i < days; i++) {
                row.addView(createEmptyCell());
            }

            monthGrid.addView(row);
        } else if (row.getChildCount() > 0) {
            monthGrid.addView(row);
        }
    }
}
