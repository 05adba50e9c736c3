/*
 * Shows a day's climatic averages beside its forecast, on the home screen or in a day detail.
 * inflateAndLoad inflates the layout, stores the forecast, date and locality id, then calls
 * loadWidget. loadWidget sets the click handlers and asks loadClimaticAverages for the data. That
 * data comes from the FragmentsManager cache or from WeatherApiManager. fillWidget then writes the
 * rounded averages and gives each comparison bar the gap between forecast and average.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.ClimaticAveragesFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.climatic_averages.ClimaticAverages;
import com.calterel.android.calterel.utils.DateUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Home and day-detail card comparing the forecast maximum and minimum of a day with the climatic
 * averages of that date. A tap opens ClimaticAveragesFragment.
 */
public class HomeClimaticAveragesWidget extends LinearLayout {

    /**
     * Set only by inflateAndLoad, so a widget built by one of the constructors alone has these
     * null or 0, and loadWidget is never called for it.
     */
    private Meteo meteoInfo;
    private Date selectedDate;
    private int lid;

    public HomeClimaticAveragesWidget(Context context) {
        super(context);
    }

    public HomeClimaticAveragesWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeClimaticAveragesWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Factory for the home screen and the day detail.
     */
    public static HomeClimaticAveragesWidget inflateAndLoad(Context context, ViewGroup parent, Meteo meteoInfo, Date selectedDate) {
        HomeClimaticAveragesWidget widget = (HomeClimaticAveragesWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_climatic_averages_row, parent, false);
        widget.meteoInfo = meteoInfo;
        widget.selectedDate = selectedDate;
        // The locality map must hold a numeric "lid"; a missing or non-numeric value makes
        // parseInt throw and the widget is never returned.
        widget.lid = Integer.parseInt(meteoInfo.getLocalita().get("lid"));
        Dips.setMaxWidgetWidth(context, widget);
        // Must come after the three fields are set, because loadWidget and fillWidget read them.
        widget.loadWidget();
        return widget;
    }

    /**
     * The averages cached in FragmentsManager are reused when they are the location's; otherwise
     * they are fetched and cached. The callback is not called when the location has no averages.
     */
    public static void loadClimaticAverages(Context context, int lid, ApiCallback<ClimaticAverages> callback) {
        ClimaticAverages cached = FragmentsManager.getInstance().getClimaticAverages();
        // The cached averages count as this locality's only when their lid equals the id returned
        // by DBUtils.getRealLidByLID for the widget's lid; the raw lid is not compared.
        if (cached != null && cached.getLid() == DBUtils.getRealLidByLID(lid, context, false)) {
            // On a cache hit both callbacks run synchronously, before loadClimaticAverages
            // returns.
            callback.success(cached);
            callback.onComplete();
            return;
        }
        WeatherApiManager.getInstance().getClimaticAverages(context, lid, new ApiCallback<ClimaticAverages>() {
            @Override
            public void success(ClimaticAverages data) {
                // A null result leaves whatever averages were cached before, though the caller
                // still gets null.
                if (data != null)
                    FragmentsManager.getInstance().setClimaticAverages(data);
                callback.success(data);
            }

            @Override
            public void failure(String error) {
                callback.failure(error);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    private void loadWidget() {
        findViewById(R.id.customize_widget_button).setOnClickListener(v -> {
            // The interstitial is skipped only when the host is MainActivity; any other context
            // just starts the customization screen.
            if (getContext() instanceof MainActivity)
                ((MainActivity) getContext()).setSkipLoadInterstitial(true);
            getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
        });

        // The fragment gets the same forecast and date the widget was built with.
        findViewById(R.id.widget_inner_container).setOnClickListener(v ->
                FragmentsManager.getInstance().setContentFragment(ClimaticAveragesFragment.newInstance(meteoInfo, selectedDate)));

        loadClimaticAverages(getContext(), lid, new ApiCallback<ClimaticAverages>() {
            @Override
            public void success(ClimaticAverages data) {
                // With no data or no days fillWidget is skipped, so the inner container is not
                // made visible by it.
                if (data != null && data.getDays() != null)
                    fillWidget(data);
            }

            @Override
            public void failure(String error) {
                // A failed load hides the whole card, not only its content.
                setVisibility(GONE);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Temperatures like "12°" or "3,5°C" as a number; null when there is none.
     */
    private static Float parseTemperature(String value) {
        if (value == null)
            return null;
        try {
            // For example "3,5°C" loses "°C", becomes "3.5" and parses to 3.5; text still not
            // numeric after this gives null.
            return Float.parseFloat(value.replaceAll("°[CF]?", "").replace(",", ".").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void fillWidget(ClimaticAverages climaticAverages) {
        // The averages are read in the same unit the user prefers for temperatures, so the gaps
        // below compare like with like.
        ClimaticAverages.TemperatureUnit unit = MeteoResourceUtil.isPreferredTempCelsius(getContext())
                ? ClimaticAverages.TemperatureUnit.CELSIUS : ClimaticAverages.TemperatureUnit.FAHRENHEIT;

        int dayOfYear = DateUtils.getOrdinalityOfDay(selectedDate);
        // The day-of-year value is used as the key into both temperature series, so the max and
        // min come from the same date.
        float averageMax = climaticAverages.getDays().getMaximumTemperatures(unit).get(dayOfYear);
        float averageMin = climaticAverages.getDays().getMinimumTemperatures(unit).get(dayOfYear);

        ((TextView) findViewById(R.id.climatic_averages_widget_max_label)).setText(String.format(Locale.getDefault(), "%d°", Math.round(averageMax)));
        ((TextView) findViewById(R.id.climatic_averages_widget_min_label)).setText(String.format(Locale.getDefault(), "%d°", Math.round(averageMin)));

        // The day's forecast is the daily entry whose "data" is the selected date.
        String selectedDay = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(selectedDate);
        // The date is formatted as dd/MM/yyyy because the daily entries' "data" value is compared
        // as text.
        for (Map<String, String> daily : meteoInfo.getDaily()) {
            if (selectedDay.equals(daily.get("data"))) {
                Float forecastMax = parseTemperature(MeteoResourceUtil.getPrefferedTemp(getContext(), daily, "max"));
                Float forecastMin = parseTemperature(MeteoResourceUtil.getPrefferedTemp(getContext(), daily, "min"));
                // Each bar is set only when its forecast parses: with a forecast of "15°" and an
                // average of 12.4, the max bar gets 2.6.
                if (forecastMax != null)
                    ((AveragesComparisonBar) findViewById(R.id.climatic_averages_max_bar)).setData(forecastMax - averageMax, AveragesComparisonBar.Type.MAXIMUMS, unit);
                if (forecastMin != null)
                    ((AveragesComparisonBar) findViewById(R.id.climatic_averages_min_bar)).setData(forecastMin - averageMin, AveragesComparisonBar.Type.MINIMUMS, unit);
                // Only the first entry with that date is used.
                break;
            }
        }

        // The container is shown even when no daily entry matched, with the averages filled and
        // the bars left as they were.
        findViewById(R.id.widget_inner_container).setVisibility(View.VISIBLE);
    }
}
