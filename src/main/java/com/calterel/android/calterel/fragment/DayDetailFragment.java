/*
 * Builds one page of a day-detail pager. onCreateView reads a serialized Meteo, a day index and a
 * list type from the arguments, copies that day's forecast rows into dayForecastArray and, for
 * type 0, appends marker objects (footer, marine rows, radar map, widgets). It binds the array to
 * a ListView through one of several FooterBannerAdapter subclasses. For the first day of type 0 it
 * also adds a header with realtime data, a collapsible radar map and a collapsible hourly radar
 * list. The owning DayDetailPagerFragment, if set before onCreateView, is told when the list is
 * ready and can then splice ad views in through addFooterBanner and addInternalBanner.
 */
package com.calterel.android.calterel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.SendReportActivity;
import com.calterel.android.calterel.adapter.DayForecastAdapter;
import com.calterel.android.calterel.adapter.DayForecastLongTermAdapter;
import com.calterel.android.calterel.adapter.FooterBannerAdapter;
import com.calterel.android.calterel.adapter.HourForecastAdapter;
import com.calterel.android.calterel.adapter.SeaDayForecastAdapter;
import com.calterel.android.calterel.adapter.SnowDayForecastAdapter;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.adv.NativeAdDayDetailWidget;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.ClimaticAveragesWidgetData;
import com.calterel.android.calterel.model.DayForecastBottomItem;
import com.calterel.android.calterel.model.EphemeridesWidgetData;
import com.calterel.android.calterel.model.HomeWidget;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.MarineForecast;
import com.calterel.android.calterel.model.MarineForecastHeader;
import com.calterel.android.calterel.model.MarineWaterTemperature;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AdUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.VariantUtils;
import com.calterel.android.calterel.views.RadarMapContainerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayDetailFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, DayForecastAdapter.DayForecastListener, HourForecastAdapter.OnItemRadarClick {

    /**
     * Adapter bound to hoursList; its subclass depends on type and on whether the day is long
     * term. It stays null for a type outside 0 to 4, which isListReady then reports as not ready.
     */
    private FooterBannerAdapter listAdapter;
    private ListView hoursList;
    private Meteo meteoInfo;
    private String city = "";
    /**
     * List kind taken from the arguments: 0 is the full day list, 1 to 3 use SeaDayForecastAdapter
     * and 4 uses SnowDayForecastAdapter; onItemClick, onResume and the header code also branch on
     * it.
     */
    private int type;
    private int dayIndex;
    /**
     * Chooses how addFooter places the footer banner: after the footer item when false, or at the
     * very end (with extra conditions) when true.
     */
    private boolean isThreeHourFooter = false;
    private SharedPreferences sharedPreferences;
    private View headerView = null;
    private MeteoRectangleAdView adView = null;
    private MeteoRectangleAdView internalAdView = null;
    /**
     * Bottom visible index recorded by onScroll; it is only compared with and overwritten by the
     * next scroll event.
     */
    private int previousVisibleItemIndex = -1;
    /**
     * Index in dayForecastArray where the internal banner goes, or -1 when there is none;
     * onItemClick subtracts one from positions past it so they map back to forecast rows.
     */
    private int internalAdvPos = -1;
    /**
     * Raw list shared with listAdapter that mixes forecast Maps with marker objects (footer,
     * marine rows, widgets, ad views); every change to it here is followed by notifyDataSetChanged
     * so the ListView redraws.
     */
    private ArrayList dayForecastArray = null;
    private DayDetailPagerFragment dayDetailPagerFragment = null;
    /**
     * Whether the hourly radar list in the header is expanded; it is mirrored to the
     * "isRadarOpened" preference on every toggle.
     */
    private Boolean isOpened = true;
    /**
     * Native ad in the header; it is created in onResume and destroyed again in onStop or before
     * being replaced.
     */
    private NativeAdDayDetailWidget nativeAdDayDetailWidget = null;

    /**
     * Builds the row array and adapter for the requested type, then the day-0 header, then binds
     * the adapter. The header is attached before setAdapter, which ListView needs on older API
     * levels, and listAdapter already exists before the header code calls openCloseHeaderRadarMap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_day_forecast, container, false);
        // The fragment must be created with an arguments Bundle that holds "meteo_info",
        // "selected_day_index" and "type".
        meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        dayIndex = getArguments().getInt("selected_day_index");
        type = getArguments().getInt("type");
        hoursList = view.findViewById(R.id.day_hours_list);
        hoursList.setOnItemClickListener(this);
        city = meteoInfo.getLocalita().get("nome");
        dayForecastArray = new ArrayList();
        if (type == 0) {
            final List forecast = meteoInfo.getForecast().get(dayIndex);
            // The last forecast row of the day; the day must have at least one row, since an empty
            // list makes this index -1. With 8 rows it is the row at index 7.
            final Map lastItem = (Map) forecast.get(forecast.size() - 1);
            // Rows are added by reference, so the Map changed through lastItem below is the same
            // object that is in the list and in meteoInfo.
            for (int i = 0; i < forecast.size(); i++) {
                dayForecastArray.add(forecast.get(i));
            }

            final DayForecastBottomItem footer = new DayForecastBottomItem();
            // The footer row is skipped only for days that are long term and not trihoral, the
            // same case that later selects DayForecastLongTermAdapter. The footer is still
            // configured below, because its flags decide whether the last row keeps its bottom
            // margin.
            if (!meteoInfo.isLongTerm(dayIndex) || meteoInfo.isLongTermTrihoral(dayIndex)) {
                dayForecastArray.add(footer);
            }
            // dayIndex < 6 lets comparison through only for days 0 to 5, and only for European
            // locations with the remote flag on.
            boolean canCompare =  MeteoResourceUtil.isLocationEuropean(getContext(), meteoInfo) &&
                    FirebaseRemoteConfigManager.getInstance().isCompareForecastsEnabled() && dayIndex < 6;
            // On the current day, comparison is switched off from 23:00 onward; at 22:59 the
            // earlier result is kept, at 23:15 it becomes false.
            if(dayIndex == 0 && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 23)
                canCompare = false;
            footer.setCanShowCompareForecasts(canCompare);

            // Solar data is set only when the daily list reaches this day and both keys are
            // present.
            if (dayIndex < meteoInfo.getDaily().size()) {
                if (meteoInfo.getDaily().get(dayIndex).containsKey("watt_totali") && meteoInfo.getDaily().get(dayIndex).containsKey("impianto_3kw"))
                    footer.setSolarWattData(meteoInfo.getDaily().get(dayIndex).get("watt_totali"), meteoInfo.getDaily().get(dayIndex).get("impianto_3kw"));
            }

            // Marine rows come right after the footer: a MarineForecastHeader, then one
            // MarineForecast per entry for this day. On day 0, if getAcqua is present, a
            // MarineWaterTemperature row closes the section; otherwise the last MarineForecast is
            // flagged as the last row.
            if(meteoInfo.getMarine() != null && !meteoInfo.getMarine().isEmpty()){
                if(dayIndex < meteoInfo.getMarine().size() && meteoInfo.getMarine().get(dayIndex) != null && !meteoInfo.getMarine().get(dayIndex).isEmpty()){
                    dayForecastArray.add(new MarineForecastHeader());
                    for (int mrn=0;mrn<meteoInfo.getMarine().get(dayIndex).size();mrn++) {
                        dayForecastArray.add(new MarineForecast(meteoInfo.getMarine().get(dayIndex).get(mrn)));
                    }
                    if(dayIndex == 0 && meteoInfo.getAcqua() != null){
                        dayForecastArray.add(new MarineWaterTemperature(meteoInfo.getAcqua()));
                    }else {
                        ((MarineForecast)dayForecastArray.get(dayForecastArray.size()-1)).setLastRow(true);
                    }
                    footer.setCanShowScrollForMarine(true);
                }
            }
            // When the footer has no button and no solar data, the day's last forecast row is
            // marked "last_row" so it is drawn without a bottom margin.
            if(!footer.canShowButton() && !footer.canShowSolarData()) {
                lastItem.put("last_row", "1"); // hide bottom margin
            }

            // Compared as a string on the location "lid" and passed only to DayForecastAdapter.
            boolean isSpecialLocation = meteoInfo.getLocalita().get("lid") != null && meteoInfo.getLocalita().get("lid").equals("7729");
            //settiamo la coordinate da quelle della localita selezionata
            if(dayIndex == 0 && !VariantUtils.isLightVersion() && FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarMap() && FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarWidgetMap() &&
                    HomeWidget.isWidgetEnabled(getContext(), 4)) {
                // Adds an interactive radar map row on day 0 when the remote flags and home widget
                // 4 are enabled. Commas become dots before parsing, so "45,46" gives 45.46f; a
                // value that still cannot be parsed only skips the row. While the header map is
                // open, openCloseHeaderRadarMap removes this row and puts it back when the map is
                // closed.
                try{
                    if(meteoInfo.getLocalita() != null && meteoInfo.getLocalita().get("lat") != null && meteoInfo.getLocalita().get("lon") != null) {
                        String lat = meteoInfo.getLocalita().get("lat");
                        String lon = meteoInfo.getLocalita().get("lon");
                        float latitude = Float.parseFloat(lat.replaceAll(",", "."));
                        float longitude = Float.parseFloat(lon.replaceAll(",", "."));
                        dayForecastArray.add(new InteractiveRadarMapWidget(latitude, longitude, meteoInfo.getLocalita().get("nome")));
                    }
                }
                catch (NumberFormatException exception){
                    exception.printStackTrace();
                }
            }
            hoursList.setDivider(null);
            hoursList.setDividerHeight(0);

            // Widget rows come last and never on the light variant: ephemerides under widget 8 and
            // a remote flag, climatic averages under widget 9 for Italian locations on the same
            // days that get a footer. addFooter scans for these types to place the banner before
            // them.
            if(!VariantUtils.isLightVersion()) {
                if (HomeWidget.isWidgetEnabled(getContext(), 8) && FirebaseRemoteConfigManager.getInstance().isEphemeridesWidgetEnabled())
                    dayForecastArray.add(new EphemeridesWidgetData(meteoInfo, dayIndex));

                if(!meteoInfo.isLongTerm(dayIndex) || meteoInfo.isLongTermTrihoral(dayIndex)){
                    if (HomeWidget.isWidgetEnabled(getContext(), 9) && MeteoResourceUtil.isLocationItalian(meteoInfo) && FirebaseRemoteConfigManager.getInstance().isClimaticAveragesWidgetEnabled())
                        dayForecastArray.add(new ClimaticAveragesWidgetData(meteoInfo, dayIndex));
                }
            }


            // Long-term days that are not trihoral get the long-term adapter, which has no
            // DayForecastListener, so compare and scroll-to-marine callbacks only come from
            // DayForecastAdapter.
            if (meteoInfo.isLongTerm(dayIndex) && !meteoInfo.isLongTermTrihoral(dayIndex)) {
                listAdapter = new DayForecastLongTermAdapter(getActivity(), dayForecastArray, city, getChildFragmentManager(), meteoInfo, dayIndex);
            } else {
                listAdapter = new DayForecastAdapter(getActivity(), dayForecastArray, city,
                        isSpecialLocation, getChildFragmentManager(), meteoInfo, dayIndex);
                ((DayForecastAdapter)listAdapter).setDayForecastListener(this);
            }

        } else if (type == 1 || type == 2 || type == 3) { // marine day list

            // Sea lists copy the day's rows unchanged, with no footer or widgets.
            final List forecast = meteoInfo.getForecast().get(dayIndex);
            for (int i = 0; i < forecast.size(); i++) {
                dayForecastArray.add(forecast.get(i));
            }
            listAdapter = new SeaDayForecastAdapter(getActivity(), dayForecastArray);
        } else if (type == 4) { // snow day list

            final List forecast = meteoInfo.getForecast().get(dayIndex);
            for (int i = 0; i < forecast.size(); i++) {
                dayForecastArray.add(forecast.get(i));
            }
            listAdapter = new SnowDayForecastAdapter(getActivity(), dayForecastArray);
        }


        // Inflated for every type because the radar-forecast block below reads its views whatever
        // the type; it is attached to the list only for type 0, day 0.
        headerView = inflater.inflate(R.layout.view_list_item_header_day_detail, null);

        if(type == 0) {
            if (dayIndex == 0) {
                View headerContainer = headerView.findViewById(R.id.header_day_live_weather_container);
                View reportButton = headerView.findViewById(R.id.send_report_button);
                // Same action as tapping list position 0 in onItemClick: it calls
                // setSkipLoadInterstitial(true) on MainActivity, then opens SendReportActivity
                // with the city name and the current situation symbol as "bg_id".
                reportButton.setOnClickListener(view1 -> {
                    ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
                    final Intent sendReportIntent = new Intent(
                            getActivity(),
                            SendReportActivity.class);
                    sendReportIntent.putExtra("alt", true);
                    sendReportIntent.putExtra("city", meteoInfo.getLocalita().get("nome"));
                    sendReportIntent.putExtra("bg_id", meteoInfo.getSituazione().get("simbolo"));
                    startActivity(sendReportIntent);
                });

                // Stored in the field, and read below for the temperature unit.
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Any exception in the header code is swallowed. Because headerContainer is made
                // visible only at the end, a failure at any step leaves it in its inflated state,
                // and views not yet reached stay unfilled.
                try {
                    if (meteoInfo.getMergedRealTime() != null) {
                        HashMap<String, String> realTimeData = meteoInfo.getMergedRealTime();

                        TextView radarLabelView = (TextView) headerView.findViewById(R.id.radar_label);
                        if (realTimeData.get("title") != null)
                            radarLabelView.setText(realTimeData.get("title").trim());
                        // "ora" is split on the colon, so "14:30" gives hour "14" and minutes
                        // "30"; any other shape leaves both labels untouched, and a missing "ora"
                        // throws into the outer catch.
                        String[] timesplit = realTimeData.get("ora").split(":");
                        if (timesplit.length == 2) {
                            String hour = timesplit[0];
                            String minutes = timesplit[1];
                            TextView hourLabelView = (TextView) headerView.findViewById(R.id.radar_hour_label);
                            hourLabelView.setText(hour);
                            TextView minutesLabelView = (TextView) headerView.findViewById(R.id.radar_minute_label);
                            minutesLabelView.setText(minutes);
                        }
                        ImageView weatherIconView = (ImageView) headerView.findViewById(R.id.radar_hour_w_icon);
                        weatherIconView.setImageResource(MeteoResourceUtil.getWeatherIcon(getContext(), realTimeData.get("simbolo")));
                        ImageView flagIconVie = (ImageView) headerView.findViewById(R.id.radar_flag_icon);
                        // The flag icon is shown only for a non-blank "flag" value and hidden
                        // otherwise.
                        if(realTimeData.get("flag") != null && !realTimeData.get("flag").isBlank()) {
                            flagIconVie.setVisibility(View.VISIBLE);
                            flagIconVie.setImageResource(MeteoResourceUtil.getFlagIcon(getContext(), realTimeData.get("flag")));
                        }else{
                            flagIconVie.setVisibility(View.GONE);
                        }

                        RelativeLayout testTubeContainer = (RelativeLayout) headerView.findViewById(R.id.test_tube_container);
                        String precipitazioniIco = realTimeData.get("precipitazioni_ico");
                        // Fill level read from "precipitazioni_ico"; null, "", "0" or a
                        // non-numeric value all leave it at 0, which hides the tube.
                        int progress = 0;
                        if(precipitazioniIco != null && !precipitazioniIco.equalsIgnoreCase("") && !precipitazioniIco.equalsIgnoreCase("0")){
                            try{
                                progress = Integer.valueOf(precipitazioniIco);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The tube is drawn only with some precipitation and when Dips does not
                        // report a small or zoomed screen.
                        if(progress > 0 && !Dips.isScreenSmallOrZoomed((getContext()))) {
                            testTubeContainer.setVisibility(View.VISIBLE);
                            ImageView testTube = (ImageView) headerView.findViewById(R.id.test_tube_view);
                            int color;
                            try {
                                // A missing or unparsable colour string falls back to
                                // primary_color.
                                color = Color.parseColor(realTimeData.get("precipitazioni_colore"));
                            } catch (Exception e) {
                                color = getContext().getColor(R.color.primary_color);
                            }
                            // The tube height minus its padding is the full-scale height; the fill
                            // is that times the percentage, multiplied before dividing so integer
                            // maths keeps precision. With 100 px and 10 px padding, 90 px full
                            // scale and progress 40 give 36 px.
                            int heightNeeded = getContext().getResources().getDimensionPixelSize(R.dimen.test_tube_height) - getContext().getResources().getDimensionPixelSize(R.dimen.test_tube_padding);
                            int heightProgress = heightNeeded * progress / 100;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) testTube.getLayoutParams();
                            params.height = heightProgress;
                            testTube.setLayoutParams(params);

                            if (testTube.getDrawable() instanceof GradientDrawable) {
                                // mutate() gives this view its own drawable state, so the colour
                                // change does not spread to other users of the same drawable.
                                GradientDrawable gradientDrawable = (GradientDrawable) testTube.getDrawable().mutate();
                                if(gradientDrawable != null)
                                    gradientDrawable.setColor(color);
                            }
                        }
                        else {
                            testTubeContainer.setVisibility(View.GONE);
                        }

                        TextView hourPrecLabelView = (TextView) headerView.findViewById(R.id.radar_hour_prec_label);
                        String text = realTimeData.get("precipitazioni_descr");
                        String suffix = realTimeData.get("precipitazioni_valore");
                        // Prefers "precipitazioni_descr", with "precipitazioni_valore" on a second
                        // line when present, and falls back to the symbol's description when there
                        // is no descr text.
                        if (text != null && !text.isEmpty()) {
                            if (suffix != null && !suffix.isEmpty()) {
                                hourPrecLabelView.setText(text + "\n" + suffix);
                            } else {
                                hourPrecLabelView.setText(text);
                            }
                        } else {
                            hourPrecLabelView.setText(MeteoResourceUtil.getDescrizioneSimbolo(meteoInfo, realTimeData.get("simbolo"), false));
                        }
                        TextView hourTempLabelView = (TextView) headerView.findViewById(R.id.radar_hour_temp_label);
                        TextView fahrenheitLabelView = (TextView) headerView.findViewById(R.id.fahrenheit_label);
                        // Defaults to Celsius; INVISIBLE rather than GONE keeps the Fahrenheit
                        // label's space so the layout does not shift.
                        String tempUnit = sharedPreferences.getString("temp_unit", "c");
                        if (tempUnit.equalsIgnoreCase("f")) {
                            fahrenheitLabelView.setVisibility(View.VISIBLE);
                        } else {
                            fahrenheitLabelView.setVisibility(View.INVISIBLE);
                        }
                        String temp = MeteoResourceUtil.getPrefferedTemp(getContext(), realTimeData, "temperatura");

                        if (temp != null) {
                            String tempFormatted = temp;
                            // On small or zoomed screens the value is cut to a whole number by an
                            // int cast toward zero: "12.7°" becomes "12°", "-3.6°" becomes "-3°".
                            // If parsing fails, for example with a comma decimal, the original
                            // text is kept.
                            if (Dips.isScreenSmallOrZoomed(getContext())) {
                                try {
                                    tempFormatted = ((int) Float.parseFloat(temp.replace("°", ""))) + "°";
                                } catch (Exception e) {
                                }
                            }
                            // Drops the "C" and turns a decimal comma into a dot, so "12,7°C"
                            // shows as "12,7" with a dot and the degree sign: "12.7°".
                            hourTempLabelView.setText(tempFormatted.replace("C", "").replace(",", "."));
                        }
                        TextView hourWindLabelView = (TextView) headerView.findViewById(R.id.radar_hour_wind_label);
                        ImageView hourWindImageView = (ImageView) headerView.findViewById(R.id.radar_hour_wind_ico);
                        // Reuses text for the wind value; the "km/h" unit is stripped from the
                        // label.
                        text = MeteoResourceUtil.getPrefferedWind(getContext(), realTimeData, "wind");

                        if (text != null) {
                            hourWindLabelView.setText(text.replace("km/h", ""));
                            // The arrow icon appears only when "wind_ico" is non-empty; its
                            // circular background takes "wind_color", or primary_color when that
                            // is missing or unparsable.
                            if (realTimeData.get("wind_ico") != null && !realTimeData.get("wind_ico").equals("")) {
                                hourWindImageView.setImageResource(R.drawable.wind_arrow_icon);
                                hourWindImageView.setBackgroundResource(R.drawable.circular_background_colored);
                                if (hourWindImageView.getBackground() instanceof GradientDrawable) {
                                    GradientDrawable gradientDrawable = (GradientDrawable) hourWindImageView.getBackground().mutate();
                                    if (realTimeData.get("wind_color") != null && !realTimeData.get("wind_color").isEmpty()) {
                                        try {
                                            int color = Color.parseColor(realTimeData.get("wind_color"));
                                            gradientDrawable.setColor(color);
                                        } catch (Exception e) {
                                            gradientDrawable.setColor(getContext().getColor(R.color.primary_color));
                                        }
                                    } else {
                                        gradientDrawable.setColor(getContext().getColor(R.color.primary_color));
                                    }
                                }
                                // A non-numeric "wind_rotation" throws into the outer catch. A
                                // missing or empty one leaves the arrow at 0 degrees.
                                int newRotation = 0;
                                if(realTimeData.get("wind_rotation") != null && !realTimeData.get("wind_rotation").equals("")) {
                                    newRotation = Integer.parseInt(realTimeData.get("wind_rotation"));
                                }
                                // A zero-length animation with fillAfter turns the arrow at once
                                // about its centre to the wind angle and holds it there; "90"
                                // points it a quarter turn clockwise.
                                RotateAnimation rotationAnimation = new RotateAnimation(0f, newRotation,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotationAnimation.setDuration(0);
                                rotationAnimation.setRepeatCount(0);
                                rotationAnimation.setFillAfter(true);

                                hourWindImageView.startAnimation(rotationAnimation);
                            } else {
                                hourWindImageView.setImageDrawable(null);
                            }
                        } else {
                            hourWindImageView.setImageDrawable(null);
                        }
                        TextView stationsButton = (TextView) headerView.findViewById(R.id.radar_cta_button);
                        // Starts true and is cleared only for the light variant, where the
                        // stations button is also hidden.
                        boolean showStations = true;
                        if(VariantUtils.isLightVersion()){
                            stationsButton.setVisibility(View.GONE);
                            showStations = false;
                        }else{
                            stationsButton.setText(R.string.day_header_stations_button);
                        }

                        // The light variant hides the whole realtime map block, so none of the map
                        // listeners below are set.
                        if(VariantUtils.isLightVersion()){
                            headerView.findViewById(R.id.radar_realtime_map_container).setVisibility(View.GONE);
                        }else{
                            View radarMapOuterContainer = headerView.findViewById(R.id.radar_map_outer_container);
                            // Close always closes, while the toggle opens only when the outer
                            // container is currently GONE.
                            headerView.findViewById(R.id.radar_map_close_button).setOnClickListener(v -> {
                                openCloseHeaderRadarMap(false);
                            });

                            headerView.findViewById(R.id.radar_map_open_close_button).setOnClickListener(v -> {
                                openCloseHeaderRadarMap(radarMapOuterContainer.getVisibility() == View.GONE);
                            });
                            // Opens the full radar screen for the location; coordinates that
                            // cannot be parsed make the tap do nothing.
                            headerView.findViewById(R.id.radar_map_click).setOnClickListener(v -> {
                                try{
                                    String lat = meteoInfo.getLocalita().get("lat");
                                    String lon = meteoInfo.getLocalita().get("lon");
                                    float latitude = Float.parseFloat(lat.replaceAll(",", "."));
                                    float longitude = Float.parseFloat(lon.replaceAll(",", "."));
                                    FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(latitude,longitude, meteoInfo.getLocalita().get("nome")));
                                }
                                catch (NumberFormatException exception){

                                }
                            });

                            // Wires the embedded map view to this fragment's child FragmentManager
                            // and its containers; any failure leaves it unconfigured without
                            // notice.
                            try {
                                String lat = meteoInfo.getLocalita().get("lat");
                                String lon = meteoInfo.getLocalita().get("lon");
                                float latitude = Float.parseFloat(lat.replaceAll(",", "."));
                                float longitude = Float.parseFloat(lon.replaceAll(",", "."));
                                RadarMapContainerView radarMapContainerView = headerView.findViewById(R.id.radar_map_container_view);
                                radarMapContainerView.setInteractiveRadarMapWidget(new InteractiveRadarMapWidget(latitude, longitude, meteoInfo.getLocalita().get("nome")));
                                radarMapContainerView.setChildFragmentManager(getChildFragmentManager());
                                radarMapContainerView.setFragmentContainerID(R.id.radar_map_inner_container_view);
                                radarMapContainerView.setWidgetContainer(headerView.findViewById(R.id.radar_realtime_map_container));
                            }catch (Exception e){
                            }

                            // The header map starts open when the realtime data asks for it or
                            // reports any precipitation; a missing "precipitazioni" value counts
                            // as no precipitation.
                            if(meteoInfo.getMergedRealTime() != null && (meteoInfo.getMergedRealTime().get("apri_mappa_radar") != null && ((String) meteoInfo.getMergedRealTime().get("apri_mappa_radar")).equalsIgnoreCase("1") || meteoInfo.getMergedRealTime().get("precipitazioni") != null && !((String) meteoInfo.getMergedRealTime().get("precipitazioni")).isEmpty())){
                                // Opening the map here also removes the radar map row that was
                                // added to the list, so the two maps are never shown together.
                                openCloseHeaderRadarMap(true);
                            }
                        }

                        headerView.findViewById(R.id.header_day_radar_container).setVisibility(View.VISIBLE);
                        // Copied into an effectively final local so the click lambda can capture
                        // it.
                        boolean finalShowStations = showStations;
                        // The whole radar block is clickable and opens the stations view of the
                        // radar screen when showStations is set; on the light variant the tap is
                        // ignored.
                        headerView.findViewById(R.id.header_day_radar_container).setOnClickListener(v -> {
                            if(VariantUtils.isLightVersion())
                                return;
                            try{
                                String lat = meteoInfo.getLocalita().get("lat");
                                String lon = meteoInfo.getLocalita().get("lon");
                                float latitude = Float.parseFloat(lat.replaceAll(",", "."));
                                float longitude = Float.parseFloat(lon.replaceAll(",", "."));
                                if (finalShowStations)
                                    FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newCentralineInstance(latitude, longitude, meteoInfo.getLocalita().get("nome")));
                                else {
                                    FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(latitude, longitude, meteoInfo.getLocalita().get("nome")));
                                }
                            }
                            catch (NumberFormatException exception){

                            }
                        });

                        headerContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }

                // The header takes list position 0 for type 0, day 0, which is why onItemClick
                // subtracts one from later positions.
                hoursList.addHeaderView(headerView);
            }
        }


        // The hourly radar list uses views from headerView for any type, but it is only visible on
        // screen when that header was added to the list.
        if(meteoInfo.getRadarForecast() != null){
            View hourlyContainerLL = headerView.findViewById(R.id.hourly_day_container);
            if(!meteoInfo.getRadarForecast().isEmpty()){
                ImageView arrowImage = headerView.findViewById(R.id.arrowOpenClose);

                List<Map<String, String>> items = meteoInfo.getRadarForecast();
                RecyclerView hourlyListView = headerView.findViewById(R.id.hourly_list_view);
                hourlyListView.setHasFixedSize(true);
                hourlyListView.setLayoutManager(new LinearLayoutManager(getContext()));
                HourForecastAdapter hourForecastAdapter = new HourForecastAdapter(getContext(), items);
                hourForecastAdapter.setOnItemRadarClickListener(this);
                hourlyListView.setAdapter(hourForecastAdapter);
                hourlyContainerLL.setVisibility(View.VISIBLE);
                // The expanded state comes from the shared "isRadarOpened" preference, true when
                // unset. A collapsed start turns the arrow by 180 degrees so it points the other
                // way from the open state.
                if (readFromSharedPreferencesBoolean(getContext(), "isRadarOpened")) {
                    hourlyListView.setVisibility(View.VISIBLE);
                    isOpened = true;
                } else {
                    hourlyListView.setVisibility(View.GONE);
                    isOpened = false;
                    arrowImage.setRotation(arrowImage.getRotation() + 180);
                }
                // Each tap flips the list, saves the new state to the preference so later pages
                // and launches start the same way, and adds 180 degrees to the arrow: 0 to 180 on
                // collapse, 180 to 360 on reopening.
                arrowImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getOpened()) {
                            hourlyListView.setVisibility(View.GONE);
                            setOpened(false);
                            writeToSharedPreferencesBoolean(getContext(), "isRadarOpened", getOpened());
                            arrowImage.setRotation(arrowImage.getRotation() + 180);
                        } else {
                            hourlyListView.setVisibility(View.VISIBLE);
                            setOpened(true);
                            writeToSharedPreferencesBoolean(getContext(), "isRadarOpened", getOpened());
                            arrowImage.setRotation(arrowImage.getRotation() + 180);
                        }
                    }
                });
            }
            else{
                hourlyContainerLL.setVisibility(View.GONE);
            }
        }


        hoursList.setAdapter(listAdapter);

        // The pager is notified only if setDayDetailPagerFragment was called before the view was
        // created.
        if (dayDetailPagerFragment != null) {
            dayDetailPagerFragment.onListReady(this, dayIndex);
        }
        return view;
    }

    /**
     * Swaps between the header map and the in-list radar map row. Opening shows the container,
     * sets the label to radar_close, turns the arrow to 90 degrees and removes the first
     * InteractiveRadarMapWidget from the array. Closing hides the container, sets radar_open,
     * turns the arrow to 270 degrees and, under the same flags onCreateView checks, inserts a new
     * widget before the last array item. With 12 items it goes at index 11. listAdapter must
     * already exist, since both paths refresh it.
     */
    private void openCloseHeaderRadarMap(boolean open) {
        View radarMapOuterContainer = headerView.findViewById(R.id.radar_map_outer_container);
        TextView openCloseLabelView = headerView.findViewById(R.id.radar_map_open_close_label);
        ImageView openCloseImageView = headerView.findViewById(R.id.radar_map_open_close_image);

        if(open){
            radarMapOuterContainer.setVisibility(View.VISIBLE);
            openCloseLabelView.setText(R.string.radar_close);
            openCloseImageView.setRotation(90);
            for (int i = 0; i < dayForecastArray.size(); i++) {
                if (dayForecastArray.get(i) instanceof InteractiveRadarMapWidget) {
                    dayForecastArray.remove(i);
                    break;
                }
            }
            listAdapter.notifyDataSetChanged();
        }
        else{
            radarMapOuterContainer.setVisibility(View.GONE);
            openCloseLabelView.setText(R.string.radar_open);
            openCloseImageView.setRotation(270);

            if(!VariantUtils.isLightVersion() && FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarMap() && FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarWidgetMap() &&
                HomeWidget.isWidgetEnabled(getContext(), 4)) {
                dayForecastArray.add(dayForecastArray.size()-1, new InteractiveRadarMapWidget(Float.parseFloat(meteoInfo.getLocalita().get("lat").replaceAll(",", ".")),
                        Float.parseFloat(meteoInfo.getLocalita().get("lon").replaceAll(",", ".")),
                        meteoInfo.getLocalita().get("nome")));
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads a boolean from the default preferences, true when the key was never written, so the
     * hourly list starts expanded on first use.
     */
    public static Boolean readFromSharedPreferencesBoolean(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(key, true);
    }

    /**
     * apply() saves in the background, so a read right afterwards in the same process already sees
     * the new value.
     */
    public static void writeToSharedPreferencesBoolean(Context context, String key, Boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private Boolean getOpened() {
        return isOpened;
    }

    private void setOpened(Boolean opened) {
        isOpened = opened;
    }

    /**
     * Empties the outgoing bundle, so nothing is kept per instance; a recreated fragment rebuilds
     * its view from its arguments alone.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.clear();
    }

    /**
     * Maps a tapped list position back to a row. For type 0, day 0, position 0 is the header and
     * opens the report screen, and other positions drop by one. Positions past the internal banner
     * drop by one more. With the banner at 3, tapping list position 6 gives 5, then forecast index
     * 4. View type 0 opens HourDetailFragment for that forecast row, with "ora" parsed as the hour
     * (0 when missing). View type 4 opens it for a marine row, flagged "is_marine".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == 0 && dayIndex == 0) {
            if (position <= 0) {
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
                final Intent sendReportIntent = new Intent(
                        getActivity(),
                        SendReportActivity.class);
                sendReportIntent.putExtra("alt", true);
                sendReportIntent.putExtra("city", meteoInfo.getLocalita().get("nome"));
                sendReportIntent.putExtra("bg_id", meteoInfo.getSituazione().get("simbolo"));
                startActivity(sendReportIntent);
                return;
            } else {
                position--;
            }
        }

        if(listAdapter != null){
            int posInternal = position;
            if(internalAdvPos != -1 && position > internalAdvPos){
                posInternal--;
            }

            if(listAdapter.getItemViewType(position) == 0) {
                Fragment fragment = new HourDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("meteo_info", meteoInfo);
                bundle.putInt("day", dayIndex);
                bundle.putInt("pos", posInternal);
                int hour = meteoInfo.getForecast().get(dayIndex) != null
                        && posInternal < ((List)meteoInfo.getForecast().get(dayIndex)).size()
                        && ((List)meteoInfo.getForecast().get(dayIndex)).get(posInternal) != null
                        && ((Map)((List)meteoInfo.getForecast().get(dayIndex)).get(posInternal)).get("ora") != null
                        && !((String)((Map)((List)meteoInfo.getForecast().get(dayIndex)).get(posInternal)).get("ora")).isEmpty() ?
                        Integer.parseInt((String) ((Map) ((List) meteoInfo.getForecast().get(dayIndex)).get(posInternal)).get("ora")) : 0;
                bundle.putInt("hour", hour);
                fragment.setArguments(bundle);
                FragmentsManager.getInstance().showCustomFragment(R.id.day_content_container, fragment);
            }
            else if(listAdapter.getItemViewType(position) == 4) {
                Fragment fragment = new HourDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("meteo_info", meteoInfo);
                bundle.putInt("day", dayIndex);
                // The marine hour is read from the MarineForecast at the adjusted list position;
                // an empty or missing "ora" gives 0.
                int hour = dayForecastArray != null && posInternal < dayForecastArray.size()
                        && dayForecastArray.get(posInternal) != null
                        && ((MarineForecast) dayForecastArray.get(position)).getData().get("ora") != null
                        && !((String)((MarineForecast) dayForecastArray.get(position)).getData().get("ora")).isEmpty() ?
                        Integer.parseInt((String) ((MarineForecast) dayForecastArray.get(position)).getData().get("ora")) : 0;
                bundle.putBoolean("is_marine", true);
                bundle.putInt("hour", hour);
                fragment.setArguments(bundle);
                FragmentsManager.getInstance().showCustomFragment(R.id.day_content_container, fragment);
            }
        }
    }

    /**
     * Runs only while addFooter has registered this listener. It ignores empty or detached states
     * and clamps the bottom visible index to totalItemCount - 2: first 3 and 5 visible give 7, cut
     * to 6 when there are 8 items. When the top visible row has view type 4, the pager shows its
     * marine subtitle and a "marine forecasts - city" title; otherwise it shows the day subtitle.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if(visibleItemCount == 0)
            return;
        if (getActivity() == null || !DayDetailFragment.this.isAdded())
            return;

        // what is the bottom item that is visible
        int last = firstVisibleItem + visibleItemCount-1;
        if(last > totalItemCount-2)
            last = totalItemCount-2;

        if (listAdapter != null && dayDetailPagerFragment != null && firstVisibleItem < listAdapter.getCount()) {

            if(listAdapter.getItemViewType(firstVisibleItem) == 4){
                if(dayDetailPagerFragment.getDaySubtitle() != null)
                    dayDetailPagerFragment.getDaySubtitle().setVisibility(View.GONE);

                if(dayDetailPagerFragment.getMarineSubtitle() != null)
                    dayDetailPagerFragment.getMarineSubtitle().setVisibility(View.VISIBLE);

                if(dayDetailPagerFragment.getMarineForecastTV() != null) {
                    dayDetailPagerFragment.getMarineForecastTV().setText(getString(R.string.marine_forecasts) + " - " + city);
                    dayDetailPagerFragment.getMarineForecastTV().setVisibility(View.VISIBLE);
                }
            }else{
                if(dayDetailPagerFragment.getDaySubtitle() != null)
                    dayDetailPagerFragment.getDaySubtitle().setVisibility(View.VISIBLE);

                if(dayDetailPagerFragment.getMarineSubtitle() != null)
                    dayDetailPagerFragment.getMarineSubtitle().setVisibility(View.GONE);

                if(dayDetailPagerFragment.getMarineForecastTV() != null)
                    dayDetailPagerFragment.getMarineForecastTV().setVisibility(View.GONE);

            }
        }
        if (last == previousVisibleItemIndex) {
            return;
        }
        previousVisibleItemIndex = last;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The native header ad exists only for type 0, day 0, where the header is attached.
        if(type == 0 && dayIndex == 0){

            try{
                String time = meteoInfo.getLastUpdate();
                // The hour is the text before the first colon of the last-update time, so "9:45"
                // gives 9. A time without a colon, or with a non-numeric hour, throws into the
                // silent catch and no ad is loaded.
                int endIndex =  time.indexOf(":");
                long hour = Integer.parseInt(time.substring(0, endIndex));
                long delta = FirebaseRemoteConfigManager.getInstance().getAdvDayNativeDetailHourThreshold();
                // Below the remote hour threshold, or in the ad test mode, any previous ad is
                // destroyed and the container emptied before a new one is inflated, so at most one
                // native ad sits in the header after each resume.
                if(hour < delta || AdUtils.isOutbrainTest()){
                    if(nativeAdDayDetailWidget != null){
                        nativeAdDayDetailWidget.destroyAd();
                        nativeAdDayDetailWidget = null;
                    }
                    FrameLayout header_day_native_ad_container = headerView.findViewById(R.id.header_day_native_ad_container);
                    header_day_native_ad_container.removeAllViews();
                    nativeAdDayDetailWidget = NativeAdDayDetailWidget.inflateAndLoad(getContext(), header_day_native_ad_container);
                    header_day_native_ad_container.addView(nativeAdDayDetailWidget);
                }
            }catch (Exception e){

            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onResume: the ad view is detached and destroyed on every stop and rebuilt on
        // the next resume.
        if(nativeAdDayDetailWidget != null){
            FrameLayout header_day_native_ad_container = headerView.findViewById(R.id.header_day_native_ad_container);
            header_day_native_ad_container.removeView(nativeAdDayDetailWidget);
            nativeAdDayDetailWidget.destroyAd();
            nativeAdDayDetailWidget = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Stores the banner and its placement mode, then splices it into the list; this also registers
     * the scroll listener that drives the marine titles.
     */
    public void addFooterBanner(MeteoRectangleAdView adView, boolean isThreeHourFooter) {
        this.adView = adView;
        this.isThreeHourFooter = isThreeHourFooter;
        addFooter();
    }

    /**
     * Stores the insert position before adding, since onItemClick relies on internalAdvPos to
     * correct tapped positions.
     */
    public void addInternalBanner(MeteoRectangleAdView adView, int internalAdvPos) {
        this.internalAdView = adView;
        this.internalAdvPos = internalAdvPos;
        addInternalBanner();
    }

    /**
     * True once onCreateView has built both the array and an adapter.
     */
    public boolean isListReady() {
        return listAdapter != null && dayForecastArray != null;
    }

    /**
     * Unregisters the scroll listener along with the banner, so onScroll stops updating the pager
     * titles until a footer is added again.
     */
    public void removeFooter() {
        if (hoursList != null) {
            hoursList.setOnScrollListener(null);
        }
        if (dayForecastArray != null && adView != null) {
            dayForecastArray.remove(adView);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        this.adView = null;
    }

    /**
     * Removes the stored internal banner from the array by identity and refreshes the list.
     */
    public void removeInternalBanner() {
        if (dayForecastArray != null && internalAdView != null) {
            dayForecastArray.remove(internalAdView);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        this.internalAdView = null;
    }

    /**
     * Places adView in dayForecastArray. It is removed first, so repeated calls move it rather
     * than add it twice. In normal mode it goes right after the DayForecastBottomItem, or before
     * the first ephemerides or climatic-averages widget, whichever the scan meets first, else at
     * the end. With rows 0 to 7 and the footer at 8, it lands at 9. In three-hour mode it is
     * appended only when at least two ephemerides, climatic-averages or marine-header markers
     * exist, and otherwise left out.
     */
    private void addFooter() {
        if (hoursList != null) {
            hoursList.setOnScrollListener(this);
        }
        if (adView != null) {
            if (dayForecastArray == null) {
                dayForecastArray = new ArrayList();
            }
            dayForecastArray.remove(adView);
            if (!dayForecastArray.contains(adView)) {
                if (!isThreeHourFooter) {
                    boolean added = false;
                    for (int i=0; i<dayForecastArray.size(); i++){
                        if(dayForecastArray.get(i) instanceof DayForecastBottomItem){
                            dayForecastArray.add(i+1, adView);
                            added = true;
                            break;
                        }
                        else if(dayForecastArray.get(i) instanceof EphemeridesWidgetData){
                            dayForecastArray.add(i, adView);
                            added = true;
                            break;
                        }
                        else if(dayForecastArray.get(i) instanceof ClimaticAveragesWidgetData){
                            dayForecastArray.add(i, adView);
                            added = true;
                            break;
                        }
                    }
                    if(!added)
                        dayForecastArray.add(adView);
                } else {
                    int count = 0;
                    for (int i=0; i<dayForecastArray.size(); i++){
                        if(dayForecastArray.get(i) instanceof EphemeridesWidgetData || dayForecastArray.get(i) instanceof ClimaticAveragesWidgetData || dayForecastArray.get(i) instanceof MarineForecastHeader) {
                            count++;
                        }
                    }
                    if(count >= 2)
                        dayForecastArray.add(adView);
                }
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inserts FragmentsManager's internal rectangle ad view at internalAdvPos, only when that
     * index is inside the array. With 10 items, position 9 is inserted and position 10 is skipped.
     */
    private void addInternalBanner() {
        if (internalAdView != null) {
            if (dayForecastArray != null) {
                if(dayForecastArray.size() > internalAdvPos) {
                    if (!dayForecastArray.contains(internalAdView)) {
                        dayForecastArray.add(internalAdvPos, FragmentsManager.getInstance().getInternalRectAdView());
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Must be called before onCreateView for the onListReady callback, and is needed for onScroll
     * to update the pager titles.
     */
    public void setDayDetailPagerFragment(DayDetailPagerFragment dayDetailPagerFragment) {
        this.dayDetailPagerFragment = dayDetailPagerFragment;
    }

    /**
     * Reads "detail_hour_three" (true when unset) and passes it to CompareForecastsFragment.create
     * as the unit flag, along with the day and a fixed true.
     */
    @Override
    public void onCompareForecastsClicked() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final boolean showUnit = sharedPreferences.getBoolean("detail_hour_three", true);
        CompareForecastsFragment compareForecastsFragment = CompareForecastsFragment.create(meteoInfo, dayIndex, true, showUnit);

        FragmentsManager.getInstance().setContentFragment(compareForecastsFragment);
    }

    @Override
    public void onScrollToMarineClicked() {
        // Scrolls smoothly over 100 ms to the adapter count position, which is the bottom of the
        // list.
        hoursList.smoothScrollToPositionFromTop(listAdapter.getCount(), 0, 100);
    }

    /**
     * Opens the radar detail for one hourly row; the row map is cast to Serializable for the
     * Bundle, so the adapter must supply a serializable map.
     */
    @Override
    public void onItemRadarClick(Map<String, String> item) {
        Fragment fragment = new HourDetailRadarFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("meteo_info", (Serializable) item);
        fragment.setArguments(bundle);
        FragmentsManager.getInstance().showCustomFragment(R.id.day_content_container, fragment);
    }
}
