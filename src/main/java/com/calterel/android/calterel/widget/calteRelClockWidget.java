/*
 * Renders the widget_old_big layout for one widget id. With weather data it shows the background
 * numbers and the temperature block. It sets a 24-hour clock and fills in the temperature, city,
 * description, today's high and low and the weather icon. The temp_unit preference chooses between
 * the Celsius and Fahrenheit fields. Without a location it shows the base class's no-location
 * message. Each path builds fresh RemoteViews and sends them with updateAppWidget at the end.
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

/**
 * Implementation of App Widget functionality.
 */
public class calteRelClockWidget extends BaseAppWidgetProvider {

    @Override
    void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Meteo meteo) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_old_big);
        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);
		// background_numbers is made visible only on the data path; the no-location path leaves it
		// as the layout defines it.
		views.setViewVisibility(R.id.background_numbers, View.VISIBLE);

        // Forcing both formats to HH and mm gives two-digit 24-hour time regardless of the
        // device's clock setting.
        views.setCharSequence(R.id.txtClockHour, "setFormat12Hour", "HH");
        views.setCharSequence(R.id.txtClockHour, "setFormat24Hour", "HH");
        views.setCharSequence(R.id.txtClockMinute, "setFormat12Hour", "mm");
        views.setCharSequence(R.id.txtClockMinute, "setFormat24Hour", "mm");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to "c" when unset; any other value selects the Fahrenheit fields here and for
		// the high and low below.
		String temp_unit = settings.getString("temp_unit", "c");
		String temperature = "";
		if (temp_unit.equals("c")) {
			// Removes the unit and degree sign, turns a decimal comma into a point and truncates
			// toward zero. For example, "21,4°C" becomes 21 and shows as "21°", while "-0.8"
			// becomes 0 and shows as "0°".
			temperature = ((String) meteo.getSituazione().get("temperatura")).replaceAll("\\°C", "").replaceAll("\\°", "");
			if (temperature.contains(","))
				temperature = (int) Double.parseDouble(temperature.replaceAll(",", ".")) + "\u00B0";
			else
                temperature = (int) Double.parseDouble(temperature) + "\u00B0";
		} else {
			temperature = ((String) meteo.getSituazione().get("temperaturaF")).replaceAll("\\°F", "").replaceAll("\\°", "");
            if (temperature.contains(","))
                temperature = (int) Double.parseDouble(temperature.replaceAll(",", ".")) + "\u00B0";
            else
                temperature = (int) Double.parseDouble(temperature) + "\u00B0";
		}

        // The temperature block is shown explicitly before its text is set.
        views.setViewVisibility(R.id.LinearLayoutHostTemp, View.VISIBLE);
        views.setTextViewText(R.id.TextTemperature, temperature);
        views.setTextViewText(R.id.TextCity, (CharSequence) meteo.getLocalita().get("nome"));
        views.setTextViewText(R.id.TextWeather, meteo.getDescrizione());

        if (temp_unit.equals("c")) {
            // Today's high and low come from entry 0 of getDaily and are shown as the stored
            // strings, unlike the reparsed current temperature.
            views.setTextViewText(R.id.TextWeatherHi, (CharSequence) ((Map) meteo.getDaily().get(0)).get("max"));
            views.setTextViewText(R.id.TextWeatherLo, (CharSequence) ((Map) meteo.getDaily().get(0)).get("min"));
        } else {
            views.setTextViewText(R.id.TextWeatherHi, (CharSequence) ((Map) meteo.getDaily().get(0)).get("maxF"));
            views.setTextViewText(R.id.TextWeatherLo, (CharSequence) ((Map) meteo.getDaily().get(0)).get("minF"));
        }
        views.setImageViewResource(R.id.WeatherIcon, MeteoResourceUtil.getWeatherIcon(context,
                (String) meteo.getSituazione().get("simbolo")));

		setBackground(context, views, appWidgetId, null);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    void updateWidgetWithNoLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Reuses the data layout so the no-location message appears in a widget of the same size
        // and shape.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_old_big);
        setNoLocationMessage(context, views, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
