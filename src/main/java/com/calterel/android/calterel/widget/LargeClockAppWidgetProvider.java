/*
 * Renders a large clock widget into one RemoteViews layout, showing the current weather icon,
 * city, description, the first daily high and low, and sun and moon times. The overridden data
 * hook delegates to a private builder with the ephemeris flag set. That builder pushes the views
 * once, then starts the base class's ephemeris fetch. Its callback re-renders with the flag off,
 * so the chain ends after one refresh. The no-location path reuses the layout with a message
 * instead of data.
 */
package com.calterel.android.calterel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.Map;

public class LargeClockAppWidgetProvider extends BaseAppWidgetProvider {
    @Override
    void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Meteo meteo) {
        // True lets this first render start the ephemeris fetch; the callback later passes false.
        updateWidgetWithMeteoData(context, appWidgetManager, appWidgetId, meteo, true);
    }

    @Override
    void updateWidgetWithNoLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_large_clock);

        setNoLocationMessage(context, rv, appWidgetId);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * The flag decides whether this pass also starts the ephemeris fetch; passing false is what
     * keeps the callback from looping.
     */
    private void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Meteo meteo, boolean asyncLoadAsterCLIEphemerides) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_large_clock);

        setContainerVisible(rv);
        rv.setViewVisibility(R.id.clock_container, View.VISIBLE);
        setButtonsIntent(context, rv, appWidgetId, meteo);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value other than "c" selects the Fahrenheit keys below.
        String tempUnitSelected = sharedPrefs.getString("temp_unit", "c");

        // Clock...
        rv.setCharSequence(R.id.txtClockHour, "setFormat12Hour", "HH");
        // Both the 12-hour and 24-hour formats are set to "HH", so the clock shows 24-hour digits
        // whatever the device setting.
        rv.setCharSequence(R.id.txtClockHour, "setFormat24Hour", "HH");
        rv.setCharSequence(R.id.txtClockMinute, "setFormat12Hour", "mm");
        rv.setCharSequence(R.id.txtClockMinute, "setFormat24Hour", "mm");

        // Imposta l'icona che rappresenta il meteo
        String weatherIconName = (String) meteo.getSituazione().get("simbolo");
        int weatherIcon = MeteoResourceUtil.getWeatherIcon(context, weatherIconName);
        rv.setImageViewResource(R.id.widget_weather_icon, weatherIcon);

        // Recupera la temperatura dal JSON (il valore non viene mostrato)
        String currentTemperature;
        double currentTemperatureValue;
        if (tempUnitSelected.equals("c")) {
            // Strips the unit suffix and any bare degree sign, so "21,5°C" becomes "21,5"; the
            // comma branch then turns it into 21.5. A string that is still not numeric makes
            // parseDouble throw, which stops the render before the widget is pushed.
            currentTemperature = ((String) meteo.getSituazione().get("temperatura")).replaceAll("\\°C", "").replaceAll("\\°", "");
            if (currentTemperature.contains(",")) {
                currentTemperature = currentTemperature.replaceAll(",", ".");
                currentTemperatureValue = Double.parseDouble(currentTemperature);
            } else {
                currentTemperatureValue = Double.parseDouble(currentTemperature);
            }
        } else {
            // Same cleanup on the Fahrenheit field, so "70°F" parses as 70.0.
            currentTemperature = ((String) meteo.getSituazione().get("temperaturaF")).replaceAll("\\°F", "").replaceAll("\\°", "");
            if (currentTemperature.contains(",")) {
                currentTemperature = currentTemperature.replaceAll(",", ".");
                currentTemperatureValue = Double.parseDouble(currentTemperature);
            } else {
                currentTemperatureValue = Double.parseDouble(currentTemperature);
            }
        }

        // Imposta il nome della città
        rv.setTextViewText(R.id.cityWidget, (CharSequence) meteo.getLocalita().get("nome"));

        // Imposta la descrizione del tempo atmosferico
        rv.setTextViewText(R.id.widget_weather_description, meteo.getDescrizione());

        CharSequence highTemperature;
        CharSequence lowTemperature;
        if (tempUnitSelected.equals("c")) {
            // Reads the first entry of the daily list and shows its strings as stored, without any
            // conversion.
            highTemperature = (CharSequence) ((Map) meteo.getDaily().get(0)).get("max");
            lowTemperature = (CharSequence) ((Map) meteo.getDaily().get(0)).get("min");
        } else {
            highTemperature = (CharSequence) ((Map) meteo.getDaily().get(0)).get("maxF");
            lowTemperature = (CharSequence) ((Map) meteo.getDaily().get(0)).get("minF");
        }

        rv.setTextViewText(R.id.high, highTemperature);
        rv.setTextViewText(R.id.low, lowTemperature);

        rv.setTextViewText(R.id.sunLow, (CharSequence) meteo.getEffemeridi().get("sole_sorge"));
        rv.setTextViewText(R.id.sunHigh, (CharSequence) meteo.getEffemeridi().get("sole_tramonta"));

        rv.setTextViewText(R.id.moonLow, (CharSequence) meteo.getEffemeridi().get("luna_leva"));
        rv.setTextViewText(R.id.moonHigh, (CharSequence) meteo.getEffemeridi().get("luna_cala"));

        // The moon icon is picked by the shared helper from the whole ephemeris map, not from a
        // single key.
        int moonPhaseResource = MeteoResourceUtil.getMoonPhaseResource(context, meteo.getEffemeridi());
        rv.setImageViewResource(R.id.widget_moon_icon, moonPhaseResource);

        // The background is applied last, so the single updateAppWidget call below pushes every
        // view at once.
        setBackground(context, rv, appWidgetId, meteo);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, rv);

        if (asyncLoadAsterCLIEphemerides) {
            // The callback fetches a fresh manager and re-renders with the flag off, so the widget
            // is pushed a second time when the fetch calls back, and no further fetch starts.
            fetchAndApplyEphemerides(context, appWidgetId, meteo, () -> updateWidgetWithMeteoData(context, AppWidgetManager.getInstance(context), appWidgetId, meteo, false));
        }
    }
}
