/*
 * Shows a 24-hour clock face for one day's ephemerides. An inflated layout holds a gradient ring
 * (EphemeridesGradientClockView), sunrise and sunset markers with their time labels, a marker for
 * the current time, and clock and date text. During construction the layout is inflated and a
 * pre-draw listener waits for the ring's real size to set the shared centerX, centerY and radius.
 * setSelectedDay hands the day to the ring and registers a callback; after each ring redraw that
 * callback places the sunrise and sunset markers and, when isToday is set, the current-time marker
 * parsed from timeString. Times map to angles with midnight at the bottom and noon at the top.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EphemeridesClockView extends FrameLayout {

    /**
     * When true, the pre-draw listener and the ring-redraw callback also place the current-time
     * marker; it defaults to true.
     */
    private boolean isToday = true;

    private boolean isWidget = false;

    private TextView clockTimeTv;
    private TextView dateTv;
    private TextView sunriseTimeTvUp;
    private TextView sunsetTimeTvUp;
    private TextView sunsetTimeTvDown;
    private TextView sunriseTimeTvDown;
    private TextView sunsetLabelTvUp;
    private TextView sunriseLabelTvUp;
    private TextView sunsetLabelTvDown;
    private TextView sunRiseLabelTvDown;
    private LinearLayout sunriseValueContainerDown;
    private LinearLayout sunriseValueContainerUp;
    private LinearLayout sunsetValueContainerDown;
    private LinearLayout sunsetValueContainerUp;

    private EphemeridesGradientClockView ephemeridesGradientClockView;
    private View sunriseIndicator;
    private View sunsetIndicator;
    private View currentTimeIndicator;

    /**
     * Ring geometry in pixels of the gradient view, filled once by the pre-draw listener in init;
     * they stay 0 until then, so a marker placed earlier is not on the ring.
     */
    private int radius, centerX, centerY;
    /**
     * Sunrise minute of the day, parsed from the HH:mm label text.
     */
    private int sunriseTimeInMinutes;
    /**
     * Sunset minute of the day after clamping by setSunsetTimeInMinutes, so it can differ from the
     * sunset text that is shown.
     */
    private int sunsetTimeInMinutes;

    private Ephemerides ephemerides;

    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * Parses and formats the HH:mm strings used for sunrise, sunset, timeString and the fixed
     * thresholds.
     */
    private final SimpleDateFormat hoursAndMinutesDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Current time as an HH:mm string; it is read whenever the current-time marker is placed, so
     * it must be set before the first draw when isToday is true.
     */
    private String timeString;
    private boolean isDayLightTime = false;

    public EphemeridesClockView(Context context) {
        super(context);
        init(context);
    }

    public EphemeridesClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EphemeridesClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Updates the position of the current time indicator on the clock
     */
    private void updateCurrentTimeIndicator(int dayMinutes) {
        // The point lies on a ring 5 px inside radius: sin gives the x offset and minus cos gives
        // the y offset because screen y grows downward, so 180° lands at the bottom and 360° at
        // the top.
        float dayMinutesToDegrees = getAngleForTime(dayMinutes);

        float indicatorXNoCenter = centerX + (radius - 5) * (float) Math.sin(Math.toRadians(dayMinutesToDegrees));
        float indicatorYNoCenter = centerY - (radius - 5) * (float) Math.cos(Math.toRadians(dayMinutesToDegrees));
        // Half sizes are subtracted below so that the marker's centre, not its top-left corner,
        // sits on the computed point; they are 0 if the marker has not been laid out yet.
        float indicatorWidth = currentTimeIndicator.getWidth() / 2f;
        float indicatorHeight = currentTimeIndicator.getHeight() / 2f;

        currentTimeIndicator.setTranslationX(indicatorXNoCenter - indicatorWidth);
        currentTimeIndicator.setTranslationY(indicatorYNoCenter - indicatorHeight);

        currentTimeIndicator.invalidate();
    }

    /**
     * Maps a minute of the day to degrees at 0.25° per minute, shifted by 180° so that 0
     * (midnight) points down; e.g. 06:00 = 360 min gives 90 + 180 = 270°, on the left, and 18:00 =
     * 1080 min gives 450°, on the right.
     */
    private float getAngleForTime(int dayMinutes) {
        float dayPercentage = (dayMinutes / 60f) * 360f / 24;
        return 180 + dayPercentage;
    }

    /**
     * Fills the sunrise and sunset labels and moves each marker vertically to the height of its
     * time on the ring; only the top margin is set, so horizontal placement comes from the layout.
     * A missing time hides its own marker and labels, and when both are missing everything is
     * hidden. It runs from the ring-redraw callback, after centerY and radius are known.
     */
    private void updateIndicatorsPosition() {
        if (ephemerides.getSunRise() != null || ephemerides.getSunSet() != null) {
            if (ephemerides.getSunSet() != null) {
                // setSunsetTime must run first because it sets sunsetTimeInMinutes, which the
                // angle below reads.
                String sunsetDateString = TimeUtils.formatFromIsoDateToOtherDateFormat(ephemerides.getSunSet(), hoursAndMinutesDateFormat);
                setSunsetTime(sunsetDateString);

                float dayMinutesToDegrees = getAngleForTime(sunsetTimeInMinutes);
                // Example with sunset 18:00: the angle is 450° and cos is 0, so the top margin
                // equals centerY, level with the centre.
                float indicatorY = centerY - radius * (float) Math.cos(Math.toRadians(dayMinutesToDegrees));
                // The cast requires the marker's parent in the inflated layout to be a
                // ConstraintLayout.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sunsetIndicator.getLayoutParams();
                layoutParams.topMargin = (int) indicatorY;
                sunsetIndicator.setLayoutParams(layoutParams);
                sunsetIndicator.setVisibility(VISIBLE);
            } else {
                hideSunsetIndicator();
            }


            if (ephemerides.getSunRise() != null) {
                String sunRiseDateString = TimeUtils.formatFromIsoDateToOtherDateFormat(ephemerides.getSunRise(), hoursAndMinutesDateFormat);
                setSunriseTime(sunRiseDateString);

                // Example with sunrise 07:00 = 420 min: the angle is 285° and cos is about 0.26,
                // so the marker sits about a quarter radius above the centre.
                float dayMinutesToDegrees = getAngleForTime(sunriseTimeInMinutes);
                float indicatorY = centerY - radius * (float) Math.cos(Math.toRadians(dayMinutesToDegrees));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sunriseIndicator.getLayoutParams();
                layoutParams.topMargin = (int) indicatorY;
                sunriseIndicator.setLayoutParams(layoutParams);
                sunriseIndicator.setVisibility(VISIBLE);
            } else {
                hideSunriseIndicator();
            }
        } else {
            hideIndicatorsAndTexts();
        }

        invalidate();
        requestLayout();
    }

    public boolean isToday() {
        return isToday;
    }

    public boolean isWidget() {
        return isWidget;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only the clock text colour changes here: yellow when true, white otherwise.
     */
    public void setDayLightTime(boolean isDayLightTime) {
        this.isDayLightTime = isDayLightTime;

        if (isDayLightTime) {
            clockTimeTv.setTextColor(Color.YELLOW);
        } else {
            clockTimeTv.setTextColor(Color.WHITE);
        }
    }

    public void setIsToday(boolean isToday) {
        this.isToday = isToday;
    }

    /**
     * Passes the day to the ring, which schedules a redraw, and replaces the ring's redraw
     * callback. The callback is set after setEphemerides, but the redraw happens later, so it
     * still fires for this day. Each ring redraw places the sunrise and sunset markers again and,
     * if isToday is set, the current-time marker.
     */
    public void setSelectedDay(Ephemerides selectedDay) {
        this.ephemerides = selectedDay;
        this.ephemeridesGradientClockView.setEphemerides(selectedDay);
        this.ephemeridesGradientClockView.setOnGradientRedrawnListener(() -> {
            updateIndicatorsPosition();
            if (isToday) {
                int timestampInMinutes = TimeUtils.getDayMinutesFromDate(timeString, hoursAndMinutesDateFormat);
                updateCurrentTimeIndicator(timestampInMinutes);
            }
        });
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    /**
     * Sets the flag and hides the date label whatever the value is. Text sizes change only when
     * the flag is true, and each call that reaches a posted branch widens the view again.
     */
    public void setWidget(boolean isWidget) {
        this.isWidget = isWidget;

        dateTv.setVisibility(GONE);

        // One-element array so that the posted lambdas can assign it, since Java lambdas capture
        // only effectively final locals; it stays 0 in the plain branch.
        float[] density = {0f};
        // set text sizes
        if (this.isWidget) {
            // High-density, big, non-tablet devices: the width grows by 60 dp and text becomes 8
            // dp titles and 12 dp times. post defers the work to the view's message queue, and the
            // null check skips the width change if no layout params exist yet.
            if (ScreenUtils.isHighDensity(this.getContext()) && ScreenUtils.isBigDevice(this.getContext()) && !this.getResources().getBoolean(R.bool.isTablet)) {
                post(() -> {
                    ViewGroup.LayoutParams params = this.getLayoutParams();
                    // update width
                    if (params != null) {
                        // The layout width is in pixels, so the extra 60 dp is converted with Dips
                        // first.
                        params.width += (int) Dips.dipsToFloatPixels(60f, this.getContext());
                        this.setLayoutParams(params);
                    }

                    // Adds 3 to each base size, giving 5 + 3 = 8 dp titles and 9 + 3 = 12 dp
                    // times, converted to pixels because setTextSize is given COMPLEX_UNIT_PX.
                    density[0] = 3f;
                    float titleTextSize = (5f + density[0]);
                    float timeTextSize = (9f + density[0]);

                    sunsetLabelTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunsetTimeTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));
                    sunsetLabelTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunsetTimeTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));

                    sunriseLabelTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunriseTimeTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));

                    sunRiseLabelTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunriseTimeTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));
                });
            } else if (this.getResources().getBoolean(R.bool.isTablet)) {
                // set dimensions for tablets
                post(() -> {
                    // The width grows by 100 dp and text becomes 12 dp titles and 16 dp times (5
                    // or 9 plus 7).
                    ViewGroup.LayoutParams params = this.getLayoutParams();
                    // update width
                    if (params != null) {
                        params.width += (int) Dips.dipsToFloatPixels(100f, this.getContext());
                        this.setLayoutParams(params);
                    }

                    density[0] = 7f;
                    float titleTextSize = (5f + density[0]);
                    float timeTextSize = (9f + density[0]);

                    sunsetLabelTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunsetTimeTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));
                    sunsetLabelTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunsetTimeTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));

                    sunriseLabelTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunriseTimeTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));

                    sunRiseLabelTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                    sunriseTimeTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));

                });
            } else {
                // Other widgets keep the base sizes, 5 dp titles and 9 dp times, applied at once
                // without post.
                float titleTextSize = (5f + density[0]);
                float timeTextSize = (9f + density[0]);

                sunsetLabelTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                sunsetTimeTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));
                sunsetLabelTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                sunsetTimeTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));

                sunriseLabelTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                sunriseTimeTvUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));

                sunRiseLabelTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(titleTextSize, this.getContext()));
                sunriseTimeTvDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToFloatPixels(timeTextSize, this.getContext()));
            }

        }
    }

    /**
     * INVISIBLE hides the current-time marker but keeps its space in the layout, unlike GONE.
     */
    public void hideSunIndicator() {
        currentTimeIndicator.setVisibility(INVISIBLE);
    }

    public void showSunIndicator() {
        currentTimeIndicator.setVisibility(VISIBLE);
    }

    private void hideIndicatorsAndTexts() {
        hideIndicatorsAndTexts(false, false);
    }

    private void hideSunriseIndicator() {
        hideIndicatorsAndTexts(false, true);
    }

    private void hideSunsetIndicator() {
        hideIndicatorsAndTexts(true, false);
    }

    /**
     * Inflates the layout into this FrameLayout and caches its children; the casts require the
     * matching view types in that layout.
     */
    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.ephemerides_clock_view, this, true);

        sunriseIndicator = rootView.findViewById(R.id.sunriseIndicator);
        sunsetIndicator = rootView.findViewById(R.id.sunsetIndicator);
        currentTimeIndicator = rootView.findViewById(R.id.currentTimeIndicator);

        ephemeridesGradientClockView = (EphemeridesGradientClockView) rootView.findViewById(R.id.clock);

        clockTimeTv = (TextView) rootView.findViewById(R.id.timeTv);
        dateTv = (TextView) rootView.findViewById(R.id.dateTv);

        sunriseTimeTvUp = (TextView) rootView.findViewById(R.id.sunriseTimeTv);
        sunsetTimeTvUp = (TextView) rootView.findViewById(R.id.sunsetTimeTv);
        sunriseTimeTvDown = (TextView) rootView.findViewById(R.id.sunriseTimeTvDown);
        sunsetTimeTvDown = (TextView) rootView.findViewById(R.id.sunsetTimeTvDown);
        sunriseValueContainerDown = (LinearLayout) rootView.findViewById(R.id.sunriseValueContainerDown);
        sunriseValueContainerUp = (LinearLayout) rootView.findViewById(R.id.sunriseValueContainerUp);
        sunsetValueContainerDown = (LinearLayout) rootView.findViewById(R.id.sunsetValueContainerDown);
        sunsetValueContainerUp = (LinearLayout) rootView.findViewById(R.id.sunsetValueContainerUp);

        sunriseLabelTvUp = (TextView) rootView.findViewById(R.id.sunriseTitleTv);
        sunsetLabelTvUp = (TextView) rootView.findViewById(R.id.sunsetTitleTv);
        sunRiseLabelTvDown = (TextView) rootView.findViewById(R.id.sunriseTitleTvDown);
        sunsetLabelTvDown = (TextView) rootView.findViewById(R.id.sunsetTitleTvDown);

        // The centre and radius are only known after layout, so they are read in the first
        // pre-draw pass where the ring has a non-zero size; a zero size leaves the listener in
        // place to try again on the next pass.
        ViewTreeObserver observer = ephemeridesGradientClockView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = ephemeridesGradientClockView.getWidth();
                int height = ephemeridesGradientClockView.getHeight();

                if (width > 0 && height > 0) {
                    // Aquí obtienes las medidas reales de la vista
                    centerX = width / 2;
                    centerY = height / 2;
                    // Example: a 300 × 280 ring gives centre (150, 140) and radius 140 - 20 = 120.
                    radius = Math.min(width, height) / 2 - 20;

                    // The listener is removed after the first real size, so later size changes do
                    // not update centerX, centerY or radius.
                    ephemeridesGradientClockView.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (isToday) {
                        int timestampInMinutes = TimeUtils.getDayMinutesFromDate(timeString, hoursAndMinutesDateFormat);
                        updateCurrentTimeIndicator(timestampInMinutes);
                    }
                }
                // Returning true lets the draw go ahead.
                return true;
            }
        });

        // This runs inside the constructor, where isToday and isWidget still hold their initial
        // values (true and false), so the date label gets the uppercased today string here;
        // setWidget later hides it.
        if (isToday && !isWidget) {
            dateTv.setText(context.getResources().getString(R.string.today).toUpperCase(Locale.ROOT));
        }
    }

    /**
     * Stores the minute value, writes the same text into both label variants and leaves one
     * container visible. Example: 09:00 (540 min) is after 08:30 (510), so the lower container
     * shows; 07:45 shows the upper one.
     */
    private void setSunriseTime(String sunriseTime) {
        setSunriseTimeInMinutes(sunriseTime);

        sunriseTimeTvUp.setText(sunriseTime);
        sunriseTimeTvDown.setText(sunriseTime);
        // show the lower value container when sunrise is later than 08:30
        if (TimeUtils.getDayMinutesFromDate("08:30", hoursAndMinutesDateFormat) < sunriseTimeInMinutes) {
            sunriseValueContainerUp.setVisibility(GONE);
            sunriseValueContainerDown.setVisibility(VISIBLE);
        } else {
            sunriseValueContainerUp.setVisibility(VISIBLE);
            sunriseValueContainerDown.setVisibility(GONE);
        }
    }

    private void setSunriseTimeInMinutes(String sunriseTime) {
        this.sunriseTimeInMinutes = TimeUtils.getDayMinutesFromDate(sunriseTime, hoursAndMinutesDateFormat);
    }

    /**
     * Example: a clamped value from 12:00 to 15:29 shows the lower container, and 18:00 shows the
     * upper one. The test uses the clamped minutes, while the labels show the original text.
     */
    private void setSunsetTime(String sunsetTime) {
        setSunsetTimeInMinutes(sunsetTime);

        sunsetTimeTvUp.setText(sunsetTime);
        sunsetTimeTvDown.setText(sunsetTime);
        // show the lower value container when sunset falls between 12:00 and 15:30
        if (sunsetTimeInMinutes >= 12 * 60 && sunsetTimeInMinutes < TimeUtils.getDayMinutesFromDate("15:30", hoursAndMinutesDateFormat)) {
            sunsetValueContainerUp.setVisibility(GONE);
            sunsetValueContainerDown.setVisibility(VISIBLE);
        } else {
            sunsetValueContainerUp.setVisibility(VISIBLE);
            sunsetValueContainerDown.setVisibility(GONE);
        }
    }

    /**
     * Sunsets after 06:00 and before 12:00 are raised to 12:00 (720); e.g. 10:00 (600) becomes
     * 720, while 05:00 and 12:00 keep their values. Only the marker position and the container
     * choice use this value.
     */
    private void setSunsetTimeInMinutes(String sunsetTime) {
        int startDayMinutes = TimeUtils.getDayMinutesFromDate(sunsetTime, hoursAndMinutesDateFormat);
        this.sunsetTimeInMinutes = (startDayMinutes < 12 * 60 && startDayMinutes > 6 * 60) ? 12 * 60 : startDayMinutes;
    }

    /**
     * The sunset flag wins: true hides the sunset marker and containers even if the sunrise flag
     * is also true. Otherwise the sunrise flag hides the sunrise ones, and with both false
     * everything is hidden. Hiding one side sets the marker INVISIBLE so it keeps its space, while
     * the full hide uses GONE.
     */
    private void hideIndicatorsAndTexts(boolean sunsetIndicatorAndText, boolean sunriseIndicatorAndText) {
        if (sunsetIndicatorAndText) {
            sunsetIndicator.setVisibility(INVISIBLE);
            sunsetValueContainerUp.setVisibility(GONE);
            sunsetValueContainerDown.setVisibility(GONE);
        } else if (sunriseIndicatorAndText) {
            sunriseIndicator.setVisibility(INVISIBLE);
            sunriseValueContainerUp.setVisibility(GONE);
            sunriseValueContainerDown.setVisibility(GONE);
        } else {
            sunriseIndicator.setVisibility(GONE);
            sunsetIndicator.setVisibility(GONE);
            sunriseValueContainerUp.setVisibility(GONE);
            sunsetValueContainerUp.setVisibility(GONE);
            sunriseValueContainerDown.setVisibility(GONE);
            sunsetValueContainerDown.setVisibility(GONE);
        }
    }
}
