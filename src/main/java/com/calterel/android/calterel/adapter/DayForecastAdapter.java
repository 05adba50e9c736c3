/*
 * Builds the rows of a list that shows one day's forecast, where each position may hold a
 * different kind of row: hourly weather, a solar-and-compare bar, a banner, a marine header,
 * hourly marine rows, sea water temperature, an interactive radar map, a marine button,
 * ephemerides and climatic averages. getView checks getItemViewType(position) and casts the
 * element in data at that position to the model for that type, so the type numbers and the element
 * classes must agree. The constructor flags showTide and showMarineTitle change both the marine
 * header and the marine rows, so their columns stay aligned. meteoInfo and childFragmentManager
 * are only read by the radar row, and the listener set through setDayForecastListener is only read
 * when the compare button is clicked.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.RadarMapsNewFragment;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.ClimaticAveragesWidgetData;
import com.calterel.android.calterel.model.DayForecastBottomItem;
import com.calterel.android.calterel.model.EphemeridesWidgetData;
import com.calterel.android.calterel.model.HighlightMenuTag;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.MarineForecast;
import com.calterel.android.calterel.model.MarineWaterTemperature;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.views.HomeClimaticAveragesWidget;
import com.calterel.android.calterel.views.HomeEffemeridiWidget;
import com.calterel.android.calterel.views.RadarMapContainerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Relies on the inherited context and data fields and on getItemViewType. Elements of data are
 * Map<String,String> for type 0, DayForecastBottomItem for 1, MarineForecast for 4,
 * MarineWaterTemperature for 5, EphemeridesWidgetData for 8 and ClimaticAveragesWidgetData for 9.
 */
public class DayForecastAdapter extends FooterBannerAdapter {


    /**
     * Callbacks for clicks inside rows; of these, only onCompareForecastsClicked is called from
     * this adapter, by the compare button in the bottom bar.
     */
    public interface DayForecastListener {
        void onCompareForecastsClicked();
        void onScrollToMarineClicked();
    }

    /**
     * When true, the marine header and the marine rows show the tide column and hide the wave
     * direction column.
     */
    private boolean showTide;
    /**
     * Only passed on to the radar map view in type 6 rows; it stays null with the first
     * constructor.
     */
    FragmentManager childFragmentManager;
    /**
     * Its location map supplies the "lat", "lon" and "nome" strings used by the radar row's click
     * handlers.
     */
    private Meteo meteoInfo;
    /**
     * Only used to tell the ephemerides widget whether this is the first day (dayIndex == 0); left
     * at 0 by the first and third constructors.
     */
    private int dayIndex = 0;
    /**
     * When false, the marine header hides its unit text and gets a 10-pixel-unit top margin
     * instead.
     */
    private boolean showMarineTitle = true;
    /**
     * Null until setDayForecastListener is called; checked for null when clicked.
     */
    private DayForecastListener dayForecastListener;

    /**
     * Leaves childFragmentManager and meteoInfo null, and the radar row reads meteoInfo's location
     * without a null check, so a list with a type 6 element needs one of the other constructors.
     */
    public DayForecastAdapter(Context context, ArrayList data, String title, boolean showTide) {
        super(context, data, title);
        this.showTide = showTide;
    }

    /**
     * For a given day: dayIndex reaches the ephemerides widget, while showMarineTitle keeps its
     * default of true.
     */
    public DayForecastAdapter(Context context, ArrayList data, String title, boolean showTide, FragmentManager childFragmentManager, Meteo meteoInfo, int dayIndex) {
        this(context, data, title, showTide);
        this.childFragmentManager = childFragmentManager;
        this.meteoInfo = meteoInfo;
        this.dayIndex = dayIndex;
    }

    /**
     * Same as the day constructor but sets showMarineTitle, leaving dayIndex at 0.
     */
    public DayForecastAdapter(Context context, ArrayList data, String title, boolean showTide, FragmentManager childFragmentManager, Meteo meteoInfo, boolean showMarineTitle) {
        this(context, data, title, showTide);
        this.childFragmentManager = childFragmentManager;
        this.meteoInfo = meteoInfo;
        this.showMarineTitle = showMarineTitle;
    }

    /**
     * Returns null for every position, so rows read their model straight from data instead of
     * through this method.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so ids can't tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Starts from the recycled view; each branch either reuses it, replaces it or leaves it
        // untouched.
        View row = view;
        // Type 0 is an hourly weather row built from a string map with Italian keys.
        if (getItemViewType(position) == 0) {
            // hourly forecast row

            if (row == null || row.findViewById(R.id.hour_label)==null) {
                // A recycled view is reused only when it has hour_label, meaning it came from the
                // hourly layout; anything else is replaced. Inflating with a null parent drops the
                // root layout parameters from the XML.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.forecast_hour_item, null);
            }


            // Unchecked cast; a type 0 element that is not a Map<String,String> fails here.
            final Map<String, String> hour = (Map<String, String>) data.get(position);

            // Position 0 gets the rounded top. Other rows get the rounded bottom and no divider
            // when the map has the key "last_row", whatever its value, and the plain middle
            // background otherwise.
            if(position==0){
                row.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_rounded_top);
            }
            else{
                if (hour.containsKey("last_row")) {
                    row.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_rounded_bottom);
                    row.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                else {
                    row.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_middle);
                }
            }

            // Hour label, weather icon and flag icon come from "ora", "simbolo" and "flag"; the
            // utility maps the codes to drawable ids.
            TextView label = (TextView) row.findViewById(R.id.hour_label);
            label.setText(hour.get("ora"));
            ImageView weatherIcon = (ImageView) row.findViewById(R.id.hour_w_icon);
            weatherIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, hour.get("simbolo")));
            ImageView flag = (ImageView) row.findViewById(R.id.hour_f_icon);
            flag.setImageResource(MeteoResourceUtil.getFlagIcon(context, hour.get("flag")));

            TextView temp = (TextView) row.findViewById(R.id.hour_temp_label);
            TextView fahrenheitLabel = (TextView) row.findViewById(R.id.fahrenheit_label);
            // The Fahrenheit marker is shown only when the "temp_unit" preference is "f" in any
            // case (default "c"); INVISIBLE keeps its space in the layout.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (sp.getString("temp_unit", "c").equalsIgnoreCase("f"))
                fahrenheitLabel.setVisibility(View.VISIBLE);
            else
                fahrenheitLabel.setVisibility(View.INVISIBLE);

            // Temperature text comes from the utility, which picks the unit for the "temperatura"
            // entry.
            temp.setText(MeteoResourceUtil.getPrefferedTemp(context, hour, "temperatura"));
            // Both precipitation indicators are hidden first so a recycled row never keeps an old
            // one; at most one is made visible below.
            final RelativeLayout testTubeContainer = (RelativeLayout) row.findViewById(R.id.test_tube_container);
            testTubeContainer.setVisibility(View.GONE);
            final View snowFlakeContainer = row.findViewById(R.id.hour_snow_flake_container);
            snowFlakeContainer.setVisibility(View.GONE);

            // Treated as a percentage. A null, empty, "0" or non-integer value leaves 0, and then
            // neither indicator is shown.
            int precipitazions_ico = 0;
            if (hour.get("precipitazioni_ico") != null && !hour.get("precipitazioni_ico").equalsIgnoreCase("") && !hour.get("precipitazioni_ico").equalsIgnoreCase("0")) {
                try {
                    precipitazions_ico = Integer.valueOf(hour.get("precipitazioni_ico"));
                } catch (Exception e) {

                }
            }
            // With a positive percentage, the snow flake or the test tube is drawn filled to that
            // share of its height.
            if (precipitazions_ico > 0) {
                // Only read when the percentage is positive; a missing colour stays null and no
                // colour is applied.
                String color = hour.get("precipitazioni_colore") != null ? hour.get("precipitazioni_colore").trim() : null;
                // "accumulo_neve" equal to "1" picks the snow flake. Its fill is pct ×
                // snow_flake_height / 100, so 40 with a 50 px flake gives 20 px. If the colour
                // can't be parsed, the exception skips the rest and the flake stays hidden.
                if (hour.get("accumulo_neve") != null && hour.get("accumulo_neve").trim().equalsIgnoreCase("1")) {
                    try {
                        row.findViewById(R.id.day_item_snow_flake_fill_color).setBackgroundColor(Color.parseColor(color));
                        int fillHeight = precipitazions_ico * context.getResources().getDimensionPixelSize(R.dimen.snow_flake_height) / 100;
                        View snowFill = (View) row.findViewById(R.id.day_item_snow_flake_filler);
                        ViewGroup.LayoutParams snowParams = snowFill.getLayoutParams();
                        snowParams.height = fillHeight;
                        snowFill.setLayoutParams(snowParams);
                        snowFlakeContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                } else {
                    // Otherwise the test tube is used. The usable height is test_tube_height minus
                    // test_tube_padding, and the fill is pct × that / 100 with integer division:
                    // 60% of 100 − 10 px gives 54 px.
                    testTubeContainer.setVisibility(View.VISIBLE);
                    ImageView test_tube_fill = (ImageView) row.findViewById(R.id.test_tube_view);
                    int test_tube_h = context.getResources().getDimensionPixelSize(R.dimen.test_tube_height) - context.getResources().getDimensionPixelSize(R.dimen.test_tube_padding);
                    int fillHeight = (precipitazions_ico * test_tube_h) / 100;
                    // This cast requires test_tube_view to sit inside a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) test_tube_fill.getLayoutParams();
                    params.height = fillHeight;
                    test_tube_fill.setLayoutParams(params);
                    // mutate() gives this view its own drawable state, so tinting it does not
                    // recolour other views that share the same drawable. A bad colour leaves the
                    // previous tint.
                    if(test_tube_fill.getDrawable() instanceof GradientDrawable){
                        GradientDrawable shape = (GradientDrawable) test_tube_fill.getDrawable().mutate();
                        if (shape != null && color != null) {
                            try {
                                shape.setColor(Color.parseColor(color));
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            }

            // The text prefers "precipitazioni_descri", then "precipitazioni", and appends a
            // non-empty "precipitazioni_valore" on a new line. A description "Rain" and a value "2
            // mm" give "Rain\n2 mm"; a value with no description gives just "2 mm".
            String precips = hour.get("precipitazioni_descri");
            if (precips==null) {
                precips = hour.get("precipitazioni");
            }
            if (hour.get("precipitazioni_valore")!=null && !hour.get("precipitazioni_valore").isEmpty()) {
                if (precips == null) {
                    precips = "";
                } else if (!precips.isEmpty()) {
                    precips = precips+"\n";
                }
                precips = precips+hour.get("precipitazioni_valore");
            }
            TextView precip = (TextView) row.findViewById(R.id.hour_prec_label);
            precip.setText(precips);

            ImageView airQualityImage = (ImageView) row.findViewById(R.id.air_quality_img);
            TextView airQualityLabel = row.findViewById(R.id.air_quality_label);
            // "aria_iqa_flag" is parsed as a colour and tints a mutated copy of the dot; a colour
            // that won't parse hides the dot, and a missing flag hides both dot and label.
            if (hour.get("aria_iqa_flag")!=null && !hour.get("aria_iqa_flag").isEmpty()) {
                try {
                    int color = Color.parseColor(hour.get("aria_iqa_flag"));
                    airQualityImage.setVisibility(View.VISIBLE);
                    if(airQualityImage.getDrawable() instanceof GradientDrawable){
                        GradientDrawable shape = (GradientDrawable) airQualityImage.getDrawable().mutate();
                        if (shape != null)
                            shape.setColor(color);
                    }
                } catch (Exception e) {
                    airQualityImage.setVisibility(View.INVISIBLE);
                }

            } else {
                airQualityLabel.setVisibility(View.INVISIBLE);
                airQualityImage.setVisibility(View.INVISIBLE);
            }

            TextView wind = (TextView) row.findViewById(R.id.hour_wind_label);
            // The wind text is removed (GONE) when the utility returns null, an empty string or
            // "-".
            String prefWind = MeteoResourceUtil.getPrefferedWind(context, hour, "wind");
            wind.setText(prefWind);
            wind.setVisibility(prefWind==null || prefWind.isEmpty() || prefWind.trim().equalsIgnoreCase("-") ? View.GONE : View.VISIBLE);


            // The background is reset to the coloured circle and the padding to zero on every
            // bind, so a recycled view starts from the same state. The circle is tinted with
            // "wind_color", or with primary_color when that is missing or unparsable.
            ImageView windIcon = (ImageView)row.findViewById(R.id.hour_wind_ico);
            windIcon.setVisibility(View.VISIBLE);
            windIcon.setBackgroundResource(R.drawable.circular_background_colored);
            windIcon.setPadding(0,0,0,0);

            if (windIcon.getBackground() instanceof GradientDrawable) {
                GradientDrawable background = (GradientDrawable) windIcon.getBackground().mutate();
                //Mi preparo il colore
                if (hour.get("wind_color") != null && !hour.get("wind_color").isEmpty()) {
                    try {
                        int color = Color.parseColor(hour.get("wind_color"));
                        background.setColor(color);
                    }catch (Exception e){
                        background.setColor(context.getColor(R.color.primary_color));
                    }
                } else {
                    background.setColor(context.getColor(R.color.primary_color));
                }
            }

            // Stops any animation left on a recycled icon before its rotation is set.
            windIcon.clearAnimation();

            // "wind_rotation" is read as whole degrees for the arrow; a non-integer value gives 0.
            // A missing value shows the no-wind icon and resets the rotation to 0.
            if(hour.get("wind_rotation") != null && !hour.get("wind_rotation").isEmpty()){
                windIcon.setImageResource(R.drawable.wind_arrow_icon);
                int angle = 0;
                try {
                    angle = Integer.parseInt(hour.get("wind_rotation"));
                } catch (NumberFormatException e) {
                    angle = 0;
                }
                windIcon.setRotation(angle);
            } else {
                windIcon.setImageResource(R.drawable.no_wind_icon);
                windIcon.setRotation(0);
            }


        } else if (getItemViewType(position) ==  1) {
            // bottom bar with solar data and forecast comparison
            if (row == null) {
                // Type 1 is built only when no recycled view is passed; a recycled view is
                // returned unchanged. With neither solar data nor comparison, the marine button
                // layout is inflated with its container hidden, which gives an empty row.
                DayForecastBottomItem item = (DayForecastBottomItem) data.get(position);
                boolean showSolar = item.canShowSolarData();
                boolean showCompare = item.canShowCompareForecasts();
                if (!showSolar && !showCompare) {
                    // Inflated with a null parent, unlike the other two layouts in this branch,
                    // which are inflated against parent without attaching.
                    row = LayoutInflater.from(context).inflate(R.layout.day_forecast_marine_button,null);
                    row.findViewById(R.id.container).setVisibility(View.GONE);
                } else {
                    if (showSolar) {
                        row = LayoutInflater.from(context).inflate(R.layout.day_forecast_watt_and_compare_button,parent,false);
                    } else {
                        row = LayoutInflater.from(context).inflate(R.layout.day_forecast_compare_button,parent,false);
                    }
                    if (showSolar) {
                        TextView solarWattTextView = row.findViewById(R.id.day_detail_solar_watt);
                        solarWattTextView.setText(MeteoResourceUtil.getStringFromResource(context, R.string.day_detail_solar_watt, item.getTotalWatt(), item.getWattImpianto()));
                        View compareContainer = row.findViewById(R.id.day_forecast_compare_container);
                        View divider = row.findViewById(R.id.day_forecast_button_divider);
                        // The compare part and the divider are found by id and hidden when
                        // comparison is off; null checks allow a layout without them.
                        if (compareContainer!=null) {
                            compareContainer.setVisibility(showCompare ? View.VISIBLE : View.GONE);
                        }
                        if (divider!=null) {
                            divider.setVisibility(showCompare ? View.VISIBLE : View.GONE);
                        }
                        View solarContainer = row.findViewById(R.id.day_forecast_solar_container);
                        if (solarContainer!=null && solarContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) solarContainer.getLayoutParams();
                            // The solar part gets weight 2 when it shares the row with the compare
                            // part, and 3 when it is alone.
                            lp.weight = showCompare ? 2 : 3;
                            solarContainer.setLayoutParams(lp);
                        }
                    }
                    if (showCompare) {
                        // The highlight tag stored under menu id 6031 shows the "new" banner while
                        // active. On click it is marked as pressed before the listener is called.
                        HighlightMenuTag highlightTag = FirebaseRemoteConfigManager.getInstance().getHighlightMenuTagByMenuId(6031);
                        if (highlightTag!=null && highlightTag.isHighlightedActive(context)) {
                            row.findViewById(R.id.newBannerContainer).setVisibility(View.VISIBLE);
                        }
                        // The lambda reads dayForecastListener when clicked, not when the row is
                        // built.
                        row.findViewById(R.id.compareForecastsClickable).setOnClickListener(v -> {
                            if (highlightTag!=null) {
                                highlightTag.setHighlightMenuTagPressed(context);
                            }
                            if (dayForecastListener!=null) {
                                dayForecastListener.onCompareForecastsClicked();
                            }
                        });
                    }
                }
            }
        } else if (getItemViewType(position) ==  2) {
            // banner row
                row = createBannerRow(row,position);
        } else if (getItemViewType(position) == 3) {
            // marine forecast header
            if (row == null || row.findViewById(R.id.marine_forecasts_header_container) == null) {

                // Type 3 is the marine header, recognised on reuse by
                // marine_forecasts_header_container.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.marine_forecasts_subtitle, null);
            }

            TextView walaMeasureUnit = (TextView) row.findViewById(R.id.marine_forecasts_tv);

            // Hiding the unit text and adding the top margin only happen in this branch; this cast
            // requires the header to sit in a LinearLayout.
            if (!showMarineTitle) {
                walaMeasureUnit.setVisibility(View.GONE); //Nascondo l'unita di misura se non mi serve
                RelativeLayout headerContainer = (RelativeLayout) row.findViewById(R.id.marine_forecasts_header_container);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)headerContainer.getLayoutParams();
                lp.topMargin = Dips.asIntPixels(10, context);
                headerContainer.setLayoutParams(lp);
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            TextView windTV = (TextView) row.findViewById(R.id.marine_subtitle_wind);
            // The "sea_wind_unit" preference defaults to "km"; only "kn" (any case) selects the
            // _kn wind subtitle.
            String sea_wind_unit = sp.getString("sea_wind_unit", "km");
            if(sea_wind_unit.equalsIgnoreCase("kn")){
                windTV.setText(context.getString(R.string.day_subtitle_wind_kn));
            }else {
                windTV.setText(context.getString(R.string.day_subtitle_wind));
            }

            TextView tideTV = (TextView) row.findViewById(R.id.marine_subtitle_tide);
            TextView dirTV = (TextView) row.findViewById(R.id.marine_subtitle_dir);
            // With tide on, the tide column replaces the direction column. Otherwise only the tide
            // column is hidden, and direction keeps its inflated visibility.
            if (showTide) {
                tideTV.setVisibility(View.VISIBLE);
                dirTV.setVisibility(View.GONE);
            }
            else{
                tideTV.setVisibility(View.GONE);
            }

            TextView hourPeriodLabel = (TextView) row.findViewById(R.id.marine_subtitle_period);
            // The period column is hidden on small or zoomed screens, by the same test the type 4
            // rows use for their period cell.
            if (Dips.isScreenSmallOrZoomed(context))
                hourPeriodLabel.setVisibility(View.GONE);
            else
                hourPeriodLabel.setVisibility(View.VISIBLE);

        } else if (getItemViewType(position) == 4) {
            // hourly marine forecast row
            if (row == null || row.findViewById(R.id.hour_sea_icon)==null) {
                // Type 4 is one hour of marine forecast, recognised on reuse by hour_sea_icon.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.marine_forecast_hour_item, null);
            }

            // The model's last-row flag decides between the middle background and the rounded
            // bottom with no divider.
            MarineForecast marineForecast = (MarineForecast) data.get(position);
            Map<String, String> hour = marineForecast.getData();
            if(!marineForecast.isLastRow()){
                row.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_middle);
            }
            else{
                row.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_rounded_bottom);
                row.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            TextView label = (TextView) row.findViewById(R.id.hour_label);
            label.setText(hour.get("ora"));
            ImageView seaIcon = (ImageView)row.findViewById(R.id.hour_sea_icon);
            // The icon name is "wave" plus "sea_ico" with every "mareDet" removed, so "mareDet3"
            // becomes "wave3". getIdentifier returns 0 when no drawable has that name.
            String sea_ico = hour.get("sea_ico");
            sea_ico = sea_ico.replaceAll("mareDet","");

            int resourceId = context.getResources().getIdentifier(
                    "wave"+sea_ico,
                    "drawable",
                    context.getPackageName()
            );
            seaIcon.setImageResource(resourceId);

            TextView hourSeaLab = (TextView) row.findViewById(R.id.hour_sea_label);
            hourSeaLab.setText(hour.get("descrizione"));
            TextView waveHeightLabel = (TextView) row.findViewById(R.id.hour_wave_height_label);
            waveHeightLabel.setText(hour.get("altezza_onda"));
            TextView periodLabel = (TextView) row.findViewById(R.id.hour_period_label);
            // Same small-or-zoomed test as the header, so period cells and the period title appear
            // or disappear together.
            if (Dips.isScreenSmallOrZoomed(context)) {
                periodLabel.setVisibility(View.GONE);
            } else {
                periodLabel.setText(hour.get("periodo_onda"));
            }
            TextView direction = (TextView) row.findViewById(R.id.hour_direction_label);
            direction.setText(hour.get("direzione_onda"));

            TextView wind = (TextView) row.findViewById(R.id.hour_wind_label);
            // Uses the sea-specific wind formatter, which follows the same "sea_wind_unit"
            // preference read by the header; it is hidden under the same null, empty or "-" rule
            // as the hourly rows.
            String prefWind = MeteoResourceUtil.getPrefferedSeaWind(context, hour, "wind");
            wind.setText(prefWind);
            wind.setVisibility(prefWind==null || prefWind.isEmpty() || prefWind.trim().equalsIgnoreCase("-") ? View.GONE : View.VISIBLE);

            // Same colour and rotation handling as the hourly weather row, applied to the marine
            // wind icon.
            ImageView windIcon = (ImageView)row.findViewById(R.id.hour_wind_ico);
            windIcon.setVisibility(View.VISIBLE);
            windIcon.setBackgroundResource(R.drawable.circular_background_colored);
            windIcon.setPadding(0,0,0,0);

            if (windIcon.getBackground() instanceof GradientDrawable) {
                GradientDrawable background = (GradientDrawable) windIcon.getBackground().mutate();
                //Mi preparo il colore
                if (hour.get("wind_color") != null && !hour.get("wind_color").isEmpty()) {
                    try {
                        int color = Color.parseColor(hour.get("wind_color"));
                        background.setColor(color);
                    }catch (Exception e){
                        background.setColor(context.getColor(R.color.primary_color));
                    }
                } else {
                    background.setColor(context.getColor(R.color.primary_color));
                }
            }

            windIcon.clearAnimation();

            if(hour.get("wind_rotation")!=null && !hour.get("wind_rotation").isEmpty()){
                windIcon.setImageResource(R.drawable.wind_arrow_icon);
                int angle = 0;
                try {
                    angle = Integer.parseInt(hour.get("wind_rotation"));
                } catch (NumberFormatException e) {
                    angle = 0;
                }
                windIcon.setRotation(angle);
            } else {
                windIcon.setImageResource(R.drawable.no_wind_icon);
                windIcon.setRotation(0);
            }

            // Matches the header: with tide on, the direction cell is hidden and the tide cell
            // shows "marea".
            TextView tide = (TextView) row.findViewById(R.id.hour_tide_label);
            if (showTide){
                direction.setVisibility(View.GONE);
                tide.setVisibility(View.VISIBLE);
                tide.setText(hour.get("marea"));
            }
            else{
                tide.setVisibility(View.GONE);
            }

        } else if (getItemViewType(position) == 5) {
            // sea water temperature row
            if (row == null || row.findViewById(R.id.marine_water_row_title)==null) {

                // Type 5 shows the sea water temperature, recognised on reuse by
                // marine_water_row_title.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.marine_water_temperature_row, null);
            }
            MarineWaterTemperature waterTemp = (MarineWaterTemperature)this.data.get(position);
            TextView marineWaterRowTitle = (TextView)row.findViewById(R.id.marine_water_row_title);
            // Commas in the formatted temperature become dots, so "18,5" becomes "18.5", before it
            // goes into the title format string.
            marineWaterRowTitle.setText(this.context.getString(R.string.marine_water_temperature_row_title,MeteoResourceUtil.getPrefferedTemp(this.context,waterTemp.getData(),"temperatura").replace(",",".")));
            TextView marineWaterRowSubTitle = (TextView)row.findViewById(R.id.marine_water_row_subtitle);
            // The subtitle needs both "last_update" and "next_update"; otherwise it is cleared so
            // a recycled row shows no old text.
            if (waterTemp.getData().get("last_update") != null && waterTemp.getData().get("next_update") != null) {
                marineWaterRowSubTitle.setText(this.context.getString(R.string.marine_water_temperature_row_subtitle,waterTemp.getData().get("last_update"),waterTemp.getData().get("next_update")));
            } else {
                marineWaterRowSubTitle.setText("");
            }
        } else if (getItemViewType(position) == 6) {
            // interactive radar map widget
            if (row == null || row.findViewById(R.id.customize_widget_button)==null) {
                // All radar setup happens only when the row is inflated, so a reused radar row
                // keeps its earlier widget binding. The customize button is hidden in this list.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.home_widget_interactive_radar,null);
                Dips.setMaxWidgetWidth(context,row);
                row.findViewById(R.id.customize_widget_button).setVisibility(View.GONE);//Questi widget nella lista non vanno personalizzati
                try {
                    // Coordinates are stored as strings that may use a decimal comma, so "45,46"
                    // becomes 45.46f. A NumberFormatException leaves both click areas without
                    // listeners, but the widget is still bound below.
                    float lat = Float.parseFloat(((String) meteoInfo.getLocalita().get("lat")).replaceAll(",", "."));
                    float lng = Float.parseFloat(((String) meteoInfo.getLocalita().get("lon")).replaceAll(",","."));
                    row.findViewById(R.id.mapClick).setOnClickListener(v -> {
                        FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(lat, lng, (String) meteoInfo.getLocalita().get("nome")));
                    });
                    row.findViewById(R.id.moreInformationContainer).setOnClickListener(v -> {
                        FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(lat, lng, (String) meteoInfo.getLocalita().get("nome")));
                    });
                } catch (NumberFormatException nfe) {

                }
                // The widget model comes from getObject(position) instead of reading data
                // directly.
                InteractiveRadarMapWidget interactiveRadarMapWidget = (InteractiveRadarMapWidget) getObject(position);
                final RadarMapContainerView radarMapView = (RadarMapContainerView) row.findViewById(R.id.radar_map_container_view);
                radarMapView.setInteractiveRadarMapWidget(interactiveRadarMapWidget);
                // The radar view gets the child fragment manager and the inner container of this
                // row.
                radarMapView.setChildFragmentManager(this.childFragmentManager);
                radarMapView.setWidgetContainer(row.findViewById(R.id.widget_inner_container));
            }
        } else if (getItemViewType(position) == 7) {
            // marine forecast button
            if (row == null || row.findViewById(R.id.rounded_button_label)==null) {
                // Type 7 only sets the button label; this adapter adds no click handler to it.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_item_rounded_button,null);
            }
            ((TextView) row.findViewById(R.id.rounded_button_label)).setText(R.string.marine_forecast_button);
        } else if (getItemViewType(position) == 8) {
            // ephemerides widget
            if (row == null) {
                // Type 8 is built once through the widget's own inflate method; a recycled view is
                // returned as it is. The last argument is true only for the first day.
                EphemeridesWidgetData ephemeridesWidgetData = (EphemeridesWidgetData) data.get(position);
                row = HomeEffemeridiWidget.inflateAndLoad(context, parent, ephemeridesWidgetData.getMeteoInfo(), ephemeridesWidgetData.getSelectedDate(), this.dayIndex==0);
            }
        } else if (getItemViewType(position) == 9) {
            // climatic averages widget
            if (row == null) {
                // Type 9 is built like type 8 from its data element, without the first-day flag.
                ClimaticAveragesWidgetData climaticAveragesWidgetData = (ClimaticAveragesWidgetData) data.get(position);
                row = HomeClimaticAveragesWidget.inflateAndLoad(context, parent, climaticAveragesWidgetData.getMeteoInfo(), climaticAveragesWidgetData.getSelectedDate());
            }
        } else {
            // Any other view type gives a null row.
            row = null;
        }
        return row;
    }

    /**
     * Can be called after rows exist, because the compare button reads this field at click time.
     */
    public void setDayForecastListener(DayForecastListener listener) {
        this.dayForecastListener = listener;
    }
}
