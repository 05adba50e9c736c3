/*
 * Shows moon ephemerides for one location: a horizontal day wheel, a month calendar, the moon
 * phase image, illumination, rise and set times, and the next full and new moon. It copies its day
 * list and day-keyed map from the hosting EphemeridesActivity. Wheel scrolling, calendar taps,
 * next-moon taps, the today button and auto-play all end in the OnSelectedDayChangeListener that
 * onViewCreated installs. That listener updates the UI and, when the day one month before or after
 * the selected day is not loaded, fetches that whole month through WeatherApiManager, then appends
 * or prepends it to the list and merges it into the map. The list gives wheel positions and the
 * map serves lookups by "yyyy-MM-dd" key, so the two must keep the same days in chronological
 * order. Auto-play reposts a runnable on a main-thread Handler until the centered day reaches a
 * target date, and the flags isPlaying and ignoreFirstScroll coordinate these paths.
 */
package com.calterel.android.calterel.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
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
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.EphemeridesActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.EphemeridesMoonWheelAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.DateUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.FileUtils;
import com.calterel.android.calterel.utils.MoonPhasesEnum;
import com.calterel.android.calterel.utils.MoonUtils;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.views.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Listens to three CalendarView events, and each one is routed to selectEphemerides, so a calendar
 * tap, a next-full-moon tap and a next-new-moon tap all select a day the same way.
 */
public class EphemeridesMoonFragment extends Fragment implements CalendarView.SelectDayListener, CalendarView.NextNewMoonClickListener, CalendarView.NextFullMoonClickListener {

    private TextView calendarTitle;
    private TextView locationTitleTv, locationDateTv;
    private ConstraintLayout dataContainer;
    private ConstraintLayout moonContainer;
    private FrameLayout moonFrame;
    private ProgressBar loader;
    private CalendarView calendarView;
    private RecyclerView daysWheelRecyclerView;
    private EphemeridesMoonWheelAdapter ephemeridesMoonWheelAdapter;
    private TextView moonPhaseTitleTv;
    private TextView lightValue, riseValue, setValue, nextFullMoonValue, nextNewMoonValue, nextFullMoonLabel;
    private ImageView moonPhaseImage;
    private Date localDate;
    private String localDateString;
    private Meteo meteoInfo;
    private LinearLayoutManager wheelLayoutManager;
    private OnSelectedDayChangeListener onSelectedDayChangeListener;
    /**
     * Location id read from the arguments and used for every month fetch and passed on to the sun
     * fragment; it stays -1 when the fragment has no arguments.
     */
    private int latestLid = -1;
    private EphemerideLocation ephemerideLocation;
    /**
     * Keyed by Ephemerides.getDay() in "yyyy-MM-dd" form; next-moon keys computed by
     * setNextNewMoon are resolved here, so a key whose month is not loaded resolves to null.
     */
    private Map<String, Ephemerides> ephemeridesMap = new LinkedHashMap<>();
    /**
     * nextFullMoon and nextNewMoon are refreshed by updateSelectedDayUi for the current selection
     * and are what the two next-moon value taps select.
     */
    private Ephemerides today, nextFullMoon, nextNewMoon;
    private Ephemerides selectedDay;
    /**
     * Chronological backing data of the wheel; the scroll listener indexes it with adapter
     * positions, so any insertion must be followed by the matching adapter notify call before
     * positions are used again.
     */
    private ArrayList<Ephemerides> ephemeridesArrayList = new ArrayList<>();
    private int centeredPosition = -1;
    /**
     * Last adapter position the scroll listener treated as centered; a new selection is raised
     * only when the centered position differs from it.
     */
    private int previousCenteredPosition = -1;
    /**
     * Format of every day key and of Ephemerides.getDay(); also used to strip the time from the
     * meteo local date.
     */
    private final SimpleDateFormat entityDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat dayNumberMonthLiteralDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    private final SimpleDateFormat fromMeteoInfoDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    private final SimpleDateFormat hoursAndMinutesDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat hoursMinutesAndSecondsDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Produces the weekday name followed by the day number, capitalised and shown in the location
     * date line for the selected day.
     */
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE d", Locale.getDefault());
    /**
     * Raised before programmatic scrolls and list loads so the next onScrolled callback is skipped
     * and does not reselect a day while the wheel is moved by code; only one callback is consumed
     * per raise.
     */
    private boolean ignoreFirstScroll=true;
    /**
     * True while the auto-play runnable is active; it blocks a second start, hides the today
     * button on selection, and is checked by the runnable before each step.
     */
    private boolean isPlaying = false;

    // Arrow ctrl flow
    private ConstraintLayout leftPlayBtn, rightPlayBtn;
    private NestedScrollView scrollView;
    private TextView leftPLayBtnText, rightPlayBtnText, rightPlayBtnStopText, leftPlayBtnStopText;
    private ImageView leftPlayBtnArrow, rightPlayBtnArrow;
    private RelativeLayout todayBtn;
    /**
     * Main-thread handler for auto-play steps and the delayed initial selection;
     * removeCallbacksAndMessages(null) in onDestroyView and stopGradualScroll drops all of them at
     * once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * LEFT_SCROLL means moving forward in time: the wheel content scrolls with positive dx and the
     * following month is loaded; RIGHT_SCROLL is the backward counterpart.
     */
    private final String LEFT_SCROLL = "LEFT";
    private final String RIGHT_SCROLL = "RIGHT";
    /**
     * Stop date of the current auto-play run, read by the runnable through the outer instance.
     */
    private Date targetDate;
    private FrameLayout wheelContainer;
    private ImageView switchButton;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            Dips.setMaxViewWidth(getContext(), scrollView);
            Dips.setMaxViewWidth(getContext(), moonFrame);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            Dips.setMaxViewWidth(getContext(), scrollView);
            Dips.setMaxViewWidth(getContext(), moonFrame);
        }

        if (FragmentsManager.getInstance().getRectAdView() != null) {
            // A View can have only one parent, so the shared ad view is detached from wherever it
            // was before being added here; addView would otherwise throw.
            ViewParent parent = FragmentsManager.getInstance().getRectAdView().getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(FragmentsManager.getInstance().getRectAdView());
            }

            ViewGroup adContainer = getView().findViewById(R.id.adContainer);
            if (adContainer != null) {
                // Adds the ad only into an empty container, so resuming twice does not stack
                // views; the timer is started even when the container is missing.
                if (adContainer.getChildCount() == 0) {
                    adContainer.addView(FragmentsManager.getInstance().getRectAdView());
                }
            }
            FragmentsManager.getInstance().getRectAdView().startTimer();
        }
    }

    @Override
    public void onDestroyView() {
        isPlaying = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, as a Fragment must; view lookups and wiring happen in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_ephemerides_moon, container, false);
    }

    /**
     * Binds every view field; it must run before any listener or UI method, because they all
     * dereference these fields.
     */
    private void findViews(View view) {
        locationTitleTv = view.findViewById(R.id.locationTitleTv);
        locationDateTv = view.findViewById(R.id.locationDateTv);
        moonPhaseTitleTv = view.findViewById(R.id.moonPhaseTitle);
        loader = view.findViewById(R.id.loader);
        dataContainer = view.findViewById(R.id.datasetContainer);
        moonContainer = view.findViewById(R.id.moonContainer);
        calendarView = view.findViewById(R.id.calendarView);
        calendarTitle = view.findViewById(R.id.calendarTitle);
        lightValue = view.findViewById(R.id.lightValue);
        riseValue = view.findViewById(R.id.riseValue);
        setValue = view.findViewById(R.id.setValue);
        nextFullMoonValue = view.findViewById(R.id.nextFullMoonDaysDifferenceValue);
        nextNewMoonValue = view.findViewById(R.id.nextNewMoonDayValue);
        moonPhaseImage = view.findViewById(R.id.moonPhaseImage);
        daysWheelRecyclerView = view.findViewById(R.id.daysWheelRV);
        wheelContainer = view.findViewById(R.id.wheelContainer);
        leftPlayBtn = view.findViewById(R.id.leftPlayBtn);
        rightPlayBtn = view.findViewById(R.id.rightPlayBtn);
        scrollView = view.findViewById(R.id.scrollView);
        switchButton = view.findViewById(R.id.switchButton);
        leftPLayBtnText = view.findViewById(R.id.leftPlayBtnText);
        leftPlayBtnArrow = view.findViewById(R.id.leftPlayBtnArrow);
        rightPlayBtnText = view.findViewById(R.id.rightPlayBtnText);
        rightPlayBtnStopText = view.findViewById(R.id.rightPlayBtnTextStop);
        rightPlayBtnArrow = view.findViewById(R.id.rightPlayBtnArrow);
        leftPlayBtnStopText = view.findViewById(R.id.leftPlayBtnTextStop);
        todayBtn = view.findViewById(R.id.todayBtn);
        moonFrame = view.findViewById(R.id.moonFrame);
        nextFullMoonLabel = view.findViewById(R.id.nextFullMoonDaysDifferenceLabel);
    }

    /**
     * Parses the meteo local date as "dd/MM/yyyy HH:mm", reformats it to a "yyyy-MM-dd" key and
     * parses that back, so localDate holds midnight of that day (a 14:30 reading becomes 00:00 the
     * same day). On a parse failure the key becomes empty and localDate keeps its previous value.
     */
    private void formatMeteoInfoLocalDate(Meteo meteoInfo) {
        try {
            Date fromMeteoInfoDate = fromMeteoInfoDateFormat.parse(meteoInfo.getLocalDate());
            if (fromMeteoInfoDate != null) {
                localDateString = entityDateFormat.format(fromMeteoInfoDate);
                localDate = entityDateFormat.parse(localDateString);

            }
        } catch (ParseException e) {
            localDateString = "";
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        if (getArguments() != null) {
            // getInt yields 0 when the key is absent, so latestLid is -1 only when there are no
            // arguments at all.
            latestLid = getArguments().getInt("latestLid");
            meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
            if (meteoInfo != null) {
                formatMeteoInfoLocalDate(meteoInfo);
            }
        }

        wheelLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        daysWheelRecyclerView.setLayoutManager(wheelLayoutManager);

        // Central selection handler. It returns true when the day cannot be parsed, or when the
        // same day-of-month one month before and one month after are both loaded, meaning the
        // wheel can be centered at once. It returns false when a month fetch was started, in which
        // case the fetch callback recenters only for calendar-originated selections.
        setOnSelectedDayChangeListener((ephemerides, fromCalendar) -> {
            selectedDay = ephemerides;
            locationDateTv.setText(StringUtils.
                    capitalizeFirstLetter(
                            DateUtils.formatStringDate(selectedDay.getDay(), entityDateFormat, sdf2)
                    )
            );

            // The today shortcut shows only when the selection is another day and auto-play is
            // off; equality relies on Ephemerides.equals.
            if (!selectedDay.equals(today) && !isPlaying) {
                todayBtn.setVisibility(View.VISIBLE);
            } else {
                todayBtn.setVisibility(View.GONE);
            }

            // Haptic tick on each selection: a predefined click from API 29, a 70 ms one-shot from
            // API 26, and the legacy 50 ms vibrate on older versions.
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(50);
                }
            }

            boolean nextMonthLoaded = false;
            boolean previousMonthLoaded = false;

            Calendar calendar = Calendar.getInstance();
            // A blank day returns true right after the date label and the haptic tick, skipping
            // month loads, wheel centering and the detail refresh.
            if (selectedDay.getDay().isBlank()) {
                return true;
            }

            try {
                calendar.setTime(Objects.requireNonNull(entityDateFormat.parse(selectedDay.getDay())));
            } catch (ParseException e) {
                return true;
            }

            // A missing day one month ahead triggers a fetch of the whole following month; the
            // fetch is asynchronous, so this call returns before the data is merged.
            if (!isNextMonthPresent(ephemeridesMap, selectedDay.getDay())) {
                try {
                    loadMoreEphemerides(latestLid, entityDateFormat.parse(selectedDay.getDay()), LEFT_SCROLL, fromCalendar);
                } catch (ParseException e) {
                    return true;
                }
            } else {
                nextMonthLoaded = true;
            }

            // Same check one month back; a fetch can run in both directions for a single
            // selection, such as the first selection on a list that holds only one month.
            if (!isPreviousMonthPresent(ephemeridesMap, selectedDay.getDay())) {
                try {
                    loadMoreEphemerides(latestLid, entityDateFormat.parse(selectedDay.getDay()), RIGHT_SCROLL, fromCalendar);
                } catch (ParseException e) {
                    return true;
                }
            } else {
                previousMonthLoaded = true;
            }
            boolean is_fully_scrollable = nextMonthLoaded && previousMonthLoaded;

            // Selezione il giorno centrale.
            int nCenteredPosition = ephemeridesArrayList.indexOf(selectedDay);
            ephemeridesMoonWheelAdapter.setCenteredPosition(nCenteredPosition);

            // Aggiorno la fase lunare corrente.
            int phase = Math.round(selectedDay.getMoonPhase());
            updateMoonPhaseImage(phase);

            // Aggiorno interfaccia grafica
            updateSelectedDayUi();
            return is_fully_scrollable;
        });

        // The fragment works only inside EphemeridesActivity. The activity's days are copied into
        // this fragment's own containers after clearing them, because the fields survive a view
        // re-creation and would otherwise collect duplicates.
        if (getActivity() instanceof EphemeridesActivity) {
            ephemeridesMap.clear();
            ephemeridesArrayList.clear();

            today = ((EphemeridesActivity) getActivity()).getToday();
            ephemerideLocation = ((EphemeridesActivity) getActivity()).getEphemerideLocation();

            ArrayList<Ephemerides> parentEphemeridesList = ((EphemeridesActivity) getActivity()).getEphemeridesArrayList();
            ephemeridesArrayList.addAll(parentEphemeridesList);

            Map<String, Ephemerides> parentEphemeridesMap = ((EphemeridesActivity) getActivity()).getEphemeridesMap();
            ephemeridesMap.putAll(parentEphemeridesMap);

            // Next-new-moon keys must be computed before the first selection, because
            // updateSelectedDayUi reads them.
            setNextNewMoon();

            ephemeridesMoonWheelAdapter = new EphemeridesMoonWheelAdapter(getContext(), ephemeridesArrayList);
            daysWheelRecyclerView.setAdapter(ephemeridesMoonWheelAdapter);
            ephemeridesMoonWheelAdapter.notifyDataSetChanged();

            // Centers the wheel on today when today is in the list; ignoreFirstScroll keeps the
            // resulting scroll callback from selecting the day nearest the center.
            int todayIndex = ephemeridesArrayList.indexOf(today);
            if (todayIndex != -1) {
                ignoreFirstScroll = true;
                scrollItemToCenter(daysWheelRecyclerView, wheelLayoutManager, todayIndex);
            }

            updateUi(ephemerideLocation);
            // Initial selection of today; the listener dereferences its argument, so getToday()
            // must not return null here. fromCalendar is false, so a month fetch started now will
            // not recenter the wheel.
            onSelectedDayChangeListener.onSelectedDayChanged(today, false);

            // An optional preselected date is honoured only when its day is already in the map.
            // The 200 ms delay lets it run after the centering on today posted above, so this
            // selection ends up being the visible one.
            if (getArguments().containsKey("selected_date")) {
                Date selectedDate = (Date) getArguments().getSerializable("selected_date");
                String selectedDateString = entityDateFormat.format(selectedDate);

                if (ephemeridesMap.containsKey(selectedDateString)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Ephemerides selectedEphemerides = ephemeridesMap.get(selectedDateString);
                            onSelectedDayChangeListener.onSelectedDayChanged(selectedEphemerides, false);

                            scrollItemToCenter(daysWheelRecyclerView, wheelLayoutManager, ephemeridesArrayList.indexOf(selectedEphemerides));
                        }
                    }, 200);
                }
            }
        } else {
            // Without the activity's data the screen has nothing to show, so the host is finished.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        LinearLayout closeButton = view.findViewById(R.id.closeButton);
        calendarView.setOnSelectDayListener(this);
        calendarView.setNextFullMoonClickListener(this);
        calendarView.setOnNextNewMoonClickListener(this);

        if (getActivity() != null) {
            closeButton.setOnClickListener(v -> getActivity().finish());

            // Back finishes the whole activity instead of popping fragments; tying the callback to
            // the view lifecycle removes it when this view is destroyed.
            getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    getActivity().finish();
                }
            });
        }

        // Opens the sun screen with the same location id and meteo data, sliding in from the left.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("latestLid", latestLid);
                bundle.putSerializable("meteo_info", meteoInfo);

                EphemeridesActivity ephemeridesActivity = (EphemeridesActivity) getActivity();
                if (ephemeridesActivity != null) {
                    ephemeridesActivity. startSunFragment(
                            bundle,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                    );
                }
            }
        });

        // Keeps the selection on the item nearest the wheel's center while the user scrolls. It
        // also blends the phase image between the two items on either side of the center line, so
        // the moon changes smoothly between days.
        daysWheelRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Consumes the single callback flagged by a programmatic scroll or load.
                if (ignoreFirstScroll) {
                    ignoreFirstScroll = false;
                    return;
                }

                int parentCenter = recyclerView.getWidth() / 2;

                View closestChild = null;
                int minDistance = Integer.MAX_VALUE;

                // Trova l'elemento visibile più vicino al centro
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    int childCenter = (child.getLeft() + child.getRight()) / 2;
                    int distance = Math.abs(childCenter - parentCenter);

                    if (distance < minDistance) {
                        minDistance = distance;
                        closestChild = child;
                    }
                }

                if (closestChild != null) {
                    int itemPosition = recyclerView.getChildAdapterPosition(closestChild);
                    // NO_POSITION appears while an item is being laid out or removed; such items
                    // are skipped, and an unchanged position does not reselect.
                    if (itemPosition != previousCenteredPosition && itemPosition != RecyclerView.NO_POSITION){
                        previousCenteredPosition = itemPosition;

                        selectedDay = ephemeridesArrayList.get(itemPosition);
                        ephemeridesMoonWheelAdapter.setCenteredPosition(itemPosition);
                        // fromCalendar is false, so a fetch started by wheel scrolling extends the
                        // list without forcing the wheel back to the selected day.
                        onSelectedDayChangeListener.onSelectedDayChanged(selectedDay, false);
                    }

                    View firstChild;
                    View secondChild;

                    View nextChild = recyclerView.getChildAt(recyclerView.indexOfChild(closestChild) + 1);
                    // Negative dx1 means the closest item's center lies right of the wheel center,
                    // so the pair is (previous item, closest); otherwise it is (closest, next).
                    // With center 540 and closest centered at 560, dx1 is -20 and the previous
                    // item is paired.
                    int dx1 = parentCenter - (closestChild.getLeft() + closestChild.getWidth() / 2);

                    if (dx1 < 0) {
                        firstChild = recyclerView.getChildAt(recyclerView.indexOfChild(closestChild) - 1);
                        secondChild = closestChild;
                    } else {
                        firstChild = closestChild;
                        secondChild = nextChild;
                    }

                    // At the edge of the visible items there is no neighbour, so the image keeps
                    // the rounded phase set by the listener.
                    if (firstChild == null || secondChild == null) {
                        return;
                    }

                    // Recupera i due ephemerides
                    int firstIndex = recyclerView.getChildAdapterPosition(firstChild);
                    int secondIndex = recyclerView.getChildAdapterPosition(secondChild);

                    Ephemerides firstEphemeride = ephemeridesArrayList.get(firstIndex);
                    Ephemerides secondEphemeride = ephemeridesArrayList.get(secondIndex);

                    // Calcolo la distanza reale tra centro di firstChild e centro di secondChild
                    int firstCenter = firstChild.getLeft() + firstChild.getWidth() / 2;
                    int secondCenter = secondChild.getLeft() + secondChild.getWidth() / 2;
                    // The distance between the two item centers is the denominator; the zero check
                    // avoids dividing by zero when both centers coincide.
                    int fullDistance = Math.abs(firstCenter - secondCenter);

                    if (fullDistance > 0) {
                        // The fraction runs from 0 at the first center to 1 at the second: with
                        // firstCenter 500, secondCenter 600 and parentCenter 540 it is 40 / 100 =
                        // 0.4.
                        float partialDistance = Math.abs((float)(firstCenter - parentCenter));
                        float fraction = partialDistance / fullDistance;
                        // The arguments are passed in reverse order, so inside
                        // getInterpolatedPhase the value a is the first item's phase and b is the
                        // second item's. The cast truncates toward zero.
                        float interpolatedPhase = getInterpolatedPhase(secondEphemeride, firstEphemeride, fraction);
                        updateMoonPhaseImage((int) interpolatedPhase);
                    }
                }
            }
        });

        // Selects the day stored by the last updateSelectedDayUi, the same path a calendar tap
        // takes.
        nextFullMoonValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEphemerides(nextFullMoon);
            }
        });

        nextNewMoonValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEphemerides(nextNewMoon);
            }
        });

        // Waits for the first full layout to read the real heights, then removes itself so those
        // heights are captured once and serve as the maxima.
        moonContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Rimuove subito il listener
                moonContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Salva l'altezza iniziale (la "massima") dell'immagine
                final int initialHeight = moonPhaseImage.getHeight();
                // Usa l'attributo minHeight per definire l'altezza minima
                final int minHeight = moonPhaseImage.getMinimumHeight();

                // Same expanded and minimum heights for the day wheel, which shrinks alongside the
                // image.
                final int initialHeightRec = daysWheelRecyclerView.getHeight();
                final int minHeightRec = daysWheelRecyclerView.getMinimumHeight();

                // Definisci la soglia in pixel in cui l'effetto dovrà completarsi.
                // Ad esempio, il cambiamento avviene tutto in 200 pixel di scroll.
                int scrollThreshold = Dips.asIntPixels(200f, getContext());
                // Single-element arrays let the lambda update values it captures, since captured
                // locals must be effectively final.
                int[] currentImageHeightRef = { initialHeight };
                int[] currentHeightRef = { initialHeightRec };


                scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v1, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // Calcola il fattore di scorrimento normalizzato (da 0 a 1)
                    float factor = (float) scrollY / scrollThreshold;
                    // Assicurati che il fattore sia compreso tra 0 e 1
                    if (factor < 0) factor = 0;
                    if (factor > 1) factor = 1;

                    // Calcola la nuova altezza tramite interpolazione lineare:
                    // quando factor è 0 => initialHeight, quando factor è 1 => minHeight.
                    int newHeight = (int) (initialHeight - factor * (initialHeight - minHeight));
                    int newHeightRec = (int) (initialHeightRec - factor * (initialHeightRec - minHeightRec));

                    // Aggiorna l'altezza dell'immagine se è cambiata
                    if (newHeight != currentImageHeightRef[0]) {
                        ViewGroup.LayoutParams layoutParams = moonPhaseImage.getLayoutParams();
                        layoutParams.height = newHeight;
                        moonPhaseImage.setLayoutParams(layoutParams);
                        moonPhaseImage.setAdjustViewBounds(true);
                        currentImageHeightRef[0] = newHeight;
                    }

                    if (newHeightRec != currentHeightRef[0]) {
                        ViewGroup.LayoutParams layoutParams = daysWheelRecyclerView.getLayoutParams();
                        layoutParams.height = newHeightRec;
                        daysWheelRecyclerView.setLayoutParams(layoutParams);
                        currentHeightRef[0] = newHeightRec;
                    }
                });
            }
        });

        // First tap starts backward auto-play and turns this button into a stop control while
        // hiding the other; a tap during play restores both buttons and stops. Month navigation in
        // the calendar is disabled while playing.
        leftPlayBtn.setOnClickListener(v -> {
            if (!isPlaying) {
                Calendar calendar = Calendar.getInstance();
                calendarView.disableNextMonthButton();
                calendarView.disablePrevMonthButton();
                todayBtn.setVisibility(View.GONE);
                leftPLayBtnText.setVisibility(View.GONE);
                leftPlayBtnArrow.setVisibility(View.GONE);
                leftPlayBtnStopText.setVisibility(View.VISIBLE);
                rightPlayBtn.setVisibility(View.INVISIBLE);

                // Gradually scroll the wheel back by one month.
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Starts from the selected day, or from the current time when its key does not
                    // parse.
                    calendar.setTime(dateFormat.parse(selectedDay.getDay()));
                } catch (ParseException e) {
                    calendar.setTime(new Date());
                }

                // Calendar is lenient, so setting month -1 in January normalises to December of
                // the previous year; the day of month is kept, not reset to the 1st.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) -1);
                Date firstDayOfMonth = calendar.getTime();
                // RIGHT_SCROLL moves back in time, in 200 ms steps.
                startGradualScrollUntilTargetDate(daysWheelRecyclerView, 200, firstDayOfMonth, RIGHT_SCROLL);
            } else {
                leftPLayBtnText.setVisibility(View.VISIBLE);
                leftPlayBtnArrow.setVisibility(View.VISIBLE);
                leftPlayBtnStopText.setVisibility(View.GONE);
                calendarView.enableNextMonthButton();
                calendarView.enablePrevMonthButton();
                rightPlayBtn.setVisibility(View.VISIBLE);
                stopGradualScroll();
            }
        });

        // Forward counterpart of the left button: target one month after the selected day,
        // scrolling with positive dx.
        rightPlayBtn.setOnClickListener(v -> {
            if (!isPlaying) {
                Calendar calendar = Calendar.getInstance();

                todayBtn.setVisibility(View.GONE);
                calendarView.disableNextMonthButton();
                calendarView.disablePrevMonthButton();
                rightPlayBtnText.setVisibility(View.GONE);
                rightPlayBtnArrow.setVisibility(View.GONE);
                rightPlayBtnStopText.setVisibility(View.VISIBLE);
                leftPlayBtn.setVisibility(View.INVISIBLE);

                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    calendar.setTime(dateFormat.parse(selectedDay.getDay()));
                } catch (ParseException e) {
                    calendar.setTime(new Date());
                }

                // Month 12 after December normalises leniently to January of the next year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                Date firstDayOfMonth = calendar.getTime();
                startGradualScrollUntilTargetDate(daysWheelRecyclerView, 200, firstDayOfMonth, LEFT_SCROLL);
            } else {
                rightPlayBtnText.setVisibility(View.VISIBLE);
                rightPlayBtnArrow.setVisibility(View.VISIBLE);
                rightPlayBtnStopText.setVisibility(View.GONE);
                calendarView.enablePrevMonthButton();
                calendarView.enableNextMonthButton();
                leftPlayBtn.setVisibility(View.VISIBLE);
                stopGradualScroll();
            }
        });

        todayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToToday();
            }
        });
    }

    /**
     * Blends two phases on a 0–360 circle: the result starts at ephB's phase when fraction is 0
     * and ends at ephA's phase when fraction is 1, moving downward through the values and wrapping
     * below zero. With ephB = 100, ephA = 88 and fraction 0.5, delta is 12 and the result is 94.
     * With ephB = 5, ephA = 350 and fraction 0.4, delta is -345 + 360 = 15 and 5 - 6 = -1 wraps to
     * 359.
     */
    private static float getInterpolatedPhase(Ephemerides ephA, Ephemerides ephB, float fraction) {
        float a = ephB.getMoonPhase();
        float b = ephA.getMoonPhase();

        float delta = a - b;

        if (delta < 0) {
            delta += 360f;
        }
        float stepPhase = delta * fraction;
        float interpolatedPhase = a - stepPhase;

        if (interpolatedPhase < 0) {
            interpolatedPhase += 360;
        }
        return interpolatedPhase;
    }

    /**
     * Does nothing when today is unknown; otherwise it selects today and centers it, with
     * fromCalendar false, so no fetch recenters later.
     */
    private void goToToday() {
        if (today != null) {
            onSelectedDayChangeListener.onSelectedDayChanged(today, false);
            scrollItemToCenter(daysWheelRecyclerView, wheelLayoutManager, ephemeridesArrayList.indexOf(today));
        }
    }

    /**
     * Loads one adjacent calendar month around stopDate. LEFT_SCROLL fetches from the 1st of the
     * following month and appends; RIGHT_SCROLL fetches from the 1st of the previous month and
     * prepends. The day count passed is that month's length, for example 30 for a 30-day month.
     * Month buttons stay disabled until a successful response re-enables them.
     */
    private void loadMoreEphemerides(int lid, Date stopDate, String direction, boolean fromCalendar) {
        // The insertion can shift the wheel and fire onScrolled, which must not be taken as a user
        // selection.
        ignoreFirstScroll = true;
        calendarView.disablePrevMonthButton();
        calendarView.disableNextMonthButton();

        if (direction.equals(LEFT_SCROLL)) {
            // Load the whole following month and append it.
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(stopDate);
            // Adding the month before setting day 1 lets add() pin an overflowing day such as the
            // 31st to the month's end, after which the day is forced to the 1st.
            dateCalendar.add(Calendar.MONTH, 1);
            dateCalendar.set(Calendar.DAY_OF_MONTH, 1);

            fetchEphemeridesSequential(
                    lid,
                    dateCalendar.getTime(),
                    dateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                    false,
                    fromCalendar,
                    () -> setNextNewMoon()
            );
        } else if (direction.equals(RIGHT_SCROLL)) {
            // Load the whole previous month and prepend it.
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(stopDate);
            dateCalendar.add(Calendar.MONTH, -1);
            dateCalendar.set(Calendar.DAY_OF_MONTH, 1);

            fetchEphemeridesSequential(
                    lid,
                    dateCalendar.getTime(),
                    dateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                    true,
                    fromCalendar,
                    () -> setNextNewMoon()
            );
        }
    }


    /**
     * Whole days from d1 to d2, negative when d2 is earlier and truncated toward zero by toDays;
     * -1 on a parse failure.
     */
    private long getDaysBetween(String d1, String d2) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date1 = sdf.parse(d1);
            Date date2 = sdf.parse(d2);
            long diffInMillis = date2.getTime() - date1.getTime();
            return TimeUnit.MILLISECONDS.toDays(diffInMillis);
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * True when the map already holds the same day-of-month one month later. add() pins a missing
     * day to the month's end, so the 31st checks the last day of a 30-day month. An unparsable
     * date counts as absent.
     */
    private boolean isNextMonthPresent(Map<String, Ephemerides> map, String inputDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(Objects.requireNonNull(entityDateFormat.parse(inputDate)));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.MONTH, 1);
            String targetDate = entityDateFormat.format(calendar.getTime());
            return map.containsKey(targetDate);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Mirror of isNextMonthPresent one month earlier, with the same day-pinning rule.
     */
    private boolean isPreviousMonthPresent(Map<String, Ephemerides> map, String inputDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(Objects.requireNonNull(entityDateFormat.parse(inputDate)));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.MONTH, -1);
            String targetDate = entityDateFormat.format(calendar.getTime());
            return map.containsKey(targetDate);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Fetches days from startDate through WeatherApiManager and merges them. The map takes every
     * returned day and overwrites same-key entries. The list gets the whole batch at the end or
     * the start unless it already contains every returned day. monthCount receives the month's day
     * count from loadMoreEphemerides.
     */
    private void fetchEphemeridesSequential(
            int lid,
            Date startDate,
            int monthCount,
            boolean appendOnStart,
            boolean fromCalendar,
            Runnable onComplete) {

        WeatherApiManager.getInstance().getEphemerides(getContext(), lid, startDate, monthCount, new ApiCallback<EphemerideLocation>() {
            @Override
            public void success(EphemerideLocation response) {
                // A null response leaves the data and the disabled month buttons untouched.
                if (response == null) {
                    return;
                }
                ephemerideLocation = response;
                for (Ephemerides ephemerides : response.getEphemerides()) {
                    ephemeridesMap.put(ephemerides.getDay(), ephemerides);
                }

                if (!ephemeridesArrayList.containsAll(response.getEphemerides())) {
                    if (!appendOnStart) {
                        ephemeridesArrayList.addAll(response.getEphemerides());
                        // A calendar-originated load redraws everything, because the wheel is
                        // recentered right after. Otherwise only the inserted range is reported: a
                        // 62-item list gaining 31 days is notified at position 62 with count 31.
                        if (fromCalendar) {
                            ephemeridesMoonWheelAdapter.notifyDataSetChanged();
                        } else {
                            ephemeridesMoonWheelAdapter.notifyItemRangeInserted(
                                    ephemeridesArrayList.size() - response.getEphemerides().size(),
                                    response.getEphemerides().size()
                            );
                        }
                    } else {
                        // Prepending shifts every existing position by the batch size, so
                        // previously read adapter positions are stale after this line.
                        ephemeridesArrayList.addAll(0, response.getEphemerides());
                        if (fromCalendar) {
                            ephemeridesMoonWheelAdapter.notifyDataSetChanged();
                        } else {
                            ephemeridesMoonWheelAdapter.notifyItemRangeInserted(
                                    0,
                                    response.getEphemerides().size()
                            );
                        }
                    }
                }

                // Completes a calendar selection for which the listener returned false: the day
                // now has its neighbours, so the wheel marks and centers it.
                if (fromCalendar) {
                    ephemeridesMoonWheelAdapter.setCenteredPosition(ephemeridesArrayList.indexOf(selectedDay));
                    scrollItemToCenter(daysWheelRecyclerView, wheelLayoutManager, ephemeridesArrayList.indexOf(selectedDay));
                }

                // Full-moon data is recomputed over the whole merged list after every successful
                // load.
                MoonUtils.setFullMoon(ephemeridesArrayList);

                calendarView.enableNextMonthButton();
                calendarView.enablePrevMonthButton();
            }

            @Override
            public void failure(String errorMessage) {
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                onComplete.run();
            }
        });
    }

    /**
     * Centers the item at position in the wheel. The work is posted so pending layout runs first.
     * If the item's view is not laid out, it jumps there with scrollToPosition and retries on the
     * next post; otherwise it scrolls by the offset between centers. An item centered at 700 in a
     * wheel centered at 540 gives scrollBy(160). ignoreFirstScroll is raised both now and inside
     * the post, because an intervening layout pass can consume the first flag.
     */
    private void scrollItemToCenter(RecyclerView recyclerView, LinearLayoutManager layoutManager, int position) {
        ignoreFirstScroll = true;
        recyclerView.post(() -> {
            ignoreFirstScroll = true;

            View itemView = layoutManager.findViewByPosition(position);
            if (itemView == null) {
                layoutManager.scrollToPosition(position);
                recyclerView.post(() -> scrollItemToCenter(recyclerView, layoutManager, position));
            } else {
                int itemCenter = itemView.getLeft() + itemView.getWidth() / 2;
                int recyclerCenter = recyclerView.getWidth() / 2;
                int scrollBy = itemCenter - recyclerCenter;

                if (scrollBy != 0) {
                    recyclerView.scrollBy(scrollBy, 0);
                }
            }
        });
    }

    @Override
    public void onSelectDay(Ephemerides ephemerides) {
        selectEphemerides(ephemerides);
    }

    @Override
    public void onNextFullMoonClick(Ephemerides ephemerides) {
        selectEphemerides(ephemerides);
    }

    @Override
    public void onNextNewMoonClick(Ephemerides ephemerides) {
        selectEphemerides(ephemerides);
    }

    /**
     * Selects through the listener with fromCalendar true and centers right away only when the
     * listener reports the neighbouring months loaded; otherwise the fetch callback centers once
     * the data arrives.
     */
    private void selectEphemerides(Ephemerides selectedEphemerides) {
        boolean selected = onSelectedDayChangeListener.onSelectedDayChanged(selectedEphemerides, true);
        if (selected) {
            scrollItemToCenter(daysWheelRecyclerView, wheelLayoutManager, ephemeridesArrayList.indexOf(selectedDay));
        }
    }

    /**
     * Maps the phase type to its title. A full moon is refined to super moon first, then micro
     * moon. A type not listed leaves the previous title in place.
     */
    private void setMoonPhaseTitle(Ephemerides ephemerides) {
        if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.NEW_MOON) {
            moonPhaseTitleTv.setText(R.string.new_moon);
        } else if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.GROWING_MOON) {
            moonPhaseTitleTv.setText(R.string.growing_moon);
        } else if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.GROWING_GIBBOUS) {
            moonPhaseTitleTv.setText(R.string.crescent_gibbous_moon);
        } else if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.FULL_MOON) {
            if (ephemerides.isSuperMoon()) {
                moonPhaseTitleTv.setText(R.string.super_moon);
            } else if (ephemerides.isMicroMoon()) {
                moonPhaseTitleTv.setText(R.string.micro_moon);
            } else {
                moonPhaseTitleTv.setText(R.string.full_moon);
            }
        } else if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.FIRST_QUARTER) {
            moonPhaseTitleTv.setText(R.string.first_quarter_moon);
        } else if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.LAST_QUARTER) {
            moonPhaseTitleTv.setText(R.string.last_quarter_moon);
        } else if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.WANING_MOON) {
            moonPhaseTitleTv.setText(R.string.waning_moon);
        } else if (ephemerides.getMoonPhaseType() == MoonPhasesEnum.WANING_GIBBOUS) {
            moonPhaseTitleTv.setText(R.string.waning_gibbous_moon);
        }
    }

    /**
     * Stores for each day the key of its next new moon, scanning forward from that day itself, so
     * the list must be chronological. A non-new-moon day takes the first new-moon day at or after
     * it. A new-moon day skips new-moon days fewer than 15 days ahead, itself included, and takes
     * the next cycle's. The key is null when no qualifying day remains before the end of the list.
     */
    private void setNextNewMoon() {
        for (int i = 0; i < ephemeridesArrayList.size(); i++) {
            Ephemerides outerEphemerides = ephemeridesArrayList.get(i);
            String nextNewMoonDate = null;
            int j = i;

            while (j < ephemeridesArrayList.size()) {
                Ephemerides innerEphemerides = ephemeridesArrayList.get(j);
                if (innerEphemerides.getMoonPhaseType().equals(MoonPhasesEnum.NEW_MOON) &&
                        (getDaysBetween(outerEphemerides.getDay(), innerEphemerides.getDay()) >= 15 || outerEphemerides.getMoonPhaseType() != MoonPhasesEnum.NEW_MOON)) {
                    nextNewMoonDate = innerEphemerides.getDay();
                    break;
                }
                j++;
            }
            outerEphemerides.setNextNewMoon(nextNewMoonDate);
        }
    }

    /**
     * Returns true when the selected day's neighbouring months are loaded and the wheel can be
     * centered immediately; false when a fetch was started.
     */
    public interface OnSelectedDayChangeListener {
        boolean onSelectedDayChanged(Ephemerides ephemerides, boolean selectedFromCalendar);
    }

    public void setOnSelectedDayChangeListener(OnSelectedDayChangeListener onSelectedDayChangeListener) {
        this.onSelectedDayChangeListener = onSelectedDayChangeListener;
    }

    /**
     * Auto-play loop. The first step runs synchronously, then each step reposts itself every
     * stepDelayMillis. A step takes the middle of the visible range as the centered day. It stops
     * once that day is not before the target (forward) or not after it (backward), restoring the
     * buttons; otherwise it smooth-scrolls 100 px. The scrolling fires onScrolled, which selects
     * each centered day and can trigger month fetches ahead of the moving wheel.
     */
    private void startGradualScrollUntilTargetDate(RecyclerView recyclerView, long stepDelayMillis, Date targetDate, String direction) {
        if (isPlaying) return;
        isPlaying = true;

        this.targetDate = targetDate;
        LinearLayoutManager layoutManager = (LinearLayoutManager) daysWheelRecyclerView.getLayoutManager();

        Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPlaying) return;

                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // Midpoint of the visible range: first 10 and last 16 give 13. Both are -1 when
                // nothing is visible, which falls to the plain repost below.
                int centerPosition = first + (last - first) / 2;

                if (centerPosition >= 0 && centerPosition < ephemeridesArrayList.size()) {
                    Ephemerides centeredEphemeride = ephemeridesArrayList.get(centerPosition);

                    if (direction.equals(LEFT_SCROLL)) {
                        if (centeredEphemeride != null) {
                            try {
                                Date day = entityDateFormat.parse(centeredEphemeride.getDay());
                                // Reaching the target ends the run simply by not reposting; the
                                // state and the buttons are restored here rather than through
                                // stopGradualScroll.
                                if (day != null && !day.before(EphemeridesMoonFragment.this.targetDate)) {
                                    isPlaying = false;
                                    todayBtn.setVisibility(View.VISIBLE);

                                    leftPlayBtn.setVisibility(View.VISIBLE);
                                    leftPLayBtnText.setVisibility(View.VISIBLE);
                                    leftPlayBtnArrow.setVisibility(View.VISIBLE);

                                    rightPlayBtn.setVisibility(View.VISIBLE);
                                    rightPlayBtnText.setVisibility(View.VISIBLE);
                                    rightPlayBtnArrow.setVisibility(View.VISIBLE);

                                    leftPlayBtnStopText.setVisibility(View.GONE);
                                    rightPlayBtnStopText.setVisibility(View.GONE);
                                    calendarView.enableNextMonthButton();
                                    calendarView.enablePrevMonthButton();
                                    return;
                                }
                            } catch (ParseException e) {
                            }
                        }
                        // A day that fails to parse does not stop the run; the wheel keeps moving
                        // and the next centered day is checked.
                        recyclerView.smoothScrollBy(100, 0);
                        handler.postDelayed(this, stepDelayMillis);
                    } else if (direction.equals(RIGHT_SCROLL)) {
                        if (centeredEphemeride != null) {
                            try {
                                Date day = entityDateFormat.parse(centeredEphemeride.getDay());
                                if (day != null && !day.after(EphemeridesMoonFragment.this.targetDate)) {
                                    isPlaying = false;
                                    todayBtn.setVisibility(View.VISIBLE);

                                    leftPlayBtn.setVisibility(View.VISIBLE);
                                    leftPLayBtnText.setVisibility(View.VISIBLE);
                                    leftPlayBtnArrow.setVisibility(View.VISIBLE);

                                    rightPlayBtn.setVisibility(View.VISIBLE);
                                    rightPlayBtnText.setVisibility(View.VISIBLE);
                                    rightPlayBtnArrow.setVisibility(View.VISIBLE);

                                    leftPlayBtnStopText.setVisibility(View.GONE);
                                    rightPlayBtnStopText.setVisibility(View.GONE);
                                    calendarView.enableNextMonthButton();
                                    calendarView.enablePrevMonthButton();
                                    return;
                                }
                            } catch (ParseException e) {
                            }
                        }
                        recyclerView.smoothScrollBy(-100, 0);
                        handler.postDelayed(this, stepDelayMillis);
                    }
                } else {
                    handler.postDelayed(this, stepDelayMillis);
                }
            }
        };

        scrollRunnable.run();
    }

    /**
     * Ends auto-play and removes every pending handler runnable, including a not-yet-run delayed
     * initial selection; the button labels are restored by the callers.
     */
    private void stopGradualScroll() {
        isPlaying = false;
        todayBtn.setVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
        calendarView.enablePrevMonthButton();
        calendarView.enableNextMonthButton();
    }

    /**
     * Fills the detail panel from selectedDay. Illumination is rounded half up, so 49.5 shows 50.
     * Rise and set times arrive as "HH:mm:ss" and are shown as "HH:mm", and any failure, including
     * a null value, shows "-".
     */
    private void updateSelectedDayUi() {
        setMoonPhaseTitle(selectedDay);

        int illuminatedPercentageRoundedUp = Math.round(selectedDay.getIlluminatedPercentage());
        lightValue.setText(getResources().getString(R.string.illuminated_percentage, illuminatedPercentageRoundedUp));

        try {
            Date fromMoonRise = hoursMinutesAndSecondsDateFormat.parse(selectedDay.getMoonRise());
            if (fromMoonRise != null) {
                riseValue.setText(hoursAndMinutesDateFormat.format(fromMoonRise));
            } else {
                riseValue.setText("-");
            }
        } catch (Exception e) {
            riseValue.setText("-");
        }

        try {
            Date fromMoonSet = hoursMinutesAndSecondsDateFormat.parse(selectedDay.getMoonSet());
            if (fromMoonSet != null) {
                setValue.setText(hoursAndMinutesDateFormat.format(fromMoonSet));
            } else {
                setValue.setText("-");
            }
        } catch (Exception e) {
            setValue.setText("-");
        }

        calendarView.setSelectedDay(selectedDay);
        int selectedDayPosition = ephemeridesArrayList.indexOf(selectedDay);

        // The next-new-moon key comes from setNextNewMoon; an exception while formatting it leaves
        // the previous text in place.
        if (selectedDay.getNextNewMoon() != null) {
            String nextNewMoonKey = selectedDay.getNextNewMoon();
            nextNewMoon = ephemeridesMap.get(nextNewMoonKey);

            try {
                Date date = entityDateFormat.parse(nextNewMoonKey);
                String nextNewMoonValueString = dayNumberMonthLiteralDateFormat.format(date);
                nextNewMoonValue.setText(nextNewMoonValueString);

                calendarView.setNextNewMoon(ephemeridesMap.get(selectedDay.getNextNewMoon()));
            } catch (Exception e) {
            }
        }

        // The full-moon key must resolve in the map: the code dereferences nextFullMoon and
        // requires a non-null entry for the calendar.
        if (selectedDay.getNextFullMoon() != null) {
            nextFullMoon = ephemeridesMap.get(selectedDay.getNextFullMoon());
            nextFullMoonValue.setText(getResources().getString(R.string.next_full_moon_value_table, MoonUtils.getDayToNextFullMoon(selectedDay)));

            // The label is rebuilt bold on each call, so the super or micro suffix appended below
            // never accumulates across selections.
            SpannableString ss=  new SpannableString(getString(R.string.next_full_moon_label));ss.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.next_full_moon_label).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextFullMoonLabel.setText(ss);

            if (nextFullMoon.isSuperMoon()) {
                nextFullMoonLabel.append(" (" + getString(R.string.super_moon) + ")");
            } else if (nextFullMoon.isMicroMoon()) {
                nextFullMoonLabel.append(" (" + getString(R.string.micro_moon) + ")");
            }

            calendarView.setNextFullMoon(Objects.requireNonNull(ephemeridesMap.get(selectedDay.getNextFullMoon())));
        }
    }

    /**
     * Reveals the content, hides the loader and hands the calendar today and the day list; the
     * place name is set only when a location is known.
     */
    private void updateUi(EphemerideLocation ephemerideLocation) {
        dataContainer.setVisibility(View.VISIBLE);
        calendarTitle.setVisibility(View.VISIBLE);
        moonContainer.setVisibility(View.VISIBLE);
        calendarTitle.setVisibility(View.VISIBLE);
        calendarView.setVisibility(View.VISIBLE);
        wheelContainer.setVisibility(View.VISIBLE);

        if (ephemerideLocation != null) {
            locationTitleTv.setText(ephemerideLocation.getPlaceName());
        }

        calendarView.setToday(today);
        calendarView.setEphemerides(ephemeridesArrayList);
        loader.setVisibility(View.GONE);
    }

    /**
     * Maps a phase in degrees to one of the asset images, counting down from 275 in integer
     * arithmetic: phase 0 gives 275, 180 gives 275 - 49500 / 360 = 275 - 137 = 138, and 360 gives
     * 0. requireContext throws if the fragment is detached when this runs.
     */
    private void updateMoonPhaseImage(int moonPhase) {
        int startImageValue = 275;

        // Calcola l'immagine per la fase lunare
        int moonPhaseToImage = startImageValue - startImageValue * moonPhase / 360;
        String imageName = "moon_phase_" + moonPhaseToImage + ".png";
        FileUtils.loadImageFromAssets(requireContext(), moonPhaseImage, "images/fasi_lunari", imageName);
    }

}
