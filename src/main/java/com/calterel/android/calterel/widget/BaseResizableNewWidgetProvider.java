/*
 * Renders weather data as home-screen widget layouts at five sizes and pushes the one that fits to
 * the widget host. createFluidWidget builds all five RemoteViews through getWidgetViewMapping,
 * each keyed by a minimum size. On Android 12 (S) and later the whole mapping goes to
 * RemoteViewsFactory; on older releases the code picks one layout from the size bounds in the
 * widget options. Each builder reads the temp_unit preference, fills its layout from the Meteo
 * maps and finishes with setBackground, while a null Meteo yields the no-location layout instead.
 * After a render, an ephemeris fetch may trigger one more render, and any resize re-enters through
 * onUpdate.
 */
package com.calterel.android.calterel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.SizeF;
import android.view.View;
import android.widget.RemoteViews;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.AirQualityManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseResizableNewWidgetProvider extends BaseAppWidgetProvider{

    /**
     * Builds every layout up front, including those the host will not show, and keys each by the
     * smallest width and height in dp at which it applies. These keys must equal, by value, the
     * entries of the sizes list in createFluidWidget, because the pre-S path looks views up by
     * those SizeF objects. A key that differs would return null there and fall back to a freshly
     * built micro layout.
     */
    private ArrayMap<SizeF, RemoteViews>getWidgetViewMapping(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Meteo meteo){
        final RemoteViews extraLarge = createExtraLargeWidget(context, appWidgetId, meteo);
        final RemoteViews large = createLargeWidget(context, appWidgetId, meteo);
        final RemoteViews medium = createMediumWidget(context, appWidgetId, meteo);
        final RemoteViews mini = createMiniWidget(context, appWidgetId, meteo);
        final RemoteViews micro = createMicroWidget(context, appWidgetId, meteo);

        final ArrayMap<SizeF, RemoteViews> viewMapping = new ArrayMap<>();
        viewMapping.put(new SizeF(0f, 0f), micro);
        viewMapping.put(new SizeF(300f, 0f), mini);
        viewMapping.put(new SizeF(150f, 150f), medium);
        viewMapping.put(new SizeF(300f, 150f), large);
        viewMapping.put(new SizeF(300f, 330f), extraLarge);
        return viewMapping;
    }

    /**
     * Fills the largest layout with current conditions, today's high and low, sun and moon times,
     * wind, air quality, a summary line and seven forecast slots. Any temp_unit value other than
     * "c" selects the Fahrenheit fields. A null meteo returns the no-location layout before any
     * data is read.
     */
    RemoteViews createExtraLargeWidget(Context context, int appWidgetId, Meteo meteo){

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_extralarge);

        if(meteo == null){
            setNoLocationMessage(context, views, appWidgetId);
            return views;
        }

        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);

        String tmpUnit = PreferenceManager.getDefaultSharedPreferences(context).getString("temp_unit", "c");

        views.setImageViewResource(R.id.widget_weather_icon,MeteoResourceUtil.getWeatherIcon(context, meteo.getSituazione().get("simbolo")));

        String temperature = "";
        // Strips the degree marks, turns a decimal comma into a point and truncates toward zero
        // through the int cast. For example, "21,7°C" becomes "21.7", then 21, and is shown as
        // "21°"; "-3,8" is shown as "-3°". Text that is still not a number after stripping makes
        // Double.parseDouble throw, and nothing here catches it.
        if(tmpUnit.equals("c")){
            temperature = meteo.getSituazione().get("temperatura");
            temperature = temperature.replaceAll("\\°C", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }

        }else {
            temperature = meteo.getSituazione().get("temperaturaF");
            temperature = temperature.replaceAll("\\°F", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }
        }

        views.setTextViewText(R.id.tempWidgetBigSize, temperature);
        views.setTextViewText(R.id.cityWidget, meteo.getLocalita().get("nome"));
        views.setTextViewText(R.id.widget_weather_description, meteo.getDescrizione());

        if(tmpUnit.equals("c")){
            // High and low are shown as stored, without the truncation that is applied to the
            // current temperature.
            views.setTextViewText(R.id.high, meteo.getDaily().get(0).get("max"));
            views.setTextViewText(R.id.low,meteo.getDaily().get(0).get("min"));
        }else{
            views.setTextViewText(R.id.high, meteo.getDaily().get(0).get("maxF"));
            views.setTextViewText(R.id.low,meteo.getDaily().get(0).get("minF"));
        }

        views.setTextViewText(R.id.sunLow, meteo.getEffemeridi().get("sole_sorge"));
        views.setTextViewText(R.id.sunHigh, meteo.getEffemeridi().get("sole_tramonta"));
        views.setTextViewText(R.id.moonLow, meteo.getEffemeridi().get("luna_leva"));
        views.setTextViewText(R.id.moonHigh, meteo.getEffemeridi().get("luna_cala"));
        // The moon icon is chosen from the whole ephemerides map rather than from a single field.
        views.setImageViewResource(R.id.widget_moon_icon, MeteoResourceUtil.getMoonPhaseResource(context, meteo.getEffemeridi()));

        views.setTextViewText(R.id.windKilometers, meteo.getSituazione().get("wind"));
        // The label here and the gauge below both take the same index from aria_iqa_index through
        // parseIntSafely.
        views.setTextViewText(R.id.qualityAirDescription, AirQualityManager.getLabelFromAirIndex(context, StringUtils.parseIntSafely(meteo.getDaily().get(0).get("aria_iqa_index"))));

        String precipitations = meteo.getDaily().get(0).get("precipitazioni_valore");
        // An empty value is shown as the literal "Assenti". The else branch re-reads the same
        // value, so any other text passes through unchanged.
        if(precipitations.isEmpty()) precipitations = "Assenti";
        else precipitations = meteo.getDaily().get(0).get("precipitazioni_valore");

        // Joins humidity, rain and pressure into one line, with each label taken from string
        // resources and the parts separated by dashes.
        views.setTextViewText(R.id.informationWidget,
                context.getResources().getString(R.string.umidity) + " " + meteo.getSituazione().get("umidita") + " "
                        + "- " + context.getResources().getString(R.string.rain) + " - "+precipitations+" - "
                        + context.getResources().getString(R.string.pression) + " " + meteo.getSituazione().get("pressione"));

        List<Map<String, String>> forecast = new ArrayList<>();

        // Collects the next seven hourly entries. It walks the first day's list from index 0; once
        // that list runs out, it moves to the next day starting at index 1, so index 0 of later
        // days is never taken. With 3 entries on day 0, it takes day 0 entries 0 to 2, then day 1
        // entries 1 to 4. The days walked must hold enough entries, and each day moved into needs
        // at least two, or get throws.
        int indexDay = 0;
        int indexHour = 0;
        while(forecast.size() < 7){
            if(indexHour >= meteo.getForecast().get(indexDay).size()){
                indexDay++;
                indexHour = 1;
            }
            forecast.add(meteo.getForecast().get(indexDay).get(indexHour++));
        }

        views.setTextViewText(R.id.firstHourTV, forecast.get(0).get("ora"));
        views.setTextViewText(R.id.secondHourTV, forecast.get(1).get("ora"));
        views.setTextViewText(R.id.thirdHourTV, forecast.get(2).get("ora"));
        views.setTextViewText(R.id.fourthHourTV, forecast.get(3).get("ora"));
        views.setTextViewText(R.id.fifthHourTV, forecast.get(4).get("ora"));
        views.setTextViewText(R.id.sixthHourTV, forecast.get(5).get("ora"));
        views.setTextViewText(R.id.seventhHourTV, forecast.get(6).get("ora"));

        views.setImageViewResource(R.id.firstHourIcon, MeteoResourceUtil.getWeatherIcon(context, forecast.get(0).get("simbolo")));
        views.setImageViewResource(R.id.secondIcon, MeteoResourceUtil.getWeatherIcon(context, forecast.get(1).get("simbolo")));
        views.setImageViewResource(R.id.thirdIcon, MeteoResourceUtil.getWeatherIcon(context, forecast.get(2).get("simbolo")));
        views.setImageViewResource(R.id.fourthHourIcon, MeteoResourceUtil.getWeatherIcon(context, forecast.get(3).get("simbolo")));
        views.setImageViewResource(R.id.fifthHourIcon, MeteoResourceUtil.getWeatherIcon(context, forecast.get(4).get("simbolo")));
        views.setImageViewResource(R.id.sixthHourIcon, MeteoResourceUtil.getWeatherIcon(context, forecast.get(5).get("simbolo")));
        views.setImageViewResource(R.id.seventhHourIcon, MeteoResourceUtil.getWeatherIcon(context, forecast.get(6).get("simbolo")));

        // The wind icon is built only when the first forecast slot has a wind icon name; otherwise
        // windDirectionIcon keeps what the layout defines.
        if(forecast.get(0).get("wind_ico") != null && !forecast.get(0).get("wind_ico").equals("")){
            String windIcon = forecast.get(0).get("wind_ico").replaceAll("ventoDet", "");
            // Removes "ventoDet" from the icon name and looks up the drawable named "wind" + rest
            // + "_n". getIdentifier returns 0 when no such drawable exists.
            int windIconID = context.getResources().getIdentifier("wind" + windIcon + "_n", "drawable", context.getPackageName());
            int windRotation;
            // A missing or empty wind_rotation means no rotation. Any other text must be an
            // integer number of degrees, or parseInt throws.
            if(forecast.get(0).get("wind_rotation") != null && !forecast.get(0).get("wind_rotation").equals("")){
                windRotation = Integer.parseInt(forecast.get(0).get("wind_rotation"));
            }else{
                windRotation = 0;
            }

            final Bitmap windIconBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.wind_ico_bg);
            final int iconWidth = windIconBg.getWidth();
            final int iconHeight = windIconBg.getHeight();
            // Draws the glyph over the background on a new ARGB_8888 bitmap the size of the
            // background. Both are anchored at the top-left corner, so a smaller glyph is not
            // centred.
            final Bitmap compositeIcon = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            final Canvas iconCanvas = new Canvas(compositeIcon);
            final Bitmap windIconBitmap = BitmapFactory.decodeResource(context.getResources(), windIconID);

            iconCanvas.drawBitmap(windIconBg, 0, 0, null);
            iconCanvas.drawBitmap(windIconBitmap, 0, 0, null);

            final Matrix matrix = new Matrix();
            // Rotates the composite by windRotation degrees. createBitmap with a rotating matrix
            // returns a bitmap sized to the rotated bounds, so at 45 degrees the result is larger
            // than the original.
            matrix.preRotate(windRotation);

            views.setImageViewBitmap(R.id.windDirectionIcon, Bitmap.createBitmap(compositeIcon, 0, 0, iconWidth, iconHeight, matrix, true));
        }

        final int qualityAir = StringUtils.parseIntSafely(meteo.getDaily().get(0).get("aria_iqa_index"));
        // An index of 0 hides the air-quality block. Otherwise the bar runs from 0 to 100 and
        // shows the index times ten, so an index of 7 fills it to 70.
        if(qualityAir != 0){
            views.setViewVisibility(R.id.widget_air_quality_container, View.VISIBLE);
            views.setProgressBar(R.id.day_progress_bar, 100, qualityAir * 10, false);

            final String airFlag = meteo.getDaily().get(0).get("aria_iqa_flag");
            // Progress tint can be set through RemoteViews only on S and later. aria_iqa_flag is
            // read as a colour string, and any exception from parsing or applying it is dropped,
            // which leaves the layout's own tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    views.setColorStateList(R.id.day_progress_bar, "setProgressTintList",
                            ColorStateList.valueOf(Color.parseColor(airFlag)));
                } catch (Exception ignore) {}
            }
            // The number beside the bar is the raw index, not the scaled progress value.
            views.setTextViewText(R.id.day_value_index, "" + qualityAir);
        }else{
            views.setViewVisibility(R.id.widget_air_quality_container, View.GONE);
        }

        // The background is applied last, after all content has been set.
        setBackground(context, views, appWidgetId, meteo);
        return views;
    }

    /**
     * Entry point for a full render; it allows one ephemeris fetch after the views are pushed.
     */
    void createFluidWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Meteo meteo){
        createFluidWidget(context, appWidgetManager, appWidgetId, meteo, true);
    }

    /**
     * Pushes the views first, so the widget shows the data it already has. Then, when
     * fetchEphemerisIfNeeded is true, it hands fetchAndApplyEphemerides a callback that renders
     * again with the flag set to false, so a re-render never starts another fetch.
     */
    private void createFluidWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Meteo meteo, boolean fetchEphemerisIfNeeded){
        ArrayMap<SizeF, RemoteViews> viewsMapping = getWidgetViewMapping(context, appWidgetManager, appWidgetId, meteo);

        // Before S the host takes a single RemoteViews, so one layout is picked here from the dp
        // size bounds in the widget options. getInt yields 0 for any bound that is not present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            final Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            final int minWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            final int maxWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            final int minHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            final int maxHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            final List<SizeF> sizes = new ArrayList<>();
            sizes.add(new SizeF(0, 0));
            sizes.add(new SizeF(300, 0));
            sizes.add(new SizeF(150, 150));
            sizes.add(new SizeF(300, 150));
            sizes.add(new SizeF(300, 330));

            RemoteViews result = null;
            // Tries the sizes from last to first and takes the first one whose width and height
            // are met by both the min and the max bounds. Bounds of 200 by 200 skip (300,330) and
            // (300,150) and pick medium at (150,150). Bounds of 320 by 100 fail both of those and
            // medium, and fall to mini at (300,0).
            for (int i = sizes.size() - 1; i >= 0; i--) {
                final SizeF size = sizes.get(i);
                if (minWidth >= size.getWidth() && maxWidth >= size.getWidth() && minHeight >= size.getHeight() && maxHeight >= size.getHeight()) {
                    result = viewsMapping.get(size);
                    break;
                }
            }

            // (0,0) matches any non-negative bounds; only if nothing matched is a new micro layout
            // built instead.
            appWidgetManager.updateAppWidget(appWidgetId, result != null ? result : createMicroWidget(context, appWidgetId, meteo));
        } else {
            // On S and later the whole size-to-view mapping is passed to RemoteViewsFactory
            // instead of a single chosen layout.
            appWidgetManager.updateAppWidget(appWidgetId, RemoteViewsFactory.createRemoteViews(viewsMapping));
        }

        if(fetchEphemerisIfNeeded) {
            fetchAndApplyEphemerides(context, appWidgetId, meteo, () -> createFluidWidget(context, appWidgetManager, appWidgetId, meteo, false));
        }
    }

    /**
     * A resize or other option change re-renders only this widget through onUpdate, so the pre-S
     * branch picks a layout for the new bounds.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    /**
     * Fills the large layout with the same current conditions, high and low, and sun and moon data
     * as createExtraLargeWidget, but without wind, air quality or forecast. Temperature goes
     * through the same truncating conversion and gets a trailing degree mark.
     */
    RemoteViews createLargeWidget(Context context, int appWidgetId, Meteo meteo){

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_large_noclock);

        if(meteo == null){
            setNoLocationMessage(context, views, appWidgetId);
            return views;
        }

        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);

        String tmpUnit = PreferenceManager.getDefaultSharedPreferences(context).getString("temp_unit", "c");

        // The view ids match those of the extra-large layout, except that the temperature goes to
        // temperatureWidgetMedium.
        views.setImageViewResource(R.id.widget_weather_icon,MeteoResourceUtil.getWeatherIcon(context,meteo.getSituazione().get("simbolo")));

        String temperature = "";
        if(tmpUnit.equals("c")){
            temperature = meteo.getSituazione().get("temperatura");
            temperature = temperature.replaceAll("\\°C", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }

        }else {
            temperature = meteo.getSituazione().get("temperaturaF");
            temperature = temperature.replaceAll("\\°F", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }
        }

        views.setTextViewText(R.id.temperatureWidgetMedium, temperature);
        views.setTextViewText(R.id.cityWidget, meteo.getLocalita().get("nome"));
        views.setTextViewText(R.id.widget_weather_description, meteo.getDescrizione());

        if(tmpUnit.equals("c")){
            views.setTextViewText(R.id.high, meteo.getDaily().get(0).get("max"));
            views.setTextViewText(R.id.low,meteo.getDaily().get(0).get("min"));
        }else{
            views.setTextViewText(R.id.high, meteo.getDaily().get(0).get("maxF"));
            views.setTextViewText(R.id.low,meteo.getDaily().get(0).get("minF"));
        }

        views.setTextViewText(R.id.sunLow, meteo.getEffemeridi().get("sole_sorge"));
        views.setTextViewText(R.id.sunHigh, meteo.getEffemeridi().get("sole_tramonta"));
        views.setTextViewText(R.id.moonLow, meteo.getEffemeridi().get("luna_leva"));
        views.setTextViewText(R.id.moonHigh, meteo.getEffemeridi().get("luna_cala"));
        views.setImageViewResource(R.id.widget_moon_icon, MeteoResourceUtil.getMoonPhaseResource(context, meteo.getEffemeridi()));

        setBackground(context, views, appWidgetId, meteo);
        return views;
    }

    /**
     * Fills the medium layout, which uses its own view ids, with the icon, temperature, city,
     * description and today's high and low. No ephemerides are shown here.
     */
    RemoteViews createMediumWidget(Context context, int appWidgetId, Meteo meteo){

        final  RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medium);

        if(meteo == null){
            setNoLocationMessage(context, views, appWidgetId);
            return views;
        }

        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);
        String tmpUnit = PreferenceManager.getDefaultSharedPreferences(context).getString("temp_unit", "c");

        views.setImageViewResource(R.id.weatherIconWidgetMini,MeteoResourceUtil.getWeatherIcon(context,meteo.getSituazione().get("simbolo")));

        String temperature = "";
        // Same conversion as in createExtraLargeWidget: "18,4°C" is shown as "18°".
        if(tmpUnit.equals("c")){
            temperature = meteo.getSituazione().get("temperatura");
            temperature = temperature.replaceAll("\\°C", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }

        }else {
            temperature = meteo.getSituazione().get("temperaturaF");
            temperature = temperature.replaceAll("\\°F", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }
        }

        views.setTextViewText(R.id.temperatureWidgetMini, temperature);
        views.setTextViewText(R.id.cityWidgetMini, meteo.getLocalita().get("nome"));
        views.setTextViewText(R.id.typologyWidgetMini, meteo.getDescrizione());

        if(tmpUnit.equals("c")){
            views.setTextViewText(R.id.TextWeatherHi, meteo.getDaily().get(0).get("max"));
            views.setTextViewText(R.id.TextWeatherLo,meteo.getDaily().get(0).get("min"));
        }else{
            views.setTextViewText(R.id.TextWeatherHi, meteo.getDaily().get(0).get("maxF"));
            views.setTextViewText(R.id.TextWeatherLo,meteo.getDaily().get(0).get("minF"));
        }

        setBackground(context, views, appWidgetId, meteo);

        return views;
    }

    /**
     * Fills the mini layout with the same fields as createMediumWidget, but under the view ids
     * that the large layouts use.
     */
    RemoteViews createMiniWidget(Context context, int appWidgetId, Meteo meteo){

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_mini);

        if(meteo == null){
            setNoLocationMessage(context, views, appWidgetId);
            return views;
        }

        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);

        String tmpUnit = PreferenceManager.getDefaultSharedPreferences(context).getString("temp_unit", "c");

        views.setImageViewResource(R.id.widgetWeatherIcon,MeteoResourceUtil.getWeatherIcon(context, meteo.getSituazione().get("simbolo")));

        String temperature = "";
        // Same truncating conversion; a Fahrenheit value of "71,9°F" is shown as "71°".
        if(tmpUnit.equals("c")){
            temperature = meteo.getSituazione().get("temperatura");
            temperature = temperature.replaceAll("\\°C", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }

        }else {
            temperature = meteo.getSituazione().get("temperaturaF");
            temperature = temperature.replaceAll("\\°F", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }
        }

        views.setTextViewText(R.id.temperatureTVWIdget, temperature);
        views.setTextViewText(R.id.cityWidget, meteo.getLocalita().get("nome"));
        views.setTextViewText(R.id.widget_weather_description, meteo.getDescrizione());

        if(tmpUnit.equals("c")){
            views.setTextViewText(R.id.high, meteo.getDaily().get(0).get("max"));
            views.setTextViewText(R.id.low,meteo.getDaily().get(0).get("min"));
        }else{
            views.setTextViewText(R.id.high, meteo.getDaily().get(0).get("maxF"));
            views.setTextViewText(R.id.low,meteo.getDaily().get(0).get("minF"));
        }

        setBackground(context, views, appWidgetId, meteo);

        return views;
    }

    /**
     * The smallest layout shows only the weather icon, the truncated temperature and the city
     * name, then gets its background.
     */
    RemoteViews createMicroWidget(Context context, int appWidgetId, Meteo meteo){

        final RemoteViews views =  new RemoteViews(context.getPackageName(), R.layout.widget_micro);
        if(meteo == null){
            setNoLocationMessage(context, views, appWidgetId);
            return views;
        }

        setContainerVisible(views);
        setButtonsIntent(context, views, appWidgetId, meteo);

        String tmpUnit = PreferenceManager.getDefaultSharedPreferences(context).getString("temp_unit", "c");

        views.setImageViewResource(R.id.weatherIconWidgetMicro,MeteoResourceUtil.getWeatherIcon(context,meteo.getSituazione().get("simbolo")));

        String temperature = "";
        // Same conversion as the other builders; a value that does not parse throws before any of
        // these views are set.
        if(tmpUnit.equals("c")){
            temperature = meteo.getSituazione().get("temperatura");
            temperature = temperature.replaceAll("\\°C", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }

        }else {
            temperature = meteo.getSituazione().get("temperaturaF");
            temperature = temperature.replaceAll("\\°F", "");
            temperature = temperature.replaceAll("\\°", "");

            if(temperature.contains(",")) {
                temperature = String.valueOf((int) Double.parseDouble(temperature.replaceAll(",", "."))) + "°";
            }else{
                temperature = String.valueOf((int) Double.parseDouble(temperature)) + "°";
            }
        }

        views.setTextViewText(R.id.temperatureWidgetMicro, temperature);
        views.setTextViewText(R.id.cityWidgetMicro, meteo.getLocalita().get("nome"));

        setBackground(context, views, appWidgetId, meteo);

        return views;

    }

}
