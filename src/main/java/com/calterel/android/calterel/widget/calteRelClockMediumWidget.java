/*
 * Renders the widget_old_large layout for one widget id. With weather data it fills in the clock,
 * weather icon, current temperature, place name, description, and today's high and low. The
 * temp_unit preference chooses between the Celsius and Fahrenheit fields. Without a location it
 * shows the base class's no-location message instead. Each path builds fresh RemoteViews and
 * pushes them with updateAppWidget as its last step.
 */
package com.calterel.android.calterel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.Map;

/**
 * Implementation of App Widget functionality.
 */
public class calteRelClockMediumWidget extends BaseAppWidgetProvider {

    @Override
    void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Meteo meteo) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_old_large);
        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "c" when unset; any other stored value falls through to the Fahrenheit
        // branches below.
        String temp_unit=settings.getString("temp_unit", "c");

        // Both the 12-hour and 24-hour formats are forced to HH and mm, so the clock always shows
        // two-digit 24-hour time whatever the device setting.
        views.setCharSequence(R.id.txtClockHour, "setFormat12Hour", "HH");
        views.setCharSequence(R.id.txtClockHour, "setFormat24Hour", "HH");
        views.setCharSequence(R.id.txtClockMinute, "setFormat12Hour", "mm");
        views.setCharSequence(R.id.txtClockMinute, "setFormat24Hour", "mm");

		views.setImageViewResource(R.id.widget_weather_icon, MeteoResourceUtil.getWeatherIcon(context,
				(String) meteo.getSituazione().get("simbolo")));
		String temperature = "";

		if (temp_unit.equals("c")) {
			// Strips the unit and degree sign, accepts a decimal comma and truncates toward zero.
			// For example, "12,7°C" becomes "12.7", then 12, shown as "12°"; "-3.5°" gives "-3°".
			temperature = ((String) meteo.getSituazione().get("temperatura")).replaceAll("\\°C", "").replaceAll("\\°", "");
			if (temperature.contains(",")){
                temperature = (int) Double.parseDouble(temperature.replaceAll(",", ".")) + "\u00B0";
            } else {
               temperature = (int) Double.parseDouble(temperature) + "\u00B0";
            }

		} else {
			temperature = ((String) meteo.getSituazione().get("temperaturaF")).replaceAll("\\°F", "").replaceAll("\\°", "");
            if (temperature.contains(",")){
                temperature = (int) Double.parseDouble(temperature.replaceAll(",", ".")) + "\u00B0";
            } else {
                temperature = (int) Double.parseDouble(temperature) + "\u00B0";
            }
		}

        views.setTextViewText(R.id.TextTemperature, temperature);

        views.setTextViewText(R.id.cityWidget, (CharSequence) meteo.getLocalita().get("nome"));
        views.setTextViewText(R.id.widget_weather_description, meteo.getDescrizione());

        if (temp_unit.equals("c")) {
            // Today's values come from entry 0 of getDaily. Its max and min strings are shown as
            // stored, without the reformatting applied to the current temperature.
            views.setTextViewText(R.id.TextWeatherHi, (CharSequence) ((Map) meteo.getDaily().get(0)).get("max"));
            views.setTextViewText(R.id.TextWeatherLo, (CharSequence) ((Map) meteo.getDaily().get(0)).get("min"));
        } else {
            views.setTextViewText(R.id.TextWeatherHi, (CharSequence) ((Map) meteo.getDaily().get(0)).get("maxF"));
            views.setTextViewText(R.id.TextWeatherLo, (CharSequence) ((Map) meteo.getDaily().get(0)).get("minF"));
        }

		setBackground(context, views, appWidgetId, null);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    void updateWidgetWithNoLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Uses the same layout as the data path, so switching between the two states keeps the
        // widget's size and shape.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_old_large);
        setNoLocationMessage(context, views, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
