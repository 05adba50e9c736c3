/*
 * Renders the widget_old_mini layout for one widget id. With weather data it fills in the weather
 * icon, whole-degree current temperature, place name, description, and today's high and low. The
 * temp_unit preference chooses between the Celsius and Fahrenheit fields. Without a location it
 * shows the base class's no-location message. Each path builds new RemoteViews and pushes them
 * through updateAppWidget last.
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
public class calteRelMiniWidget extends BaseAppWidgetProvider {

    @Override
    void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Meteo meteo) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_old_mini);
        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to "c" when unset; any other value uses the Fahrenheit fields throughout.
		String temp_unit = settings.getString("temp_unit", "c");

		views.setImageViewResource(R.id.widget_weather_icon, MeteoResourceUtil.getWeatherIcon(context,
				(String) meteo.getSituazione().get("simbolo")));

		String temperature = "";

		if (temp_unit.equals("c")) {
			// Removes the unit and degree sign, accepts a decimal comma and truncates toward zero:
			// "9,9°C" becomes 9, shown as "9°".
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

        views.setTextViewText(R.id.TextTemperature, temperature);

        views.setTextViewText(R.id.cityWidget, (CharSequence) meteo.getLocalita().get("nome"));
        views.setTextViewText(R.id.widget_weather_description, meteo.getDescrizione());

        if (temp_unit.equals("c")) {
            // Today's high and low come from entry 0 of getDaily and are shown exactly as stored.
            views.setTextViewText(R.id.TextWeatherHi, (CharSequence) ((Map) meteo.getDaily().get(0)).get("max"));
            views.setTextViewText(R.id.TextWeatherLo, (CharSequence) ((Map) meteo.getDaily().get(0)).get("min"));
        } else {
            views.setTextViewText(R.id.TextWeatherHi, (CharSequence) ((Map) meteo.getDaily().get(0)).get("maxF"));
            views.setTextViewText(R.id.TextWeatherLo, (CharSequence) ((Map) meteo.getDaily().get(0)).get("minF"));
        }

		setBackground(context,views, appWidgetId, null);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    void updateWidgetWithNoLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Uses the same mini layout, so the no-location message fits the widget's existing size
        // and shape.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_old_mini);
        setNoLocationMessage(context, views, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
