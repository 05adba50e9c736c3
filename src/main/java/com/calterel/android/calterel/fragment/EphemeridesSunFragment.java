/*
 * Shows a location's sun times (dawn, sunrise, solar noon, sunset, dusk, day length) on a clock
 * view above a vertical, snapping wheel of days, one month of data at a time. On view creation it
 * copies today, the location, the day map and the day list from the host EphemeridesActivity. The
 * wheel's backing list also holds a Loader placeholder at each end; scrolling near one fetches the
 * next or previous month and puts the placeholder back. Every selection change goes through the
 * single OnSelectedDayChangeListener, which updates selectedDay, gives haptic feedback, recentres
 * the wheel and redraws the detail texts. The map, the wheel list and the day-only list must be
 * cleared and refilled together. The play buttons auto-scroll on the main-thread handler, and the
 * calendar sheet reloads around a chosen month.
 */
package com.calterel.android.calterel.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calterel.android.calterel.EphemeridesActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.EphemeridesSunWheelAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.Loader;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.DateUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.utils.TimeUtils;
import com.calterel.android.calterel.views.EphemeridesClockView;
import com.calterel.android.calterel.views.HomeEffemeridiWidget;
import com.calterel.android.calterel.views.MonthYearPickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Only works hosted by EphemeridesActivity: onViewCreated finishes any other host activity and
 * loads no data.
 */
public class EphemeridesSunFragment extends Fragment {
    private FrameLayout clockFrame;
    private ConstraintLayout clockContainer;
    private EphemeridesClockView ephemeridesClockView;
    private RecyclerView daysWheelRecyclerView;
    private EphemeridesSunWheelAdapter daysAdapter;
    private TextView locationTitleTv, locationDateTv, morningDuskValueTv,
            sunriseValueTv, sunsetValueTv, nightFallValueTv, solarNoonValueTv, totalDaylightValueTv,
            nocturnalHoursTv, wheelTitleTv, remainingLightHoursTv, dayLightLongerThanYesterdayTv,dayDurationValueTv;
    private LinearLayout dataContainer,closeButton,calendarBtn;
    private ConstraintLayout daysWheelContainer;
    private ConstraintLayout leftPlayBtn;
    private ConstraintLayout rightPlayBtn;
    private ConstraintLayout dayDurationContainer;
    private TextView leftPLayBtnText;
    private TextView rightPlayBtnText;
    private TextView rightPLayBtnStopText;
    private TextView leftPlayBtnStopText;
    private ImageView leftPlayBtnArrow;
    private ImageView rightPlayBtnArrow;
    private RelativeLayout resetBtnContainer;
    private TextView calendarMonth;
    private TextView calendarYear;
    private RelativeLayout todayBtn;
    private TextView errorMsgTv;
    private NestedScrollView scrollView;
    private LinearLayoutManager wheelLayoutManager;
    private ProgressBar loader;
    /**
     * selectedDay is the day currently centred in the wheel; today comes from the host activity.
     * Some checks compare them with equals and others by reference, so reselecting today must pass
     * the same object the activity provided.
     */
    private Ephemerides selectedDay,today;
    private LinearLayout secondRowLayout;
    /**
     * Midnight, in the device's default zone, of the station's local date taken from the meteo
     * argument. goToToday compares the selected day against it. It stays null when there is no
     * meteo info or its date fails to parse.
     */
    private Date localDate;
    private EphemerideLocation ephemerideLocation;
    private ImageView switchButton;
    /**
     * Station-local "yyyy-MM-dd" and "HH:mm" strings set by elaborateMeteoInfo. Both become empty
     * when its parse fails; the hour string is what the clock shows for today.
     */
    private String localDateString,localHourString;
    private TimeZone localTimeZone;
    /**
     * Place id sent with every month fetch and passed on to the moon screen. It is read from the
     * arguments, then replaced by the location's place id in updateUI.
     */
    private int latestLid = -1;
    private Meteo meteoInfo;
    private Boolean isDayLightTime = false;
    /**
     * Days keyed by their getDay() string, which matches entityDateFormat, so "first day of a
     * month" keys built with that format can be looked up directly.
     */
    private Map<String, Ephemerides> ephemeridesMap = new LinkedHashMap<>();
    /**
     * Same list instance as the activity's (assigned, not copied), kept so goToToday can rebuild
     * the wheel from the initial data after a calendar jump cleared it.
     */
    private ArrayList<Ephemerides> activityEphemeridesList = new ArrayList<>();
    /**
     * Backing list of the wheel adapter: Ephemerides rows with a Loader named DIRECTION_KEY_UP at
     * index 0 and one named DIRECTION_KEY_DOWN at the end, except while a fetch for that end is
     * running.
     */
    private ArrayList<Object> ephemeridesList = new ArrayList<>();
    /**
     * Same days as ephemeridesList without the Loader rows; used to look up tomorrow's dawn in
     * updateSelectedDayUI.
     */
    private ArrayList<Ephemerides> onlyEpheList = new ArrayList<>();
    /**
     * Last adapter index computed as the centre of the visible rows; -1 until the first real
     * scroll, so the first computed centre always differs and fires the listener.
     */
    private int centeredPosition = -1;
    /**
     * One-shot flag: the next onScrolled call only records direction and returns. It is set before
     * every programmatic scroll so that scroll does not re-select a day and re-enter the listener.
     */
    private boolean ignoreScrollEvent = true;
    /**
     * False while the wheel is being dragged or is settling; goToToday returns early while it is
     * false.
     */
    private boolean isTodayButtonEnabled = true;
    /**
     * Per-end guards so only one fetch per direction is started while the user keeps scrolling
     * near that end; each is cleared in loadMoreEphemerides once its loader is back.
     */
    private boolean isPrevDaysRequestRunning = false;
    private boolean isNextDaysRequestRunning = false;
    /**
     * True when the last onScrolled dy was positive (toward higher indexes). It picks the side of
     * the ±2 row offset used when the listener scrolls to a day.
     */
    private boolean scrolledUp = true;
    /**
     * Parses and formats day keys such as Ephemerides.getDay() and the month-start keys used for
     * map lookups.
     */
    private final SimpleDateFormat entityDateFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Used only to read tomorrow's morning twilight when counting the minutes until the next dawn.
     */
    private final SimpleDateFormat isoDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    private final SimpleDateFormat hoursAndMinutesDateFormat =
            new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Names of the two Loader placeholders: "up" sits at index 0 and loads earlier months, "down"
     * sits at the end and loads later months.
     */
    private static final String DIRECTION_KEY_UP = "up";
    private static final String DIRECTION_KEY_DOWN = "down";
    /**
     * isPlaying is true while a play-button auto-scroll is running; targetDate is the day one year
     * from the selected day at which it stops.
     */
    private boolean isPlaying = false;
    private Date targetDate;
    /**
     * Main-thread handler shared by the play scroll loop and the delayed reset tap.
     * removeCallbacksAndMessages(null) in stopGradualScroll and onDestroyView cancels both at
     * once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Callback fired whenever the centred day changes, whether by scroll, today button, calendar
     * or preselection.
     */
    public interface OnSelectedDayChangeListener {
        void onSelectedDayChanged(Ephemerides selectedDay);
    }
    /**
     * Assigned once in onViewCreated before its first use; every selection path calls it without a
     * null check.
     */
    private OnSelectedDayChangeListener onSelectedDayChangeListener;

    /**
     * Reapplies the maximum widths after rotation. The clock and second row are posted so they are
     * measured after the new layout pass. Relies on views found in onViewCreated.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getContext() != null) {
            Dips.setMaxViewWidth(getContext(),scrollView);
            ephemeridesClockView.post(() -> {
                Dips.setMaxViewWidth(getContext(),ephemeridesClockView);
                Dips.setMaxViewWidth(getContext(),secondRowLayout);
            });
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ephemerides_sun, container, false);
    }

    /**
     * Width limits are applied again on every resume, as in onConfigurationChanged.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(getContext() != null) {
            Dips.setMaxViewWidth(getContext(),scrollView);
            ephemeridesClockView.post(new Runnable() {
                @Override
                public void run() {
                    Dips.setMaxViewWidth(getContext(),ephemeridesClockView);
                    Dips.setMaxViewWidth(getContext(),secondRowLayout);
                }
            });
        }
        // One shared rectangle ad view is moved between screens. A View may have only one parent,
        // so it is detached from its old parent before being added. It is added only when
        // adContainer is still empty, so resuming twice does not stack it, and its timer restarts
        // each resume.
        if (FragmentsManager.getInstance().getRectAdView() != null) {
            ViewParent parent = FragmentsManager.getInstance().getRectAdView().getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(FragmentsManager.getInstance().getRectAdView());

            // getView() is non-null here because onResume runs after onCreateView returned a view.
            ViewGroup adViewContainer = (ViewGroup) getView().findViewById(R.id.adContainer);
            if (adViewContainer != null && adViewContainer.getChildCount() == 0) {
                adViewContainer.addView(FragmentsManager.getInstance().getRectAdView());
            }
            FragmentsManager.getInstance().getRectAdView().startTimer();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the UI is built because elaborateMeteoInfo sets localTimeZone,
        // localDate and localHourString, which updateSelectedDayUI reads on the first selection
        // below.
        if (getArguments() != null) {
            latestLid = getArguments().getInt("latestLid");
            meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
            if (meteoInfo != null)
                elaborateMeteoInfo(meteoInfo);
        }
        // Stays visible until updateUI or a failed fetch hides it.
        loader = view.findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        findViews(view);

        // The snap helper makes a fling settle with one row in the snap position.
        // wheelLayoutManager ends up as this same layout manager instance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        daysWheelRecyclerView.setLayoutManager(layoutManager);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(daysWheelRecyclerView);
        wheelLayoutManager = (LinearLayoutManager) daysWheelRecyclerView.getLayoutManager();

        // Single handler for every selection change, run in order: store the day, toggle the today
        // button, haptic tick, mark the next scroll event to be ignored, scroll the wheel, tell
        // the adapter the centred index, redraw the details.
        setOnSelectedDayChangeListener(selectedDay -> {
            this.selectedDay = selectedDay;
            // The today shortcut is hidden on today and during auto-play, when the play buttons
            // own the controls.
            if(!selectedDay.equals(today) && !isPlaying) {
                setTodayBtnVisibility(View.VISIBLE);
            }else {
                setTodayBtnVisibility(View.GONE);
            }

            // One haptic tick per selected day. It uses the predefined click on API 29+, a 70 ms
            // one-shot at default amplitude on API 26–28, and the legacy 50 ms vibrate below that.
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(70L, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(50L);
                }
            }
            // Set before the programmatic scroll below so the onScrolled it triggers does not
            // recompute the centre and call this listener again.
            ignoreScrollEvent = true;

            // indexOf uses equals on the mixed list, so Loader rows never match a day. The scroll
            // target is offset two rows toward where the last scroll came from. For example, index
            // 40 with scrolledUp true scrolls to position 38, and with false to 42.
            int indexInList = ephemeridesList.indexOf(selectedDay);
            if (indexInList != -1)
                wheelLayoutManager.scrollToPosition(scrolledUp ? indexInList -2: indexInList + 2);
            // Receives -1 as well when the day is not in the wheel list; the adapter decides how
            // to draw that.
            daysAdapter.setCenteredPosition(indexInList);
            updateSelectedDayUI();
        });

        // Activity state is copied into this fragment's own collections, so later clear() calls
        // leave the activity's map untouched.
        if (getActivity() instanceof EphemeridesActivity) {
            today = ((EphemeridesActivity)getActivity()).getToday();
            ephemerideLocation = ((EphemeridesActivity) getActivity()).getEphemerideLocation();
            activityEphemeridesList = ((EphemeridesActivity)getActivity()).getEphemeridesArrayList();
            Map<String,Ephemerides> initialMap = ((EphemeridesActivity)getActivity()).getEphemeridesMap();
            ephemeridesMap.putAll(initialMap);
            ephemeridesList.addAll(activityEphemeridesList);
            onlyEpheList.addAll(activityEphemeridesList);
            daysAdapter = new EphemeridesSunWheelAdapter(getContext(), ephemeridesList);
            daysAdapter.setToday(today);
            daysWheelRecyclerView.setAdapter(daysAdapter);
            // Loaders are added after the adapter is set so the insert notifications reach it.
            // Adding "up" at index 0 shifts every day down by one.
            addLoader(DIRECTION_KEY_DOWN);
            addLoader(DIRECTION_KEY_UP);
            updateUI(ephemerideLocation);
            // Today is selected first, so the screen always has a valid selection even if the
            // preselected date below is skipped.
            onSelectedDayChangeListener.onSelectedDayChanged(today);
            daysAdapter.notifyDataSetChanged();
            // A preselected date is used only when its day and the first day of the month before
            // are already loaded. For example, a day in March also needs the first of February;
            // otherwise the wheel stays on today.
            if (getArguments().containsKey("selected_date")) {
                Date preSelectedDate = (Date) getArguments().getSerializable("selected_date");
                String key = entityDateFormat.format(preSelectedDate);
                if (ephemeridesMap.containsKey(key) && isPreviousMonthPresentWithDateString(ephemeridesMap,key))
                        onSelectedDayChangeListener.onSelectedDayChanged(ephemeridesMap.get(key));
            }
        }else {
            if (getActivity() != null)
                getActivity().finish();
        }

        // Both the close button and system back finish the whole activity. The back callback is
        // tied to the view lifecycle, so it is removed when this view is destroyed.
        if (getActivity() != null) {
            closeButton.setOnClickListener(view1 -> getActivity().finish());
            getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {getActivity().finish();
                }
            });
        }
        // Left play runs one year backwards from the selected day, scrolling toward lower indexes
        // (DIRECTION_KEY_DOWN, -100 px steps). The right button is hidden so only this button can
        // stop it. A second tap restores the controls and cancels the loop.
        leftPlayBtn.setOnClickListener(view1 -> {
            if (!isPlaying) {
                Calendar calendar = Calendar.getInstance();
                setTodayBtnVisibility(View.GONE);
                leftPLayBtnText.setVisibility(View.GONE);
                leftPlayBtnArrow.setVisibility(View.GONE);
                leftPlayBtnStopText.setVisibility(View.VISIBLE);
                rightPlayBtn.setVisibility(View.INVISIBLE);
                try {
                    // If the selected day cannot be parsed, the run starts from the current time
                    // instead.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date selected = sdf.parse(selectedDay.getDay());
                    calendar.setTime(selected);

                } catch (ParseException e) {
                    Date now = new Date();
                    calendar.setTime(now);
                }

                // For example, a selected day in a given year gives a target of the same day in
                // the previous year; the loop stops once the centred day is not after it.
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                targetDate = calendar.getTime();
                startGradualScrollUntilTargetDate(daysWheelRecyclerView, 200, targetDate, DIRECTION_KEY_DOWN);
            } else {
                leftPLayBtnText.setVisibility(View.VISIBLE);
                leftPlayBtnArrow.setVisibility(View.VISIBLE);
                leftPlayBtnStopText.setVisibility(View.GONE);
                rightPlayBtn.setVisibility(View.VISIBLE);
                stopGradualScroll();
            }
        });

        // Mirror of the left button: runs one year forward, toward higher indexes
        // (DIRECTION_KEY_UP, +100 px steps), with the left button hidden.
        rightPlayBtn.setOnClickListener(view1 -> {
            if (!isPlaying) {
                Calendar calendar = Calendar.getInstance();
                setTodayBtnVisibility(View.GONE);
                rightPlayBtnText.setVisibility(View.GONE);
                rightPLayBtnStopText.setVisibility(View.VISIBLE);
                rightPlayBtnArrow.setVisibility(View.GONE);
                leftPlayBtn.setVisibility(View.INVISIBLE);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date selected = sdf.parse(selectedDay.getDay());
                    calendar.setTime(selected);
                } catch (ParseException e) {
                    Date now = new Date();
                    calendar.setTime(now);
                }
                // The target is one year later; the loop stops once the centred day is no longer
                // before it.
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                targetDate = calendar.getTime();
                startGradualScrollUntilTargetDate(daysWheelRecyclerView, 200, targetDate, DIRECTION_KEY_UP);
            } else {
                rightPlayBtnText.setVisibility(View.VISIBLE);
                rightPLayBtnStopText.setVisibility(View.GONE);
                rightPlayBtnArrow.setVisibility(View.VISIBLE);
                leftPlayBtn.setVisibility(View.VISIBLE);
                stopGradualScroll();
            }
        });
        // Passes the place id and the meteo info to the moon screen, so it can load the same
        // location without asking the activity again.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("latestLid",latestLid);
                bundle.putSerializable("meteo_info", meteoInfo);
                EphemeridesActivity ephemeridesActivity = (EphemeridesActivity)getActivity();
                if (ephemeridesActivity != null)
                    ephemeridesActivity.startMoonFragment(bundle, R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // The reset goes through the shared handler after 200 ms, so stopGradualScroll or
        // onDestroyView removing callbacks also cancels a pending reset.
        resetBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToToday();
                    }
                }, 200);
            }
        });
        // The today button calls goToToday directly, with no delay.
        todayBtn.setOnClickListener(view1 -> goToToday());

        // The wheel's scroll listener drives selection by centre position and starts month loading
        // near either end.
        daysWheelRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Blocks the today shortcuts during a drag or fling; they are re-enabled once the
                // wheel is idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                    isTodayButtonEnabled = false;

                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    isTodayButtonEnabled = true;

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Direction is recorded before the ignore check, so even a skipped programmatic
                // scroll updates scrolledUp for the next listener scroll.
                scrolledUp = dy > 0;
                // Consumes the flag set before a programmatic scroll; only that first callback is
                // skipped.
                if (ignoreScrollEvent) {
                    ignoreScrollEvent = false;
                    return;
                }
                if (wheelLayoutManager == null)
                    return;

                // The centre is the middle of the visible range. For example, first 10 and last 16
                // give 10 + 6/2 = 13. With no visible rows both are -1, so the centre is -1 and
                // the method returns below.
                int firstVisibleItem = wheelLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = wheelLayoutManager.findLastVisibleItemPosition();
                int visibleCount = lastVisibleItem - firstVisibleItem;
                int centeredIndex = firstVisibleItem + (visibleCount / 2);

                // The listener fires only when the centre moves to a new index, not on every pixel
                // of scroll.
                if (centeredIndex != centeredPosition) {
                    centeredPosition = centeredIndex;
                    if (centeredPosition < 0)
                        return;
                    // A Loader at the centre is never selected; the previous day stays selected.
                    if (ephemeridesList.get(centeredPosition) instanceof Ephemerides)
                        onSelectedDayChangeListener.onSelectedDayChanged((Ephemerides) ephemeridesList.get(centeredPosition));
                }

                // The selected day is the base date for a month fetch. If it fails to parse, date
                // stays null and no fetch starts.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = null;

                try {
                    date = dateFormat.parse(selectedDay.getDay());
                } catch (ParseException ignored) {}

                int lastVisible = wheelLayoutManager.findLastVisibleItemPosition();
                int firstVisible = wheelLayoutManager.findFirstVisibleItemPosition();
                Object item = null;
                // Near either end of the wheel, check whether a loader placeholder is there
                if (lastVisible >= (ephemeridesList.size() - 6) && lastVisible != -1)
                    item = ephemeridesList.get(ephemeridesList.size() -1);

                if ((firstVisible <= 5) && (firstVisible != -1))
                    item = ephemeridesList.get(0);

                // Acting only when that end item is still a Loader ties loading to the
                // placeholder: loadMoreEphemerides removes it before fetching and adds it back
                // afterwards.
                if (item instanceof Loader) {
                    Loader loader = (Loader) item;

                    // The end loader ("down") loads the following month and the start loader
                    // ("up") loads the preceding one.
                    switch (loader.name) {
                        case DIRECTION_KEY_DOWN:
                            if (isNextDaysRequestRunning == false) {
                                isNextDaysRequestRunning = true;
                                if(date != null) {
                                    loadMoreEphemerides(latestLid, date,loader.name);
                                }
                            }
                            break;

                        case DIRECTION_KEY_UP:
                            if (isPrevDaysRequestRunning == false) {
                                isPrevDaysRequestRunning = true;
                                if(date != null) {
                                    loadMoreEphemerides(latestLid, date,loader.name);
                                }
                            }
                            break;
                    }
                }

            }
        });

        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthYearPickerBottomSheet();
            }
        });
    }

    /**
     * Returns early while the wheel is moving, when today is already selected, when the selected
     * day cannot be parsed, or when it falls on the station's local date. Otherwise it sets
     * scrolledUp from the direction: a selected day after the local date gives true, before it
     * gives false.
     */
    private void goToToday() {
        if (!isTodayButtonEnabled)
            return;

        if (selectedDay == today)
            return;

        Date selected;
        try {
            selected = entityDateFormat.parse(selectedDay.getDay());
            if (selected != null && selected.after(localDate))
                scrolledUp = true;
            else if (selected != null && selected.before(localDate))
                scrolledUp = false;
            else
                return;
        } catch (ParseException e) {
            return;
        }

        // If today's day and the first days of the next and previous months are still loaded, the
        // wheel only needs to scroll. Otherwise, for example after a calendar jump to a distant
        // month, everything is rebuilt from the activity's initial data.
        selectedDay = today;
        if (ephemeridesMap.containsKey(today.getDay()) && isNextMonthPresent(ephemeridesMap,today) && isPreviousMonthPresent(ephemeridesMap,today))
        {
            onSelectedDayChangeListener.onSelectedDayChanged(selectedDay);
        }
        else {
            // The adapter is notified after the clear so it never binds against the emptied list
            // with the old item count.
            ephemeridesMap.clear();
            ephemeridesList.clear();
            onlyEpheList.clear();
            daysAdapter.notifyDataSetChanged();
            if (getActivity() instanceof EphemeridesActivity) {
                ephemerideLocation = ((EphemeridesActivity) getActivity()).getEphemerideLocation();
                ephemeridesMap.putAll(((EphemeridesActivity) getActivity()).getEphemeridesMap());
                ephemeridesList.addAll(activityEphemeridesList);
                onlyEpheList.addAll(activityEphemeridesList);
                addLoader(DIRECTION_KEY_DOWN);
                addLoader(DIRECTION_KEY_UP);
                daysAdapter.notifyDataSetChanged();
                // Set just before selecting so the listener's scroll uses the +2 row offset on the
                // rebuilt list.
                scrolledUp = false;
                onSelectedDayChangeListener.onSelectedDayChanged(selectedDay);
            }
        }
    }

    /**
     * Checks whether the first day of the following month is in the map. Setting the day to 1
     * before adding the month builds the month-start key; for example, any day of March yields the
     * first of April.
     */
    private boolean isNextMonthPresent(Map<String, Ephemerides> map, Ephemerides selectedDay) {
        Calendar cal = Calendar.getInstance();
        try {
            Date date = entityDateFormat.parse(selectedDay.getDay());
            // A null parse result throws NullPointerException here, and it is not caught by the
            // ParseException handler.
            Objects.requireNonNull(date);
            cal.setTime(date);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, 1);
            String nextMonthKey = entityDateFormat.format(cal.getTime());
            if(map.containsKey(nextMonthKey))
                return true;
            else
                return false;
        }catch (ParseException pe){
            return false;
        }
    }
    /**
     * Same as isNextMonthPresent but one month back; for example, any day of March checks the
     * first of February.
     */
    private boolean isPreviousMonthPresent(Map<String, Ephemerides> map, Ephemerides selectedDay) {
        Calendar cal = Calendar.getInstance();
        try {
            Date date = entityDateFormat.parse(selectedDay.getDay());
            Objects.requireNonNull(date);
            cal.setTime(date);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -1);
            String nextMonthKey = entityDateFormat.format(cal.getTime());
            if(map.containsKey(nextMonthKey))
                return true;
            else
                return false;
        }catch (ParseException pe){
            return false;
        }
    }
    /**
     * Same check as isPreviousMonthPresent, but for a "yyyy-MM-dd" key string instead of an
     * Ephemerides.
     */
    private boolean isPreviousMonthPresentWithDateString(Map<String, Ephemerides> map, String s) {
        Calendar cal = Calendar.getInstance();
        try {
            Date date = entityDateFormat.parse(s);
            Objects.requireNonNull(date);
            cal.setTime(date);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -1);
            String nextMonthKey = entityDateFormat.format(cal.getTime());
            if(map.containsKey(nextMonthKey))
                return true;
            else
                return false;
        }catch (ParseException pe){
            return false;
        }
    }
    /**
     * Requests offset days starting at dateTime for place lid; callers pass the length of the
     * month being loaded. Success merges the days into all three collections without notifying the
     * adapter, so callers notify. onFinished runs from onComplete, which is how callers chain a
     * second fetch or re-add a loader.
     */
    private void fetchEphemeridesSequential(int lid, Date dateTime, int offset, boolean insertAtStart, Runnable onFinished) {
        WeatherApiManager.getInstance().getEphemerides(getContext(), lid, dateTime, offset, new ApiCallback<EphemerideLocation>() {
            @Override
            public void failure(String erroMsg) {
                loader.setVisibility(View.GONE);
                errorMsgTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(EphemerideLocation ephemerideLocation) {
                // A successful but empty response returns early and changes nothing.
                if (ephemerideLocation == null) return;
                EphemeridesSunFragment.this.ephemerideLocation = ephemerideLocation;
                for (Ephemerides e : ephemerideLocation.getEphemerides()) {
                    ephemeridesMap.put(e.getDay(), e);
                }
                // The map overwrites entries with the same day key. The wheel list gets the whole
                // batch, appended or prepended, only when at least one returned day is not already
                // present, using equals.
                if (!ephemeridesList.containsAll(ephemerideLocation.getEphemerides())) {
                    if (!insertAtStart)
                        ephemeridesList.addAll(ephemerideLocation.getEphemerides());
                    else
                        ephemeridesList.addAll(0,ephemerideLocation.getEphemerides());
                }
                // Walks the whole wheel list and adds every day not yet in onlyEpheList, at its
                // end or at index 0 depending on insertAtStart.
                for (Object obj: ephemeridesList) {
                    if (obj instanceof Ephemerides) {
                        if (!insertAtStart) {
                            if(!onlyEpheList.contains(obj))
                                onlyEpheList.add((Ephemerides) obj);
                        }else {
                            if(!onlyEpheList.contains(obj))
                                onlyEpheList.add(0, (Ephemerides) obj);
                        }
                    }
                }
            }

            @Override
            public void onComplete() {
                // Whether onComplete follows failure depends on ApiCallback; a caller's completion
                // step runs only when it is called.
                onFinished.run();
            }
        });
    }

    /**
     * Must run before anything in onViewCreated touches these fields. clockFrame is looked up
     * later inside the clock view, in updateUI.
     */
    private void findViews(View view) {
        ephemeridesClockView = view.findViewById(R.id.clockView);
        locationTitleTv = view.findViewById(R.id.locationTitleTv);
        locationDateTv = view.findViewById(R.id.locationDateTv);
        dataContainer = view.findViewById(R.id.datasetContainer);
        morningDuskValueTv = view.findViewById(R.id.morningDuskValue);
        sunriseValueTv = view.findViewById(R.id.sunriseValue);
        sunsetValueTv = view.findViewById(R.id.sunsetValue);
        nightFallValueTv = view.findViewById(R.id.nightFallValue);
        totalDaylightValueTv = view.findViewById(R.id.totalDaylightValue);
        daysWheelContainer = view.findViewById(R.id.daysWheelContainer);
        daysWheelRecyclerView = view.findViewById(R.id.daysWheelRV);
        nocturnalHoursTv = view.findViewById(R.id.nocturnalHoursValue);
        solarNoonValueTv = view.findViewById(R.id.solarNoonValue);
        wheelTitleTv = view.findViewById(R.id.wheelTitleTv);
        closeButton = view.findViewById(R.id.closeButton);
        remainingLightHoursTv = view.findViewById(R.id.remainingLightHoursTv);
        dayLightLongerThanYesterdayTv = view.findViewById(R.id.dayLightLongerThanYesterdayTv);
        resetBtnContainer = view.findViewById(R.id.resetBtnContainer);
        todayBtn = view.findViewById(R.id.todayBtn);
        errorMsgTv = view.findViewById(R.id.errorMsg);
        scrollView = view.findViewById(R.id.scrollView);
        clockContainer = view.findViewById(R.id.clockConstraint);
        calendarBtn = view.findViewById(R.id.calendarBtn);
        calendarMonth = view.findViewById(R.id.calendarMonth);
        calendarYear = view.findViewById(R.id.calendarYear);
        switchButton = view.findViewById(R.id.switchButton);
        leftPlayBtn = view.findViewById(R.id.leftPlayBtn);
        rightPlayBtn = view.findViewById(R.id.rightPlayBtn);
        leftPLayBtnText = view.findViewById(R.id.leftPlayBtnText);
        leftPlayBtnArrow = view.findViewById(R.id.leftPlayBtnArrow);
        rightPlayBtnText = view.findViewById(R.id.rightPlayBtnText);
        rightPLayBtnStopText = view.findViewById(R.id.rightPlayBtnTextStop);
        rightPlayBtnArrow = view.findViewById(R.id.rightPlayBtnArrow);
        leftPlayBtnStopText = view.findViewById(R.id.leftPlayBtnTextStop);
        dayDurationContainer = view.findViewById(R.id.dayDurationContainer);
        dayDurationValueTv = view.findViewById(R.id.dayDurationValue);
        secondRowLayout = view.findViewById(R.id.secondRowLayout);

    }

    /**
     * Reads the station's local time ("dd/MM/yyyy HH:mm") and its zone name. For example, a
     * station time of 14:27 gives localHourString "14:27", and localDate the same day at 00:00
     * after reformatting and reparsing as "yyyy-MM-dd".
     */
    private void elaborateMeteoInfo(Meteo selectedWeather) {
        SimpleDateFormat stationSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        SimpleDateFormat dateHourStringCreator = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat hourHourStringCreator = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date localDate;
        try {
            localDate = stationSDF.parse(selectedWeather.getLocalDate());
            // The zone comes from the "tzname" entry of the location map. TimeZone.getTimeZone
            // returns GMT for an ID it does not recognise.
            localTimeZone = TimeZone.getTimeZone((String) selectedWeather.getLocalita().get("tzname"));
            if (localDate != null) {
                localDateString = dateHourStringCreator.format(localDate);
                this.localDate = dateHourStringCreator.parse(localDateString);
                localHourString = hourHourStringCreator.format(localDate);
            }
        } catch (ParseException ignored) {
            // On failure only the strings are reset; this.localDate keeps any earlier value or
            // stays null.
            this.localDateString = "";
            this.localHourString = "";
        }
    }

    /**
     * Adds a placeholder at the given end and notifies that single insert, so at most one
     * notification per call.
     */
    private void addLoader(String direction) {
        if (direction.equals(DIRECTION_KEY_UP)) {
            ephemeridesList.add(0,new Loader(DIRECTION_KEY_UP));
            daysAdapter.notifyItemInserted(0);
        }else {
            ephemeridesList.add(new Loader(DIRECTION_KEY_DOWN));
            daysAdapter.notifyItemInserted(ephemeridesList.size() - 1);
        }
    }

    /**
     * Removes the first or last item without checking its type, so it may only be called while the
     * matching Loader is at that end. loadMoreEphemerides guarantees this because the scroll
     * listener calls it only after seeing the Loader.
     */
    private void removeLoader(String direction) {
        if (direction.equals(DIRECTION_KEY_UP)) {
            ephemeridesList.remove(0);
            daysAdapter.notifyItemRemoved(0);
        }else {
            ephemeridesList.remove(ephemeridesList.size() - 1);
            daysAdapter.notifyItemRemoved(ephemeridesList.size());
        }
    }

    private void setTodayBtnVisibility(int visibility) {
        todayBtn.setVisibility(visibility);
    }

    /**
     * Builds a month/year picker sheet in code, preset to the selected day's month (Calendar's
     * 0-based month) and year. If the selected day cannot be parsed, no sheet is shown. Confirm
     * jumps to the first day of the chosen month.
     */
    private void showMonthYearPickerBottomSheet() {
        Date currentEphemDate = null;
        Context context = this.requireContext();
        MonthYearPickerView monthYearPickerView = new MonthYearPickerView(context,null);
        monthYearPickerView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        try {
            currentEphemDate = entityDateFormat.parse(selectedDay.getDay());
        }catch (ParseException pe){}
        if (currentEphemDate == null)
            return;

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentEphemDate);

        // The picker takes Calendar's 0-based month index, so January is 0.
        monthYearPickerView.setDate(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));

        Button confirmBtn = new Button(context);
        confirmBtn.setText(getResources().getString(R.string.confirm));

        LinearLayout btnContainer = new LinearLayout(context);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        btnContainer.setGravity(Gravity.END);
        btnContainer.setPadding(0, 32,0,0);
        btnContainer.addView(confirmBtn);

        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setPadding(32, 32, 32,32);
        mainContainer.addView(monthYearPickerView);
        mainContainer.addView(btnContainer);


        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
        bottomSheetDialog.setContentView(mainContainer);

        bottomSheetDialog.show();

        confirmBtn.setOnClickListener(view -> {
            int selectedMonth = monthYearPickerView.getSelectedMonth();
            int selectedYear = monthYearPickerView.getSelectedYear();


            // Starts from the current time, then sets month, year and day 1; Calendar resolves
            // these fields together on getTime, giving the first of the chosen month.
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.set(Calendar.MONTH, selectedMonth);
            selectedCal.set(Calendar.YEAR, selectedYear);
            selectedCal.set(Calendar.DAY_OF_MONTH, 1);

            Calendar beforeFetchCal = (Calendar) selectedCal.clone();
            beforeFetchCal.add(Calendar.MONTH, -1);

            Date selectedMonthBeforeFetchDate = beforeFetchCal.getTime();
            Date selectedMonthTargetFetchDate = selectedCal.getTime();

            String selectedMonthKeyFormatted = entityDateFormat.format(selectedMonthTargetFetchDate);

            // If the first day of the chosen month and of the month before are both loaded, it
            // only reselects. Otherwise the data is cleared and both months are fetched in
            // sequence: the chosen one appended, then the previous one prepended, each with its
            // own month length (for example 29 for a leap February).
            if (ephemeridesMap.containsKey(selectedMonthKeyFormatted) && isPreviousMonthPresentWithDateString(ephemeridesMap,selectedMonthKeyFormatted))
            {
                onSelectedDayChangeListener.onSelectedDayChanged(ephemeridesMap.get(selectedMonthKeyFormatted));
                bottomSheetDialog.dismiss();
            } else {
                // Clearing all three collections and notifying before fetching keeps the adapter
                // from binding the old rows while the new months load.
                ephemeridesMap.clear();
                ephemeridesList.clear();
                onlyEpheList.clear();
                daysAdapter.notifyDataSetChanged();
                // Load the selected month first, then the previous one at the start of the list
                fetchEphemeridesSequential(latestLid, selectedMonthTargetFetchDate, selectedCal.getActualMaximum(Calendar.DAY_OF_MONTH), false, () -> {
                    // Runs only after the first fetch's onComplete, so the prepended month lands
                    // in front of the chosen month. Loaders are added last, then the first of the
                    // chosen month is selected.
                    fetchEphemeridesSequential(latestLid, selectedMonthBeforeFetchDate, beforeFetchCal.getActualMaximum(Calendar.DAY_OF_MONTH), true, () -> {
                        addLoader(DIRECTION_KEY_DOWN);
                        addLoader(DIRECTION_KEY_UP);
                        daysAdapter.notifyDataSetChanged();
                        scrolledUp = true;
                        onSelectedDayChangeListener.onSelectedDayChanged(ephemeridesMap.get(selectedMonthKeyFormatted));
                    });
                });
                // The sheet closes immediately; the fetch chain continues and selects the day when
                // it finishes.
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Loads the month after or before baseDate for the given end. The Loader is removed first so
     * it cannot trigger again, and it is always put back, whether the month was fetched or already
     * present.
     */
    private void loadMoreEphemerides(int lid, Date baseDate, String direction) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        removeLoader(direction);

        if (direction.equals(DIRECTION_KEY_DOWN)) {
            // Adding the month before setting day 1 lands on the first of the next month even from
            // a month end: the 31st of a 31-day month clamps to the last day of the next month,
            // then becomes its first day.
            cal.add(Calendar.MONTH, 1);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date newDate = cal.getTime();

            // The presence check uses selectedDay, which is the day baseDate was parsed from in
            // the scroll listener.
            if (!isNextMonthPresent(ephemeridesMap,selectedDay)) {
                fetchEphemeridesSequential(lid, newDate, cal.getActualMaximum(Calendar.DAY_OF_MONTH), false, new Runnable() {
                    @Override
                    public void run() {
                        isNextDaysRequestRunning = false;
                        addLoader(direction);
                        daysAdapter.notifyItemInserted(ephemeridesList.size() -1 );
                    }
                });
            } else {
                isNextDaysRequestRunning = false;
                addLoader(direction);
            }
        } else if (direction.equals(DIRECTION_KEY_UP)) {
            cal.add(Calendar.MONTH, -1);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date newDate = cal.getTime();
            if (!isPreviousMonthPresent(ephemeridesMap, selectedDay))
            {
                fetchEphemeridesSequential(lid, newDate, cal.getActualMaximum(Calendar.DAY_OF_MONTH), true, new Runnable() {
                    @Override
                    public void run() {
                        isPrevDaysRequestRunning = false;
                        addLoader(direction);
                        // Prepending shifts every existing row down by the number of added days.
                        // The view is scrolled to the old first visible row plus that count,
                        // keeping its pixel top. For example, first visible 3 with 30 days added
                        // scrolls to 33 at the same offset, so the visible days do not jump.
                        int addedItemsCount = ephemerideLocation.getEphemerides().size();

                        // Keep the visible item in place after prepending the new days
                        int topItemPosition = wheelLayoutManager.findFirstVisibleItemPosition() + addedItemsCount;
                        View topView = wheelLayoutManager.findViewByPosition(wheelLayoutManager.findFirstVisibleItemPosition());
                        int pixelsOfScrollOffset = topView != null ? topView.getTop() : 0;

                        wheelLayoutManager.scrollToPositionWithOffset(topItemPosition, pixelsOfScrollOffset);

                        daysAdapter.notifyItemRangeInserted(0, addedItemsCount);
                    }
                });
            } else {
                isPrevDaysRequestRunning = false;
                addLoader(direction);
            }
        }
    }

    /**
     * Auto-scroll loop: each run reads the centred row. It stops and restores all play controls
     * once the centred day reaches targetDate; otherwise it scrolls 100 px and reposts itself
     * after delayMillis. With 200 ms that is about 500 px per second. A second call while playing
     * is ignored.
     */
    private void startGradualScrollUntilTargetDate(RecyclerView recyclerView, long delayMillis, Date targetDate, String direction) {
        if (isPlaying)
            return;

        this.isPlaying = true;
        this.targetDate = targetDate;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPlaying)
                    return;

                // Same centre formula as the scroll listener: first + (last - first) / 2.
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int centerPosition = firstVisible + (lastVisible - firstVisible) / 2;

                // Before layout the centre can be -1. The loop then just retries after the delay
                // instead of stopping.
                if (centerPosition >= 0 && centerPosition < ephemeridesList.size()) {
                    Object item = ephemeridesList.get(centerPosition);
                    Ephemerides ephem = item instanceof Ephemerides ? (Ephemerides) item : null;

                    if (direction.equals(DIRECTION_KEY_UP)) {
                        if (ephem != null) {
                            try {
                                Date centerDate = entityDateFormat.parse(ephem.getDay());
                                if (centerDate != null) {
                                    // "Not before" means the run stops on the target day itself or
                                    // the first day past it. A Loader at the centre leaves ephem
                                    // null, so scrolling continues into it and the scroll listener
                                    // loads the next month.
                                    if (!centerDate.before(targetDate)) {
                                        isPlaying = false;
                                        setTodayBtnVisibility(View.VISIBLE);
                                        leftPlayBtn.setVisibility(View.VISIBLE);
                                        leftPLayBtnText.setVisibility(View.VISIBLE);
                                        leftPlayBtnArrow.setVisibility(View.VISIBLE);
                                        rightPlayBtn.setVisibility(View.VISIBLE);
                                        rightPlayBtnText.setVisibility(View.VISIBLE);
                                        rightPlayBtnArrow.setVisibility(View.VISIBLE);
                                        leftPlayBtnStopText.setVisibility(View.GONE);
                                        rightPLayBtnStopText.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            } catch (ParseException ignored) {}
                        }

                        // The scroll triggers onScrolled, which updates the selection and fires
                        // the listener on each new centre.
                        recyclerView.smoothScrollBy(0, 100);
                        handler.postDelayed(this, delayMillis);

                    } else if (direction.equals(DIRECTION_KEY_DOWN)) {
                        if (ephem != null) {
                            try {
                                Date centerDate = entityDateFormat.parse(ephem.getDay());
                                if (centerDate != null) {
                                    // Backwards run: it stops on the first centred day not after
                                    // the target, that is the target day or earlier.
                                    if (!centerDate.after(targetDate)) {
                                        isPlaying = false;
                                        setTodayBtnVisibility(View.VISIBLE);
                                        leftPlayBtn.setVisibility(View.VISIBLE);
                                        leftPLayBtnText.setVisibility(View.VISIBLE);
                                        leftPlayBtnArrow.setVisibility(View.VISIBLE);
                                        rightPlayBtn.setVisibility(View.VISIBLE);
                                        rightPlayBtnText.setVisibility(View.VISIBLE);
                                        rightPlayBtnArrow.setVisibility(View.VISIBLE);
                                        leftPlayBtnStopText.setVisibility(View.GONE);
                                        rightPLayBtnStopText.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            } catch (ParseException ignored) {}
                        }

                        // A negative dy scrolls toward earlier days at lower indexes.
                        recyclerView.smoothScrollBy(0, -100);
                        handler.postDelayed(this, delayMillis);
                    }
                } else {
                    // An out-of-range centre keeps the loop alive without scrolling until the
                    // layout produces a valid position.
                    handler.postDelayed(this, delayMillis);
                }
            }
        };

        // The first step runs synchronously; later steps come only from the handler.
        scrollRunnable.run();
    }

    /**
     * Stops the loop and drops the pending reset before the views go away, so no queued runnable
     * touches a destroyed view.
     */
    @Override
    public void onDestroyView() {
        isPlaying = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Clearing all handler callbacks also drops a pending reset tap. Visibility of the play
     * buttons is restored by the click handlers, not here.
     */
    private void stopGradualScroll() {
        isPlaying = false;
        isTodayButtonEnabled = true;
        setTodayBtnVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Redraws everything for selectedDay: clock, title, month and year labels, comparison texts
     * and the four twilight/sun times. Today gets live time-based texts; other days show totals
     * and a comparison with today.
     */
    private void updateSelectedDayUI() {
        ephemeridesClockView.setSelectedDay(selectedDay);
        TextView timeTv = ephemeridesClockView.findViewById(R.id.timeTv);
        TextView dateTv = ephemeridesClockView.findViewById(R.id.dateTv);

        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat dateTitleFormat = new SimpleDateFormat("EEEE d",Locale.getDefault());

        // The title uses "EEEE d", the weekday name and day of month, with the first letter
        // capitalised.
        String locationDateString = DateUtils.formatStringDate(selectedDay.getDay(), entityDateFormat, dateTitleFormat);

        locationDateTv.setText(StringUtils.capitalizeFirstLetter(locationDateString));

        Date now = null;

        try {
            now = entityDateFormat.parse(selectedDay.getDay());
        } catch (ParseException ignored) {}

        // The clock's daylight-saving flag is computed at midnight of the selected day in the
        // station's zone, and only on API 24 and above.
        if (now != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isDayLightTime = localTimeZone.inDaylightTime(now);
            ephemeridesClockView.setDayLightTime(isDayLightTime);
        }

        // Fills the calendar button's labels, so the month and year always match the centred day.
        calendarMonth.setText(StringUtils.capitalizeFirstLetter(DateUtils.formatStringDate(selectedDay.getDay(),entityDateFormat, monthFormat)));
        calendarYear.setText(DateUtils.formatStringDate(selectedDay.getDay(),entityDateFormat, yearFormat));

        // Reference comparison: only the exact today instance from the activity takes this branch.
        if (selectedDay == today) {
            int todayPosition = ephemeridesList.indexOf(today);
            Ephemerides yesterday = new Ephemerides();
            if(ephemeridesList.get(todayPosition) instanceof Ephemerides)
                yesterday = (Ephemerides) ephemeridesList.get(todayPosition - 1);
            ephemeridesClockView.setTimeString(localHourString);
            ephemeridesClockView.setIsToday(true);
            dateTv.setText(getContext().getString(R.string.today).toUpperCase());
            timeTv.setText(localHourString);
            remainingLightHoursTv.setVisibility(View.VISIBLE);
            dayLightLongerThanYesterdayTv.setVisibility(View.VISIBLE);

            // Minutes since midnight of the station hour, compared with today's twilight and sun
            // times also converted to minutes.
            int localHourMinutes = TimeUtils.getDayMinutesFromDate(localHourString, hoursAndMinutesDateFormat);
            // Minutes elapsed since dawn, then daylight left. For example, dawn at 06:30 (390),
            // now 14:00 (840) and 720 daylight minutes give 450 elapsed and 270, shown as 4:30
            // remaining.
            int totalDayLightHours = localHourMinutes - TimeUtils.getDayMinutesFromIsoDate(selectedDay.getMorningTwilight());
            int remainingHoursLight = selectedDay.getDayLightInMinutes() - totalDayLightHours;

            // Negative means daylight is over. Tomorrow's dawn is then looked up among the loaded
            // days; if it is not loaded, today's total daylight is shown instead.
            if (remainingHoursLight < 0) {
                Ephemerides tomorrowEph = HomeEffemeridiWidget.getEphemeridesForDate(onlyEpheList, DateUtils.getTomorrowDate(now));
                if (tomorrowEph != null && tomorrowEph.getMorningTwilight() != null) {
                    // Minutes to tomorrow's dawn are the rest of today plus tomorrow's dawn
                    // minutes. For example, now 21:00 (1260) and dawn 06:28 (388) give 1440 - 1260
                    // + 388 = 568.
                    int remainuingMinutesToMorningDusk = (60 * 24) - (localHourMinutes) + TimeUtils.getDayMinutesFromDate(tomorrowEph.getMorningTwilight(), isoDateFormat);
                    remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.hours_to_morning_dusk, TimeUtils.minutesToTimeString(remainuingMinutesToMorningDusk)));
                } else {
                    remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.total_day_lights_hours, TimeUtils.minutesToTimeString(selectedDay.getDayLightInMinutes())));
                }
            } else {
                // Before dawn the elapsed value is negative, so remaining is not negative either;
                // this check sends that case to a countdown to dawn. For example, now 05:00 (300)
                // and dawn 06:30 (390) give 90 minutes.
                if (localHourMinutes > TimeUtils.getDayMinutesFromIsoDate(selectedDay.getMorningTwilight()))
                    remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.remaining_hours_of_light, TimeUtils.minutesToTimeString(remainingHoursLight)));
                else {
                    int remainuingMinutesToMorningDusk = TimeUtils.getDayMinutesFromIsoDate(selectedDay.getMorningTwilight()) - localHourMinutes;
                    remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.hours_to_morning_dusk, TimeUtils.minutesToTimeString(remainuingMinutesToMorningDusk)));
                }
            }
            // The sun marker is shown only when sunset is later than sunrise in minutes and the
            // current minute lies strictly between them. Otherwise the indicator is left as it
            // was.
            if (selectedDay.getSunRise() != null && selectedDay.getSunSet() != null) {
                if (TimeUtils.getDayMinutesFromIsoDate(selectedDay.getSunSet()) > TimeUtils.getDayMinutesFromIsoDate(selectedDay.getSunRise()))
                    if (localHourMinutes < TimeUtils.getDayMinutesFromIsoDate(selectedDay.getSunSet()) && localHourMinutes > TimeUtils.getDayMinutesFromIsoDate(selectedDay.getSunRise()))
                        ephemeridesClockView.showSunIndicator();
            }

            // Compares with the row before today in the wheel list. A positive difference means
            // today has more daylight than the previous day.
            int todayDayLightDifference =  selectedDay.getDayLightInMinutes() - yesterday.getDayLightInMinutes();

            if (todayDayLightDifference == 0)
                dayLightLongerThanYesterdayTv.setText(R.string.light_time_equals_than_yday);
            else if (todayDayLightDifference < 0)
                dayLightLongerThanYesterdayTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.light_time_shorter_than_yday, TimeUtils.minutesToTimeString(Math.abs(todayDayLightDifference))));
            else
                dayLightLongerThanYesterdayTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.light_time_longer_than_yday, TimeUtils.minutesToTimeString(Math.abs(todayDayLightDifference))));

        } else {
            // Other days compare against today: a positive difference (today minus selected) means
            // the selected day is shorter than today.
            ephemeridesClockView.setIsToday(false);
            ephemeridesClockView.hideSunIndicator();
            int todayDayLightDifference =  today.getDayLightInMinutes() - selectedDay.getDayLightInMinutes();

            if (todayDayLightDifference == 0)
                dayLightLongerThanYesterdayTv.setText(getResources().getString(R.string.light_time_equals_than_today));
            else if (todayDayLightDifference > 0)
                dayLightLongerThanYesterdayTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.light_time_shorter_than_today, TimeUtils.minutesToTimeString(todayDayLightDifference)));
            else
                dayLightLongerThanYesterdayTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.light_time_longer_than_today, TimeUtils.minutesToTimeString(todayDayLightDifference)));

            remainingLightHoursTv.setVisibility(View.VISIBLE);
            remainingLightHoursTv.setText(MeteoResourceUtil.getStringFromResource(getContext(), R.string.total_day_lights_hours, TimeUtils.minutesToTimeString(selectedDay.getDayLightInMinutes())));
            String dayNumber = DateUtils.formatStringDate(selectedDay.getDay(), entityDateFormat, dayFormat);
            String monthName = DateUtils.formatStringDate(selectedDay.getDay(), entityDateFormat, monthFormat);
            timeTv.setText(dayNumber);
            dateTv.setText(monthName.toUpperCase());
        }
        // The four times come from ISO timestamps reduced to "HH:mm".
        morningDuskValueTv.setText(TimeUtils.formatFromIsoDateToOtherDateFormat(selectedDay.getMorningTwilight(), hoursAndMinutesDateFormat));
        sunriseValueTv.setText(TimeUtils.formatFromIsoDateToOtherDateFormat(selectedDay.getSunRise(), hoursAndMinutesDateFormat));
        sunsetValueTv.setText(TimeUtils.formatFromIsoDateToOtherDateFormat(selectedDay.getSunSet(), hoursAndMinutesDateFormat));
        nightFallValueTv.setText(TimeUtils.formatFromIsoDateToOtherDateFormat(selectedDay.getEveningTwilight(), hoursAndMinutesDateFormat));

        // Zero duration, zero nocturnal minutes or an empty noon are shown as "-" rather than
        // "0:00".
        if (selectedDay.getDayDuration() == 0)
            dayDurationValueTv.setText("-");
        else
            dayDurationValueTv.setText(TimeUtils.minutesToTimeString(selectedDay.getDayDuration()));

        if (selectedDay.getNocturnalPeriodInMinutes() == 0)
            nocturnalHoursTv.setText("-");
        else
            nocturnalHoursTv.setText(TimeUtils.minutesToTimeString(selectedDay.getNocturnalPeriodInMinutes()));

        if (selectedDay.getNoon() == null || selectedDay.getNoon().isEmpty())
            solarNoonValueTv.setText("-");
        else
            solarNoonValueTv.setText(TimeUtils.formatFromIsoDateToOtherDateFormat(selectedDay.getNoon(), hoursAndMinutesDateFormat));
        totalDaylightValueTv.setText(TimeUtils.minutesToTimeString(selectedDay.getDayLightInMinutes()));
    }

    /**
     * Reveals the main content, shows the place name and takes the place id as latestLid. It also
     * sets up the clock to shrink as the page scrolls.
     */
    private void updateUI(EphemerideLocation ephemerideLocation) {
        loader.setVisibility(View.GONE);
        // The ignore flag covers the reset scroll, and scrollTo(0, 0) starts the shrink effect
        // from the full clock height.
        ignoreScrollEvent = true;
        scrollView.scrollTo(0, 0);
        if(getContext() != null) {
            clockFrame = ephemeridesClockView.findViewById(R.id.clockFrame);
            clockFrame.setBackgroundResource(R.drawable.effemeridi_circular_shape_background_dark);
        }

        clockContainer.setVisibility(View.VISIBLE);
        // Waits for the first layout so the clock container has a measured height to use as its
        // full size.
        clockContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, because the height changes made below trigger new layout passes
                // that would otherwise re-measure the already-shrunk container.
                clockContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int clockInitialHeight = clockContainer.getMeasuredHeight();
                int clockMinHeight = clockContainer.getMinimumHeight();
                // The shrink completes over 80 dp of page scroll, converted to pixels for the
                // current density.
                int scrollThresholdPixels = Dips.asIntPixels(80, getContext());
                // Shrink the clock from its initial to its minimum height as the page scrolls
                scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // Progress is clamped to 0–1. For example, initial 600 px, minimum 300 px and
                    // a 240 px threshold with scrollY 120 give ratio 0.5, height 450 and scale
                    // 0.75.
                    float rawProgress = (float) scrollY / scrollThresholdPixels;
                    if (rawProgress < 0f)
                        rawProgress = 0f;
                    float ratio = Math.min(rawProgress, 1f);
                    int newHeight = (int) (clockInitialHeight - ratio * (clockInitialHeight - clockMinHeight));
                    float scale = (float) newHeight / clockInitialHeight;
                    ephemeridesClockView.setScaleX(scale);
                    ephemeridesClockView.setScaleY(scale);
                    // Scaling pivots on the view's centre by default. Shifting up by half the lost
                    // height keeps the scaled clock's top edge in place.
                    ephemeridesClockView.setTranslationY(-ephemeridesClockView.getHeight() * (1 - scale) / 2f);
                    ViewGroup.LayoutParams params = clockContainer.getLayoutParams();
                    params.height = newHeight;
                    clockContainer.setLayoutParams(params);
                });
            }
        });

        dataContainer.setVisibility(View.VISIBLE);
        ephemeridesClockView.setVisibility(View.VISIBLE);
        daysWheelContainer.setVisibility(View.VISIBLE);
        wheelTitleTv.setVisibility(View.VISIBLE);
        resetBtnContainer.setVisibility(View.VISIBLE);
        calendarBtn.setVisibility(View.VISIBLE);
        leftPlayBtn.setVisibility(View.VISIBLE);
        rightPlayBtn.setVisibility(View.VISIBLE);

        // With no location the title and latestLid keep their current values.
        if(ephemerideLocation != null) {
            locationTitleTv.setText(ephemerideLocation.getPlaceName());
            latestLid = ephemerideLocation.getPlaceId();
        }
        TextView sunRiseTitleTv = ephemeridesClockView.findViewById(R.id.sunriseTitleTv);
        TextView sunSetTitleTv = ephemeridesClockView.findViewById(R.id.sunsetTitleTv);
        TextView sunRiseTimeTv = ephemeridesClockView.findViewById(R.id.sunriseTimeTv);
        TextView sunSetTimeTv = ephemeridesClockView.findViewById(R.id.sunsetTimeTv);

        // setTextSize(float) uses sp, so these label sizes follow the user's font scale; the
        // padding below is in raw pixels.
        sunRiseTitleTv.setTextSize(11);
        sunRiseTimeTv.setTextSize(16);
        sunSetTitleTv.setTextSize(11);
        sunSetTimeTv.setTextSize(16);

        TextView[] sunriseSunsetTimesTextViews = {sunRiseTitleTv, sunRiseTimeTv, sunSetTitleTv, sunSetTimeTv};
        for (TextView tv: sunriseSunsetTimesTextViews) {
            tv.setPadding(20,0,20,0);
        }
    }

    /**
     * Replaces any previous listener; there is only one at a time.
     */
    public void setOnSelectedDayChangeListener(OnSelectedDayChangeListener listener) {
        this.onSelectedDayChangeListener = listener;
    }
}
