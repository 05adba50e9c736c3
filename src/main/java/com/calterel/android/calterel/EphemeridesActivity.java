/*
 * Starts one ephemerides request covering a three-month span around the location's local date. The
 * response fills a list and a day-keyed map, and the current day's entry is picked out. The sun or
 * moon fragment is added only after that, and it reads this data through the public getters. Until
 * onComplete runs, the collections are empty and getToday returns null. The location id, weather
 * info and optional selected date from the intent are passed on to the fragment as arguments.
 */
package com.calterel.android.calterel;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.fragment.EphemeridesMoonFragment;
import com.calterel.android.calterel.fragment.EphemeridesSunFragment;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.MoonUtils;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;
import com.calterel.android.calterel.views.HomeEffemeridiWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sun and moon ephemerides of one location. The activity loads the month before, the month of and
 * the month after the location's current day, then shows the sun or the moon page (extra
 * "widget_type"); the pages read that first range from here and load further months themselves.
 */
public class EphemeridesActivity extends AppCompatActivity {

    /**
     * -1 when the intent carries no "latestLid".
     */
    private int lid;
    private Meteo meteoInfo;
    /**
     * Optional; copied into the fragment arguments only when present.
     */
    private Date selectedDate;
    private String widgetType;

    private EphemerideLocation ephemerideLocation;
    /**
     * Every entry of the response, in the order received.
     */
    private final ArrayList<Ephemerides> ephemeridesArrayList = new ArrayList<>();
    /**
     * Keyed by the entry's "yyyy-MM-dd" day, in load order.
     */
    private final Map<String, Ephemerides> ephemeridesMap = new LinkedHashMap<>();
    private Ephemerides today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setCurrentTheme(this);

        // No saved state is handed on: the pages must not be restored before the data they read
        // from here has been loaded again.
        super.onCreate(null);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_ephemerides);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        // These extras are read once; they drive the request here and are forwarded to the
        // fragment in onComplete.
        lid = getIntent().getIntExtra("latestLid", -1);
        meteoInfo = (Meteo) getIntent().getSerializableExtra("meteo_info");
        selectedDate = (Date) getIntent().getSerializableExtra("selected_date");
        widgetType = getIntent().getStringExtra("widget_type");

        loadEphemerides();
    }

    /**
     * The location's own date (Meteo local date "dd/MM/yyyy HH:mm"); the device date when it is
     * missing or unreadable.
     */
    private Date getLocalDate() {
        if (meteoInfo != null && meteoInfo.getLocalDate() != null) {
            try {
                // Parsed with the device's default locale; a parse failure falls through to the
                // device date.
                Date localDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse(meteoInfo.getLocalDate());
                if (localDate != null)
                    return localDate;
            } catch (ParseException ignored) {
            }
        }
        return new Date();
    }

    private void loadEphemerides() {
        final Date localDate = getLocalDate();

        // From the first day of the previous month to the last day of the next one.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(localDate);
        // Moving to day 1 first makes startDate the first of the previous month; the time of day
        // from localDate is kept.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        Date startDate = calendar.getTime();
        int days = 0;
        // Adds the lengths of the three months in turn: for a local date in March of a leap year
        // this gives 29 + 31 + 30 = 91 days, counted from the first of February.
        for (int i = 0; i < 3; i++) {
            days += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.MONTH, 1);
        }

        // success only stores data; onComplete decides what to show.
        WeatherApiManager.getInstance().getEphemerides(this, lid, startDate, days, new ApiCallback<EphemerideLocation>() {
            @Override
            public void success(EphemerideLocation response) {
                // A missing body or list leaves today null, which onComplete turns into an error
                // toast and finish().
                if (response == null || response.getEphemerides() == null)
                    return;

                ephemerideLocation = response;
                // The response list goes through MoonUtils.setFullMoon before it is copied, so the
                // list and the map hold the same processed objects.
                MoonUtils.setFullMoon(response.getEphemerides());
                ephemeridesArrayList.addAll(response.getEphemerides());
                // A repeated day replaces the earlier entry in the map but keeps that key's first
                // insertion position.
                for (Ephemerides ephemerides : response.getEphemerides())
                    ephemeridesMap.put(ephemerides.getDay(), ephemerides);

                // Uses the same local date that set the request range, so the current day falls
                // inside the loaded months.
                today = HomeEffemeridiWidget.getCurrentDateEphemeride(response, localDate);
            }

            @Override
            public void failure(String error) {
            }

            @Override
            public void onComplete() {
                // The callback may arrive after the user has left; views and fragment transactions
                // are then skipped.
                if (isFinishing() || isDestroyed())
                    return;

                findViewById(R.id.progress_view).setVisibility(View.GONE);

                // The pages can't work without the current day.
                if (today == null) {
                    Toast.makeText(EphemeridesActivity.this, R.string.xmldataparse_error, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // Arguments for the first page; it reads the loaded data from this activity, not
                // from the bundle.
                Bundle bundle = new Bundle();
                bundle.putInt("latestLid", lid);
                bundle.putSerializable("meteo_info", meteoInfo);
                if (selectedDate != null)
                    bundle.putSerializable("selected_date", selectedDate);

                // Any widget_type other than MOON, including null, opens the sun page.
                if (HomeEffemeridiWidget.MOON.equals(widgetType))
                    showFragment(new EphemeridesMoonFragment(), bundle, 0, 0);
                else
                    showFragment(new EphemeridesSunFragment(), bundle, 0, 0);
            }
        });
    }

    /**
     * Replaces whatever page is in the container; commitAllowingStateLoss lets this happen even
     * after the activity state has been saved, and the transaction is not kept in that saved
     * state.
     */
    private void showFragment(Fragment fragment, Bundle bundle, int enterAnim, int exitAnim) {
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.ephemerides_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Lets a page swap itself for the sun page with its own animations.
     */
    public void startSunFragment(Bundle bundle, int enterAnim, int exitAnim) {
        showFragment(new EphemeridesSunFragment(), bundle, enterAnim, exitAnim);
    }

    /**
     * Lets a page swap itself for the moon page with its own animations.
     */
    public void startMoonFragment(Bundle bundle, int enterAnim, int exitAnim) {
        showFragment(new EphemeridesMoonFragment(), bundle, enterAnim, exitAnim);
    }

    /**
     * Returns the live field, which is null until a response arrives; the same holds for the
     * getters below.
     */
    public EphemerideLocation getEphemerideLocation() {
        return ephemerideLocation;
    }

    public ArrayList<Ephemerides> getEphemeridesArrayList() {
        return ephemeridesArrayList;
    }

    public Map<String, Ephemerides> getEphemeridesMap() {
        return ephemeridesMap;
    }

    public Ephemerides getToday() {
        return today;
    }
}
