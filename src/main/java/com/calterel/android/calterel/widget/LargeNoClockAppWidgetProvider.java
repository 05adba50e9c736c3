/*
 * Widget provider that draws every state through the base class's createFluidWidget. With weather
 * data it passes the Meteo object on; when no location is available it passes null in its place,
 * so one layout routine serves both cases.
 */
package com.calterel.android.calterel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.calterel.android.calterel.model.Meteo;

/**
 * Implementation of App Widget functionality.
 */
public class LargeNoClockAppWidgetProvider extends BaseResizableNewWidgetProvider {

    @Override
    void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Meteo meteo) {
        createFluidWidget(context, appWidgetManager, appWidgetId, meteo);
    }

    @Override
    void updateWidgetWithNoLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        createFluidWidget(context, appWidgetManager, appWidgetId, null);
    }

}
