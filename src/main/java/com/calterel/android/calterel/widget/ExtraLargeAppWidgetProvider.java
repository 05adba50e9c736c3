/*
 * Both update cases of this resizable widget go through one fluid-layout builder, which gets the
 * weather data when there is some.
 */
package com.calterel.android.calterel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.calterel.android.calterel.model.Meteo;

/**
 * App widget provider for the extra large fluid widget.
 */
public class ExtraLargeAppWidgetProvider extends BaseResizableNewWidgetProvider {
    @Override
    void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Meteo meteo) {
        createFluidWidget(context, appWidgetManager, appWidgetId, meteo);
    }

    @Override
    void updateWidgetWithNoLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Passes null in place of weather data to the same builder the data case uses.
        createFluidWidget(context, appWidgetManager, appWidgetId, null);
    }
}
