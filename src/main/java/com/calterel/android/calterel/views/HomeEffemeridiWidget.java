/*
 * Card showing a location's sun and moon ephemerides for one selected day: a daylight clock with
 * total and remaining light, and the moon's phase, rise, set and days to the next full moon. An
 * inflateAndLoad factory stores the location, date and today flag, then loadWidget looks for that
 * day in the EphemerideLocation cached on FragmentsManager and, when there is no match, fetches it
 * through WeatherApiManager and caches the response. fillWidget then binds every view from
 * ephemeridesData, the local time in meteoInfo and, for the countdown after dark, the next day's
 * entry in ephemerideLocation. Taps on the sun or moon panel open EphemeridesActivity for the same
 * location and date.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.imageview.ShapeableImageView;
import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.EphemeridesActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.DateUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.FileUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.MoonUtils;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeEffemeridiWidget extends LinearLayout {

    /**
     * Values sent as the widget_type extra, one for each tappable panel.
     */
    public static final String SUN = "sun";
    public static final String MOON = "moon";

    private Meteo meteoInfo;
    private Date selectedDate;
    private int lid;
    /**
     * Entry for selectedDate; fillWidget is reached only after it has been found non-null.
     */
    private Ephemerides ephemeridesData = null;
    /**
     * Whole fetched range for the location, kept so the countdown after dark can look up the
     * following day.
     */
    private EphemerideLocation ephemerideLocation = null;
    /**
     * Governs the sun indicator and the remaining-light line, which are shown only when this is
     * true.
     */
    private boolean isToday;
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat hoursAndMinutesDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat hoursMinutesAndSecondsDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Pattern of meteoInfo.getLocalDate(), the location's local time that serves as now.
     */
    private final SimpleDateFormat fromMeteoInfoDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    /**
     * Decides whether fillWidget keeps the customize button visible.
     */
    private boolean fromHome;

    public HomeEffemeridiWidget(Context context) {
        super(context);
    }

    public HomeEffemeridiWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeEffemeridiWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds every view from ephemeridesData, which both callers have already checked for null.
     */
    private void fillWidget() {
        View v = findViewById(R.id.widget_inner_container);
        v.setVisibility(View.VISIBLE);

        View customizeButton = findViewById(R.id.customize_widget_button);
        // The home factory sets fromHome only after the first loadWidget, so when the day comes
        // from the cache fillWidget runs with fromHome false and hides the button, and that
        // factory then shows it again.
        if (!fromHome)
            customizeButton.setVisibility(View.GONE);
        customizeButton.setOnClickListener(v1 -> {
            if(getContext() instanceof MainActivity)
                ((MainActivity)getContext()).setSkipLoadInterstitial(true);
            getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
        });

        // The sun and moon panels start the same activity with identical extras apart from
        // widget_type.
        findViewById(R.id.widget_ephemerides_sun_container).setOnClickListener(v1 -> {
            if(getContext() instanceof MainActivity)
                ((MainActivity)getContext()).setSkipLoadInterstitial(true);
            Intent goToEphemerides = new Intent(getContext(), EphemeridesActivity.class);
            goToEphemerides.putExtra("latestLid", lid);
            goToEphemerides.putExtra("meteo_info", meteoInfo);
            goToEphemerides.putExtra("widget_type", SUN);
            goToEphemerides.putExtra("selected_date", selectedDate);

            getContext().startActivity(goToEphemerides);
        });

        findViewById(R.id.widget_effemeridi_moon_container).setOnClickListener(v1 -> {
            if(getContext() instanceof MainActivity)
                ((MainActivity)getContext()).setSkipLoadInterstitial(true);
            Intent goToEphemerides = new Intent(getContext(), EphemeridesActivity.class);
            goToEphemerides.putExtra("latestLid", lid);
            goToEphemerides.putExtra("meteo_info", meteoInfo);
            goToEphemerides.putExtra("widget_type", MOON);
            goToEphemerides.putExtra("selected_date", selectedDate);

            getContext().startActivity(goToEphemerides);
        });

        // The clock's parts are looked up inside clockView rather than across the whole card.
        EphemeridesClockView clockView = v.findViewById(R.id.ephemeridesSunClockView);
                EphemeridesGradientClockView gradientClockView = clockView.findViewById(R.id.clock);
                ShapeableImageView clockRing = clockView.findViewById(R.id.clockRing);
                FrameLayout clockFrame = clockView.findViewById(R.id.clockFrame);
                View clockBorder = clockView.findViewById(R.id.clockBorder);
        // The compact ring, hidden border and widget background restyle the shared clock view for
        // the small card.
        clockRing.setImageResource(R.drawable.effemeridi_ghiera_compatta);
        clockBorder.setVisibility(View.INVISIBLE);
        clockFrame.setBackgroundResource(R.drawable.effemeridi_circular_shape_background_widget);


        clockView.setWidget(true);
        clockView.setIsToday(isToday);

        try {
            // Reformats the local time, so a local date ending in 17:45 gives 17:45; if parsing
            // fails the method returns here, leaving the daylight and moon sections unbound.
            clockView.setTimeString(hoursAndMinutesDateFormat.format(fromMeteoInfoDateFormat.parse(meteoInfo.getLocalDate())));
        } catch (ParseException ignore) {
            return;
        }

        clockView.setSelectedDay(ephemeridesData);

        TextView totalDaylightTv = v.findViewById(R.id.totalDaylightTv);
        TextView remainingLightHoursTv = v.findViewById(R.id.remainingLightHoursTv);
        // All-day dark or light has no countdown, so the total is fixed at 0 or 24 and the
        // remaining line is hidden.
        if (ephemeridesData.getDayLightState() == Ephemerides.DayLightState.ALL_DAY_DARK) {
            remainingLightHoursTv.setVisibility(GONE);

            String string = getContext().getString(R.string.total_day_lights_hours);
            String value = "0";
            totalDaylightTv.setText(String.format(string, value));
        } else if (ephemeridesData.getDayLightState() == Ephemerides.DayLightState.ALL_DAY_LIGHT) {
            remainingLightHoursTv.setVisibility(GONE);

            String string = getContext().getString(R.string.total_day_lights_hours);
            String value = "24";
            totalDaylightTv.setText(String.format(string, value));
        } else {
            String totalLuminosity = getContext().getString(R.string.total_day_lights_hours);
            String totalDayLight = TimeUtils.minutesToTimeString(ephemeridesData.getDayLightInMinutes());
            totalDaylightTv.setText(String.format(totalLuminosity, totalDayLight));

            // Minutes since midnight of the location's local time, used as the current moment.
            int currentMinutes = TimeUtils.getDayMinutesFromDate(meteoInfo.getLocalDate(), fromMeteoInfoDateFormat);
            int minutesToMorningTwilight = TimeUtils.getDayMinutesFromDate(ephemeridesData.getMorningTwilight(), isoDateFormat);

            // Daylight left, counted from the morning twilight. Example: twilight at 06:00 (360),
            // 720 minutes of daylight and local time 10:00 (600) give 720 - (600 - 360) = 480
            // minutes. Before twilight the result exceeds the daylight total, a case the branch
            // below handles separately.
            int remainingLightMinutes = ephemeridesData.getDayLightInMinutes() - (currentMinutes - minutesToMorningTwilight);

            // Days other than today show only the total.
            if (!isToday) {
                remainingLightHoursTv.setVisibility(GONE);
            } else {
                // The sun marker appears only strictly between sunrise and sunset, and only when
                // both times exist.
                if (ephemeridesData.getSunRise() != null && ephemeridesData.getSunSet() != null && currentMinutes < TimeUtils.getDayMinutesFromIsoDate(ephemeridesData.getSunSet()) && currentMinutes > TimeUtils.getDayMinutesFromIsoDate(ephemeridesData.getSunRise())) {
                    clockView.showSunIndicator();
                }
                if (remainingLightMinutes > 0) {
                    // Before the morning twilight the line counts down to it instead: at 05:00
                    // (300) with twilight at 06:00 (360) it shows 60 minutes.
                    if (currentMinutes < TimeUtils.getDayMinutesFromIsoDate(ephemeridesData.getMorningTwilight())) {
                        int hoursToMorningDusk = TimeUtils.getDayMinutesFromIsoDate(ephemeridesData.getMorningTwilight()) - currentMinutes;
                        remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.hours_to_morning_dusk, TimeUtils.minutesToTimeString(hoursToMorningDusk)));
                    } else {
                        remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.light_remaining, TimeUtils.minutesToTimeString(remainingLightMinutes)));
                    }
                } else {
                    // Once daylight is over, the countdown runs to tomorrow's twilight. The result
                    // is null when tomorrow falls outside the fetched range, and then the label
                    // is hidden.
                    Ephemerides tomorrowEphemeride = getEphemeridesForDate(ephemerideLocation.getEphemerides(), DateUtils.getTomorrowDate(selectedDate));
                    if (tomorrowEphemeride != null && tomorrowEphemeride.getMorningTwilight() != null) {
                        // Minutes left today plus tomorrow's twilight minute: at 21:00 (1260) with
                        // twilight at 05:50 (350), 1440 - 1260 + 350 = 530.
                        int hoursToMorningDusk = (24 * 60) - currentMinutes + TimeUtils.getDayMinutesFromDate(tomorrowEphemeride.getMorningTwilight(), isoDateFormat);
                        remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.hours_to_morning_dusk, TimeUtils.minutesToTimeString(hoursToMorningDusk)));
                    } else {
                        remainingLightHoursTv.setVisibility(GONE);
                    }

                }
            }
            // Hidden only for days that have both light and dark; for all-day light or dark the
            // clock keeps its time and date block.
            RelativeLayout timeAndDateContainer = clockView.findViewById(R.id.timeAndDateContainer);
            timeAndDateContainer.setVisibility(View.GONE);

        }

        TextView moonPhaseTitle = v.findViewById(R.id.moonPhaseTitle);
        TextView moonRiseValue = v.findViewById(R.id.moonRiseValue);
        TextView moonSetValue = v.findViewById(R.id.moonSetValue);
        TextView nextFullMoonDaysDifference = v.findViewById(R.id.nextFullMoonDaysDifference);
        ImageView moonPhaseImage = v.findViewById(R.id.moonPhaseImage);


        // Dense large phones get +2 sp and tablets +3 sp on the moon rise and set values; post
        // defers the change to the view's message queue.
        if (ScreenUtils.isHighDensity(getContext()) && ScreenUtils.isBigDevice(getContext()) && !getResources().getBoolean(R.bool.isTablet)) {
            post(() -> {
                increaseTextSize(moonRiseValue, 2);
                increaseTextSize(moonSetValue, 2);
            });
        } else if (getResources().getBoolean(R.bool.isTablet)) {
            post(() -> {
                increaseTextSize(moonRiseValue, 3);
                increaseTextSize(moonSetValue, 3);
            });
        }

        try {
            // Rise and set arrive as HH:mm:ss and are shown as HH:mm; any exception from either,
            // such as a null or malformed value, sets both to "-", even when the other value had
            // parsed.
            Date moonRiseValueDate = hoursMinutesAndSecondsDateFormat.parse(ephemeridesData.getMoonRise());
            Date moonSetValueDate = hoursMinutesAndSecondsDateFormat.parse(ephemeridesData.getMoonSet());
            if (moonRiseValueDate != null) {
                moonRiseValue.setText(hoursAndMinutesDateFormat.format(moonRiseValueDate));
            } else {
                moonRiseValue.setText("-");
            }
            if (moonSetValueDate != null) {
                moonSetValue.setText(hoursAndMinutesDateFormat.format(moonSetValueDate));
            } else {
                moonSetValue.setText("-");
            }
        } catch (Exception ignore) {
            moonRiseValue.setText("-");
            moonSetValue.setText("-");
        }
        // A result of -1 hides the line; any other value is shown as the day count.
        if (MoonUtils.getDayToNextFullMoon(ephemeridesData) != -1) {
            nextFullMoonDaysDifference.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.next_full_moon, MoonUtils.getDayToNextFullMoon(ephemeridesData)));
        } else {
            nextFullMoonDaysDifference.setVisibility(GONE);
        }


        int moonPhaseValue = ephemeridesData.getMoonPhase();
        updateMoonPhaseImage(moonPhaseValue, moonPhaseImage);

        // There is no default branch, so an unlisted phase type leaves the title as the layout set
        // it.
        switch (ephemeridesData.getMoonPhaseType()) {
            case WANING_GIBBOUS:
                moonPhaseTitle.setText(R.string.waning_gibbous_moon);
                break;
            case LAST_QUARTER:
                moonPhaseTitle.setText(R.string.last_quarter_moon);
                break;
            case WANING_MOON:
                moonPhaseTitle.setText(R.string.waning_moon);
                break;
            case NEW_MOON:
                moonPhaseTitle.setText(R.string.new_moon);
                break;
            case GROWING_MOON:
                moonPhaseTitle.setText(R.string.growing_moon);
                break;
            case FIRST_QUARTER:
                moonPhaseTitle.setText(R.string.first_quarter_moon);
                break;
            case GROWING_GIBBOUS:
                moonPhaseTitle.setText(R.string.crescent_gibbous_moon);
                break;
            case FULL_MOON:
                moonPhaseTitle.setText(R.string.full_moon);
                break;
        }

        // Show the sun and moon inner containers
        findViewById(R.id.widget_ephemerides_sun_inner_container).setVisibility(View.VISIBLE);
        findViewById(R.id.widget_effemeridi_moon_inner_container).setVisibility(View.VISIBLE);


    }

    private void increaseTextSize(TextView tv, float amount) {
        // getTextSize returns pixels, so dividing by scaledDensity converts to sp before adding:
        // 42 px at a scaledDensity of 3 is 14 sp, set back as 16 sp for an amount of 2.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (tv.getTextSize() / tv.getResources().getDisplayMetrics().scaledDensity + amount));
    }

    /** Factory method for the home screen **/
    public static HomeEffemeridiWidget inflateAndLoad(Context context, ViewGroup viewGroup, Meteo meteoInfo, Date selectedDate){
        // Calls the general factory with isToday true; that run of loadWidget still sees fromHome
        // false and shows the inner container, and the button is forced visible here in case
        // fillWidget has already hidden it.
        HomeEffemeridiWidget homeEffemeridiWidget = inflateAndLoad(context, viewGroup, meteoInfo, selectedDate, true);
        homeEffemeridiWidget.fromHome = true;
        homeEffemeridiWidget.findViewById(R.id.customize_widget_button).setVisibility(View.VISIBLE);
        return homeEffemeridiWidget;
    }

    /** Factory method for any other container **/
    public static HomeEffemeridiWidget inflateAndLoad(Context context, ViewGroup viewGroup, Meteo meteoInfo, Date selectedDate, boolean isToday){
        HomeEffemeridiWidget homeEffemeridiWidget = (HomeEffemeridiWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_ephemerides_row, viewGroup, false);
        homeEffemeridiWidget.meteoInfo = meteoInfo;
        // The localita map must hold lid as a numeric String, or the cast or the parse throws.
        homeEffemeridiWidget.lid = Integer.parseInt((String) meteoInfo.getLocalita().get("lid"));
        homeEffemeridiWidget.selectedDate = selectedDate;
        homeEffemeridiWidget.isToday = isToday;
        homeEffemeridiWidget.fromHome = false;
        Dips.setMaxWidgetWidth(context, homeEffemeridiWidget);

        homeEffemeridiWidget.loadWidget();
        return homeEffemeridiWidget;
    }

    private void loadWidget() {
        // Non-home cards show the inner container at once, before any data arrives.
        if (!fromHome)
            findViewById(R.id.widget_inner_container).setVisibility(View.VISIBLE);

        // A location cached by an earlier load is reused only when its place id matches and it
        // holds the selected day; otherwise a request is made.
        EphemerideLocation fmEphemerideLocation =  FragmentsManager.getInstance().getCurrentEphemerideLocation();
        if (fmEphemerideLocation != null) {
            if (fmEphemerideLocation.getPlaceId() == lid) { //current ephemerideLocation is the one selected
                ephemerideLocation = fmEphemerideLocation;
                ephemeridesData = getCurrentDateEphemeride(fmEphemerideLocation, selectedDate);
                if (ephemeridesData != null) {
                    fillWidget();
                    return;
                }
            }
        }
        // Requests the location's ephemerides from selectedDate, passing the number of days in the
        // current month as given by Calendar.
        WeatherApiManager.getInstance().getEphemerides(getContext(), lid, selectedDate, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), new ApiCallback<EphemerideLocation>() {
            @Override
            public void success(EphemerideLocation response) {
                ephemerideLocation = response;

                ephemeridesData = getCurrentDateEphemeride(ephemerideLocation, selectedDate);

                // Cached even when the selected day is missing, so later loads for this location
                // can reuse it.
                FragmentsManager.getInstance().setCurrentEphemerideLocation(ephemerideLocation);
            }

            @Override
            public void failure(String mess) {
                // A failure only hides the inner container and leaves ephemeridesData unset.
                findViewById(R.id.widget_inner_container).setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                // Fills only when success found the selected day, marking full-moon data on the
                // fetched list first.
                if (ephemeridesData != null) {
                    MoonUtils.setFullMoon(ephemerideLocation.getEphemerides());
                    fillWidget();
                }
            }
        });
    }

    /**
     * Linear scan that matches the yyyy-MM-dd form of date, in the default time zone, against each
     * entry's day ignoring case, and returns the first match or null.
     */
    public static Ephemerides getCurrentDateEphemeride(EphemerideLocation ephemerideLocation, Date date) {

        SimpleDateFormat ephemeridesDayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String selectedDayDate = ephemeridesDayDateFormat.format(date);
        for (Ephemerides ephemerides : ephemerideLocation.getEphemerides()) {
            if (ephemerides.getDay().equalsIgnoreCase(selectedDayDate)) {
                return ephemerides;
            }
        }
        return null;
    }

    /**
     * Same match as getCurrentDateEphemeride but over a bare list; fillWidget uses it to find the
     * following day.
     */
    public static Ephemerides getEphemeridesForDate(List<Ephemerides> ephemeridesList, Date date) {
        SimpleDateFormat ephemeridesDayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String selectedDayDate = ephemeridesDayDateFormat.format(date);
        for (Ephemerides ephemerides : ephemeridesList) {
            if (ephemerides.getDay().equalsIgnoreCase(selectedDayDate)) {
                return ephemerides;
            }
        }
        return null;
    }

    private void updateMoonPhaseImage(int moonPhaseValue, ImageView moonPhaseImage) {
        // Maps a 0 to 360 phase onto an inverted 275 to 0 image number; the multiplication runs
        // before the integer division, so 180 gives 275 - 49500 / 360 = 275 - 137 = 138, 0 gives
        // 275 and 360 gives 0.
        int fn = (275 - (moonPhaseValue * 275/360));
        FileUtils.loadImageFromAssets(getContext(), moonPhaseImage, "images/fasi_lunari", "moon_phase_" + fn + ".png");
    }

}
