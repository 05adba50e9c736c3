/*
 * Builds the air-quality detail screen for one forecast day from a Meteo object and a day index
 * passed in the fragment arguments. For day 0 it fills a real-time panel from the first entry of
 * the first day: an overall index with a colored gauge, six pollutant readings colored by their
 * flag strings, the region name, a map image and a two-column color legend. For later days it
 * hides that panel and shows a static legend footer instead. In both cases it fills a vertical
 * list with that day's entries, thinned to every third entry depending on a user preference and,
 * for day 0, a remote threshold check. Buttons hand off to other fragments through
 * FragmentsManager, and the rectangle ad banner can only be attached once onCreateView has
 * produced the view.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.AirQualityDailyAdapter;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.manager.AirQualityManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LegendObject;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen-level fragment; all of its content is built once in onCreateView from the arguments
 * bundle, so it must be created with "meteo_info" and "selected_day_index" set.
 */
public class AirQualityDetailFragment extends Fragment {

    /**
     * Vertical list of the selected day's entries, set up and given its adapter at the end of
     * onCreateView.
     */
    private RecyclerView hoursList;
    /**
     * Forecast data read from the arguments; onCreateView, forecastButtonClick and the map
     * button's listener all rely on it.
     */
    private Meteo meteoInfo;
    /**
     * Zero selects the real-time layout; any other value selects the footer-only layout and the
     * other list-thinning rule.
     */
    private int dayIndex;

    /**
     * Acts only as a gate for addFooter: while non-null a footer is attached, but the view
     * actually added is the one held by FragmentsManager.
     */
    private MeteoRectangleAdView adView = null;

    /**
     * Drops everything in the bundle; meteoInfo and dayIndex are re-read from the arguments in
     * onCreateView rather than from saved state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_air_quality_detail, container, false);

        // Both values come from the arguments with no null check, so the fragment cannot be built
        // without them.
        meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        dayIndex = getArguments().getInt("selected_day_index");

        View realTimeHeader = v.findViewById(R.id.real_time_header);
        View realTimeBox = v.findViewById(R.id.air_quality_detail_real_time);
        View realTimeFooter = v.findViewById(R.id.air_quality_detail_legend);

        // Day 0 is the only day with real-time readings; its header, box and legend footer
        // visibility are all settled inside this branch.
        if (dayIndex == 0) {

            // First entry of the first forecast day; this assumes the forecast has at least one
            // day with at least one entry.
            Map<String,String> today = meteoInfo.getForecast().get(0).get(0);
            // The whole gauge block depends on the overall flag being present and non-empty;
            // without it the gauge, index text and label keep their layout defaults.
            if (today.get("aria_iqa_flag") != null && !today.get("aria_iqa_flag").isEmpty()) {
                TextView index = v.findViewById(R.id.real_time_value_index);
                // The same integer drives the displayed number, the gauge fill and the quality
                // label, so all three stay consistent.
                int intValue = StringUtils.parseIntSafely(today.get("aria_iqa_index"));
                index.setText(intValue + "");
                final ProgressBar progressBar = v.findViewById(R.id.real_time_progress_bar);
                progressBar.setProgress(intValue);
                // Only layer 1 of the progress drawable is recolored, so that layer must be a
                // RotateDrawable for this cast to hold.
                RotateDrawable progressDrawable = (RotateDrawable) ((LayerDrawable)progressBar.getProgressDrawable()).getDrawable(1);
                // Color.parseColor throws IllegalArgumentException on a malformed flag string; as
                // with the per-pollutant colors below, it is caught and the default colors stay.
                try {
                    progressDrawable.setColorFilter(Color.parseColor(today.get("aria_iqa_flag")), PorterDuff.Mode.SRC_ATOP);

                    ImageView background = v.findViewById(R.id.real_time_background);
                    background.setColorFilter(Color.parseColor(today.get("aria_iqa_flag")));
                } catch (Exception e) {
                    //Could not be possible to set the color
                }

                TextView airQualityTv = v.findViewById(R.id.real_time_air_quality_tv);
                // The text label is chosen from the numeric index, not from the flag color.
                airQualityTv.setText(AirQualityManager.getLabelFromAirIndex(getContext(), intValue));
            }

            TextView o3Tv = v.findViewById(R.id.o3_tv);
            TextView no2Tv = v.findViewById(R.id.no2_tv);
            TextView so2Tv = v.findViewById(R.id.so2_tv);

            TextView o3ValueTv = v.findViewById(R.id.value_o3);
            TextView no2ValueTv = v.findViewById(R.id.value_no2);
            TextView so2ValueTv = v.findViewById(R.id.value_so2);
            TextView coValueTv = v.findViewById(R.id.value_co);
            TextView pm10ValueTv = v.findViewById(R.id.value_pm10);
            TextView pm25ValueTv = v.findViewById(R.id.value_pm25);

            TextView timeLabelTv = v.findViewById(R.id.time_label);
            TextView regione = v.findViewById(R.id.air_regione_tv);
            // The time label joins the localized prefix with the forecast's last-update text.
            timeLabelTv.setText(getString(R.string.hour_prevision) + " " + meteoInfo.getLastUpdate());

            // Html.fromHtml renders the digit as a small subscript; the same markup is reused for
            // NO2 and SO2 here, in the footer and in the subtitles.
            o3Tv.setText(Html.fromHtml("O<sub><small>3</small></sub>"));
            // Each pollutant follows one pattern: a missing or empty value keeps the layout's
            // default text, and a missing, empty or unparseable flag keeps the default text color.
            if (today.get("aria_o3") != null && !today.get("aria_o3").isEmpty()) {
                o3ValueTv.setText(today.get("aria_o3"));
            }
            if (today.get("aria_o3_flag") != null && !today.get("aria_o3_flag").isEmpty()) {
                try {
                    o3ValueTv.setTextColor(Color.parseColor(today.get("aria_o3_flag")));
                } catch (Exception e) {
                    //Could not be possible to set the text color
                }
            }
            no2Tv.setText(Html.fromHtml("NO<sub><small>2</small></sub>"));
            if (today.get("aria_no2") != null && !today.get("aria_no2").isEmpty()) {
                no2ValueTv.setText(today.get("aria_no2"));
            }
            if (today.get("aria_no2_flag") != null && !today.get("aria_no2_flag").isEmpty()) {
                try {
                    no2ValueTv.setTextColor(Color.parseColor(today.get("aria_no2_flag")));
                } catch (Exception e) {
                    //Could not be possible to set the text color
                }
            }
            so2Tv.setText(Html.fromHtml("SO<sub><small>2</small></sub>"));
            if (today.get("aria_so2") != null && !today.get("aria_so2").isEmpty()) {
                so2ValueTv.setText(today.get("aria_so2"));
            }
            if (today.get("aria_so2_flag") != null && !today.get("aria_so2_flag").isEmpty()) {
                try {
                    so2ValueTv.setTextColor(Color.parseColor(today.get("aria_so2_flag")));
                } catch (Exception e) {
                    //Could not be possible to set the text color
                }
            }
            if (today.get("aria_co") != null && !today.get("aria_co").isEmpty()) {
                coValueTv.setText(today.get("aria_co"));
            }
            if (today.get("aria_co_flag") != null && !today.get("aria_co_flag").isEmpty()) {
                try {
                    coValueTv.setTextColor(Color.parseColor(today.get("aria_co_flag")));
                } catch (Exception e) {
                    //Could not be possible to set the text color
                }
            }
            if (today.get("aria_pm10") != null && !today.get("aria_pm10").isEmpty()) {
                pm10ValueTv.setText(today.get("aria_pm10"));
            }
            if (today.get("aria_pm10_flag") != null && !today.get("aria_pm10_flag").isEmpty()) {
                try {
                    pm10ValueTv.setTextColor(Color.parseColor(today.get("aria_pm10_flag")));
                } catch (Exception e) {
                    //Could not be possible to set the text color
                }
            }
            if (today.get("aria_pm25") != null && !today.get("aria_pm25").isEmpty()) {
                pm25ValueTv.setText(today.get("aria_pm25"));
            }
            if (today.get("aria_pm25_flag") != null && !today.get("aria_pm25_flag").isEmpty()) {
                try {
                    pm25ValueTv.setTextColor(Color.parseColor(today.get("aria_pm25_flag")));
                } catch (Exception e) {
                    //Could not be possible to set the text color
                }
            }

            // Region info is looked up by the location's "lid"; when no region is found the whole
            // real-time box, map and legend included, stays hidden.
            Map<String, String> geoInfo = DBUtils.getLocationGeoInfo(getActivity(), meteoInfo.getLocalita().get("lid"));

            if (geoInfo.get("regione") != null && !geoInfo.get("regione").isEmpty()) {
                regione.setText(geoInfo.get("regione").toUpperCase());

                ImageView cartinaImageView = v.findViewById(R.id.air_cartina_img);
                String cartinaUrl = meteoInfo.getAriaCartinaUrl();
                // The map image is loaded asynchronously by the image loader into the view; only
                // the URL comes from the forecast.
                ImageLoader.getInstance().displayImage(cartinaUrl, cartinaImageView);

                LinearLayout legendContainerLeft = v.findViewById(R.id.legend_left_container);
                LinearLayout legendContainerRight = v.findViewById(R.id.legend_right_container);
                // Ten quality levels split five per column; left holds labels 1 to 5 and right
                // holds 6 to 10, each paired with a fixed color.
                List<LegendObject> legendObjectListLeft = new ArrayList<>();
                List<LegendObject> legendObjectListRight = new ArrayList<>();
                legendObjectListLeft.add(new LegendObject(Color.parseColor("#0099FF"), getString(R.string.legend_quality_1)));
                legendObjectListLeft.add(new LegendObject(Color.parseColor("#00CCCB"), getString(R.string.legend_quality_2)));
                legendObjectListLeft.add(new LegendObject(Color.parseColor("#00DA8D"), getString(R.string.legend_quality_3)));
                legendObjectListLeft.add(new LegendObject(Color.parseColor("#00E700"), getString(R.string.legend_quality_4)));
                legendObjectListLeft.add(new LegendObject(Color.parseColor("#7CEF1E"), getString(R.string.legend_quality_5)));
                legendObjectListRight.add(new LegendObject(Color.parseColor("#E4E200"), getString(R.string.legend_quality_6)));
                legendObjectListRight.add(new LegendObject(Color.parseColor("#EFB100"), getString(R.string.legend_quality_7)));
                legendObjectListRight.add(new LegendObject(Color.parseColor("#FF7E00"), getString(R.string.legend_quality_8)));
                legendObjectListRight.add(new LegendObject(Color.parseColor("#FF131C"), getString(R.string.legend_quality_9)));
                legendObjectListRight.add(new LegendObject(Color.parseColor("#FF007C"), getString(R.string.legend_quality_10)));
                // Rows are appended in list order, so legend order follows the order of the add
                // calls above.
                for (int i = 0; i < legendObjectListLeft.size(); i++) {
                    LinearLayout legendElement = getLegendItem(legendObjectListLeft.get(i));
                    legendContainerLeft.addView(legendElement);
                }
                for (int i = 0; i < legendObjectListRight.size(); i++) {
                    LinearLayout legendElement = getLegendItem(legendObjectListRight.get(i));
                    legendContainerRight.addView(legendElement);
                }

                View goToMapButton = v.findViewById(R.id.air_quality_map_button);
                TextView airQualityLegendText = v.findViewById(R.id.air_quality_legend_text);
                // The map button is wired only when the remote flag enables it; otherwise its
                // label is hidden and the button keeps no listener.
                if (FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveAirQualityMap()) {
                    goToMapButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Commas are turned into dots before parsing so coordinates stored as
                            // "45,46" are read as 45.46; the map fragment is created from these
                            // coordinates when clicked.
                            RadarMapsNewFragment radarMapFragment = RadarMapsNewFragment.newInstance( Float.parseFloat(meteoInfo.getLocalita().get("lat").replaceAll(",", ".")), Float.parseFloat(meteoInfo.getLocalita().get("lon").replaceAll(",", ".")), null, true );
                            FragmentsManager.getInstance().setContentFragment(radarMapFragment);
                        }
                    });
                } else {
                    View airQualityMapLabel = v.findViewById(R.id.air_quality_map_label);
                    airQualityMapLabel.setVisibility(View.GONE);
                }
                // Fixed Italian text describing each of the six pollutants, rendered with bold
                // headings, subscripts and paragraph breaks.
                airQualityLegendText.setText(Html.fromHtml("<b>O<sub><small>3</small></sub> - Ozono</b><br/><br/>L\u2019ozono \u00e8 un gas con capacit\u00e0 irritanti per gli occhi, per le vie respiratorie e per le mucose in genere. Elevate concentrazioni di questo inquinante nell\u2019aria possono favorire l\u2019insorgenza di disturbi sanitari o l\u2019acuirsi delle patologie gi\u00e0 presenti nei soggetti pi\u00f9 sensibili (persone affette da malattie respiratorie croniche e asmatici).<br/><br/><b>NO<sub>2</sub> - Biossido di Azoto</b><br/><br/>Il biossido di azoto \u00e8 un forte irritante delle vie polmonari; gi\u00e0 a moderate concentrazioni nell\u2019aria provoca tosse acuta, dolori al torace, convulsioni e insufficienza circolatoria. Pu\u00f2 inoltre provocare danni irreversibili ai polmoni che possono manifestarsi anche molti mesi dopo l\u2019attacco. \u00c8 emesso soprattutto dai motori diesel ed \u00e8 ritenuto cancerogeno.<br/><br/><b>SO<sub>2</sub> - Biossido di Zolfo</b><br/><br/>Il biossido di zolfo \u00e8 un forte irritante delle vie respiratorie; un\u2019esposizione prolungata a concentrazioni anche minime pu\u00f2 comportare faringiti, affaticamento e disturbi a carico dell\u2019apparato sensoriale (occhi, naso, ...).<br/><br/><b>CO - Monossido di Carbonio</b><br/><br/>Il monossido di carbonio \u00e8 un gas inodore e incolore, tossico per l\u2019uomo. Gli effetti dell\u2019esposizione a questo agente inquinante possono variare da leggera intossicazione con disturbi psico-motori, cefalea e indebolimento generale fino ai conseguenze pi\u00f9 gravi. E\u2019 emesso prevalentemente dai motori a benzina, dagli impianti di riscaldamento domestici e dagli impianti industriali.<br/><br/><b>PM10</b><br/><br/>Il PM10 indica un insieme di polveri inquinanti altamente nocive per l\u2019uomo. Si tratta di particelle solide e liquide, di diametro inferiore a 10\u00b5m, generate da fenomeni naturali, o pi\u00f9 comunemente dai gas di scarico delle automobili o dall\u2019inquinamento degli impianti industriali. Gli effetti irritativi sul tratto superiore dell\u2019apparato respiratorio possono comprendere l\u2019infiammazione e la secchezza del naso e della gola, aggravandosi se le particelle hanno assorbito sostanze acide (come il biossido di zolfo o gli ossidi di azoto).<br/><br/><b>PM2.5</b><br/><br/>E\u2019 un insieme di polveri inquinanti con diametro inferiore a 2.5\u00b5m, di natura organica o inorganica, che possono presentarsi allo stato solido o liquido. Questo tipo di particolato \u00e8 in grado di penetrare profondamente nell\u2019apparato respiratorio provocando disturbi acuti e cronici (asma, bronchite, enfisema, allergia) e nell\u2019apparato cardio-circolatorio (aggravamento dei sintomi cardiaci nei soggetti predisposti)."));
                realTimeBox.setVisibility(View.VISIBLE);
            } else {
                realTimeBox.setVisibility(View.GONE);
            }
            // Day 0 never shows the legend footer, whether or not the real-time box is visible.
            realTimeFooter.setVisibility(View.GONE);
        } else {
            // For later days the header and real-time box are hidden and only the footer legend
            // with its pollutant labels is filled.
            realTimeHeader.setVisibility(View.GONE);
            realTimeBox.setVisibility(View.GONE);
            realTimeFooter.setVisibility(View.VISIBLE);
            TextView o3Tv = v.findViewById(R.id.o3_legend_tv);
            TextView no2Tv = v.findViewById(R.id.no2_legend_tv);
            TextView so2Tv = v.findViewById(R.id.so2_legend_tv);
            o3Tv.setText(Html.fromHtml("O<sub><small>3</small></sub>"));
            no2Tv.setText(Html.fromHtml("NO<sub><small>2</small></sub>"));
            so2Tv.setText(Html.fromHtml("SO<sub><small>2</small></sub>"));
        }

        // These subtitles exist in both layouts, so they are filled for every day index.
        TextView day0O3Tv = v.findViewById(R.id.day_subtitle_o3);
        TextView day0No2Tv = v.findViewById(R.id.day_subtitle_no2);
        TextView day0So2Tv = v.findViewById(R.id.day_subtitle_so2);

        day0O3Tv.setText(Html.fromHtml("O<sub><small>3</small></sub>"));
        day0No2Tv.setText(Html.fromHtml("NO<sub><small>2</small></sub>"));
        day0So2Tv.setText(Html.fromHtml("SO<sub><small>2</small></sub>"));

        View privacyLabel = v.findViewById(R.id.air_quality_source_label);
        // Tapping the source label opens the data source's web page through an ACTION_VIEW intent,
        // leaving the choice of app to the system.
        privacyLabel.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://climate.copernicus.eu"));
            getContext().startActivity(browserIntent);
        });

        TextView forecastButton = v.findViewById(R.id.forecast_button);
        forecastButton.setText(R.string.marine_forecast_button);
        // The click is forwarded to forecastButtonClick, which reuses this fragment's meteoInfo
        // and dayIndex.
        forecastButton.setOnClickListener(v1 -> forecastButtonClick());

        hoursList = v.findViewById(R.id.air_quality_detail_rv);
        // LinearLayoutManager built from just a context lays items out vertically, matching the
        // vertical divider added below.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext());
        hoursList.setLayoutManager(horizontalLayoutManager);
        // Turns off nested scrolling for the list so it does not consume scroll gestures on its
        // own.
        hoursList.setNestedScrollingEnabled(false);
        hoursList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Picks the selected day's entries; dayIndex must be a valid index into the forecast list.
        List<Map<String,String>> forecastList = meteoInfo.getForecast().get(dayIndex);

        //Select which items need to be added
        List<Map<String, String>> orderedForecastList = new ArrayList<>();
        // Preference "detail_hour_three" defaults to true, which keeps every entry; when false the
        // list is thinned to every third entry.
        boolean sixHourIntervals = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("detail_hour_three", true);

        if(dayIndex == 0) {
            long startingHour = FirebaseRemoteConfigManager.getInstance().getAppForecastHourlyThreshold();
            // Day 0 is thinned to indices 0, 3, 6, and so on, when either the day is not trihoral
            // at the remote threshold or the preference is off, but only with more than three
            // entries; for example 24 entries become 8 (0 through 21), while a list of 3 or fewer
            // is kept whole.
            if((!meteoInfo.isDay0Trihoral(startingHour) || !sixHourIntervals) && forecastList.size() > 3) {
                for(int i = 0; i < forecastList.size(); i+=3) {
                    orderedForecastList.add(forecastList.get(i));
                }
            } else {
                orderedForecastList.addAll(forecastList);
            }
        } else {
            if(!sixHourIntervals) {
                // Later days start at index 1 instead of 0, so 24 entries become indices 1, 4, and
                // so on up to 22, which is 8 entries.
                for(int i = 1; i < forecastList.size(); i+=3) {
                    orderedForecastList.add(forecastList.get(i));
                }
            } else {
                orderedForecastList.addAll(forecastList);
            }
        }

        // The adapter receives only the selected entries, already in display order.
        AirQualityDailyAdapter adapter = new AirQualityDailyAdapter(orderedForecastList);
        hoursList.setAdapter(adapter);

        return v;
    }

    /*
    * Button onClick
    */
    private void forecastButtonClick() {
        // The day-detail pager gets the same argument keys this fragment was created with, so it
        // opens on the same day with the same data.
        Fragment forecastDetailActivityFragment = new DayDetailPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("meteo_info", meteoInfo);
        arguments.putInt("selected_day_index", dayIndex);
        forecastDetailActivityFragment.setArguments(arguments);

        // FragmentsManager swaps the content fragment; this fragment does no transaction itself.
        FragmentsManager.getInstance().setContentFragment(forecastDetailActivityFragment);
    }

    /**
     * Builds one legend row: a colored circle followed by a single-line label, with the top margin
     * spacing rows and the left margin spacing circle from text.
     */
    private LinearLayout getLegendItem(LegendObject legendObject) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.legend_item_margin);
        linearLayout.setLayoutParams(layoutParams);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.circle_quality_air);
        // The circle is square, using the same dimension for width and height.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                getActivity().getResources().getDimensionPixelSize(R.dimen.circle_quality_air_size),
                getActivity().getResources().getDimensionPixelSize(R.dimen.circle_quality_air_size));
        imageView.setLayoutParams(imageViewParams);
        // The color is applied only when the resource decodes to a GradientDrawable; any other
        // drawable keeps the resource's own color.
        if (imageView.getDrawable() instanceof GradientDrawable) {
            // mutate() gives this ImageView its own drawable state, so setting one row's color
            // does not recolor circles in other rows that share the resource.
            GradientDrawable gradientDrawable = (GradientDrawable) imageView.getDrawable().mutate();
            if (gradientDrawable != null) {
                gradientDrawable.setColor(legendObject.getColor());
            }
        }

        TextView textView = new TextView(getActivity());
        textView.setText(legendObject.getText());
        textView.setTextColor(ThemeUtils.getTextBaseColor(getContext()));
        textView.setSingleLine();
        // setTextSize with a bare number uses scaled pixels, so the label follows the user's
        // font-size setting.
        textView.setTextSize(12);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.legend_item_margin);
        textView.setLayoutParams(textViewParams);


        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        return  linearLayout;
    }


    /**
     * Stores the banner as the gate value, then tries to attach it right away; if the view does
     * not exist yet, nothing in this class retries later.
     */
    public void addFooterBanner(MeteoRectangleAdView adView) {
        this.adView = adView;
        addFooter();
    }

    /**
     * Only clears the gate field; a banner already attached stays in the container.
     */
    public void removeFooter() {
        if(this.adView != null) {
            this.adView = null;         }
    }

    /**
     * Attaches FragmentsManager's rectangle ad view to this fragment's container, only when a
     * banner was stored and the fragment's view exists.
     */
    private void addFooter() {
        if(this.adView != null) {
            if (getView() != null) {
                ViewGroup adViewContainer = getView().findViewById(R.id.adViewContainer);
                if(FragmentsManager.getInstance().getRectAdView() != null) {
                    // A View can have only one parent, so the shared ad view is first detached
                    // from whatever container held it; addView would otherwise throw
                    // IllegalStateException.
                    ViewParent VParent = FragmentsManager.getInstance().getRectAdView().getParent();
                    if(VParent instanceof ViewGroup) {
                        ((ViewGroup) VParent).removeView(FragmentsManager.getInstance().getRectAdView());
                    }
                    // Adding only into an empty container keeps repeated calls from stacking
                    // several banners.
                    if (adViewContainer.getChildCount() == 0) {
                        adViewContainer.addView(FragmentsManager.getInstance().getRectAdView());
                    }
                }

            }
        }
    }
}
