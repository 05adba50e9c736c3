/*
 * Turns a mixed list into the rows of the home screen list. Each element is either a day forecast
 * held as a Map of strings or a data object for one widget. getView asks the inherited
 * getItemViewType for the row type. It binds day rows itself and hands every other type to a
 * create*Row helper. Most helpers build a widget once and then hand back the recycled view
 * unchanged. The native ad row is kept in a field and shared by every ad row. Listeners are stored
 * through setters. Some are read only on click, while others are read or passed on while a row is
 * being built, so they must be set before the list is first drawn. Ski data callbacks are
 * forwarded to the last air quality widget built.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adv.NativeAdHomeWidget;
import com.calterel.android.calterel.fragment.RadarMapsNewFragment;
import com.calterel.android.calterel.manager.AdvCustomBackgroundManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.AirQuality;
import com.calterel.android.calterel.model.ClimaticAveragesWidgetData;
import com.calterel.android.calterel.model.EphemeridesWidgetData;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.MarineWidgetForecast;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.MeteoNewsHomeList;
import com.calterel.android.calterel.model.WebcamWidgetData;
import com.calterel.android.calterel.model.snow.SkiinfoReport;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.views.HomeAirQualityWidget;
import com.calterel.android.calterel.views.HomeChartsWidget;
import com.calterel.android.calterel.views.HomeClimaticAveragesWidget;
import com.calterel.android.calterel.views.HomeEffemeridiWidget;
import com.calterel.android.calterel.views.HomeMarineWidget;
import com.calterel.android.calterel.views.HomeNewsListWidget;
import com.calterel.android.calterel.views.HomeSkiWidget;
import com.calterel.android.calterel.views.HomeWebcamsWidget;
import com.calterel.android.calterel.views.NotificationsWidget;
import com.calterel.android.calterel.views.RadarMapContainerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the ski widget listener so createSnowRow can pass this adapter to each ski widget.
 * The callbacks are then relayed to the air quality widget.
 */
public class HomeDayAdapter extends FooterBannerNewsAdapter implements HomeSkiWidget.HomeSkiWidgetListener {
    /**
     * One native ad view shared by every native-ad row. It is built on first request and released
     * and cleared by destroyNativeAd.
     */
    private NativeAdHomeWidget nativeAdHomeWidget = null;
    private double screenInches;
    private HomeDayAdapterListener listener;
    private HomeDayUpdateLayoutListener updateLayoutListener;
    private HomeDayAdapterCompareForecastsListener compareForecastsListener;
    private HeaderRowsListener headerRowsListener;
    private HomeWidgetsListener widgetsListener;
    /**
     * Last air quality widget built by createAirQualityWidgetRow. It is the only target of the ski
     * data callbacks at the end of the class.
     */
    private HomeAirQualityWidget airQualityWidget = null;
    /**
     * Passed to each radar container view when its row is first built, so it must be set before
     * any radar row is created.
     */
    FragmentManager childFragmentManager;

    public HomeDayAdapter(Context ctx, ArrayList db, double screenInches) {
        super(ctx, db);
        this.screenInches = screenInches;
    }

    @Override
    public int getCount() {
        // A null homeArray yields zero rows, so nothing else here reads it. Otherwise the
        // inherited count is used.
        return homeArray == null ? 0 : super.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element. Each caller casts it to the class that matches the row's view
        // type, so a mismatch raises ClassCastException there.
        return homeArray.get(position);
    }

    /**
     * Clearing the field after destroyAd means the next native-ad row calls inflateAndLoad again
     * for a fresh ad.
     */
    public void destroyNativeAd() {
        if (nativeAdHomeWidget != null) {
            nativeAdHomeWidget.destroyAd();
            nativeAdHomeWidget = null;
        }
    }

    @Override
    public View getView(int position, View paramView, ViewGroup parent) {
        View mView = paramView;
        // Type 0 is a single forecast day backed by a Map of string keys to string values.
        // Everything up to the else branch binds that map into home_day_item.
        if (getItemViewType(position) == 0) {

            // Rebuilds the view
            if (paramView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = inflater.inflate(R.layout.home_day_item, null);
            }
            Map<String, String> map;
            try {
                // The cast is unchecked. It only fails when the element is not a Map, and then the
                // view is returned without being bound.
                map = (Map<String, String>) homeArray.get(position);
            } catch (ClassCastException e) {
                return mView;
            }
            // The "index" value is the day's position, where 0 means today. A missing or
            // non-numeric value makes parseInt throw NumberFormatException out of getView.
            int index = Integer.parseInt(map.get("index"));
            // aggiorna l'id di sfondo della view
            if (index == 0) {
                mView.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_rounded_top);
            } else {
                mView.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_middle);
            }
            // effettua i controlli per mostrare o meno la progress bar con l'indice di attendibilita
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The reliability bar is off unless the user turned show_reliability_index on.
            boolean showReliability = pref.getBoolean("show_reliability_index", false);

            RelativeLayout firstPartContainer =
                    (RelativeLayout) mView.findViewById(R.id.reliability_index_container);
            if (showReliability) {
                firstPartContainer.setVisibility(View.VISIBLE);
                ProgressBar indexProgressBar = (ProgressBar) mView.findViewById(R.id.reliability_index_pb);
                String strIndex = map.get("attendibilita_prob");
                int index_exc;
                // An unparsable reliability value shows an empty bar (0) and a blank label instead
                // of failing the row. An unparsable colour below falls back to the primary colour.
                try {
                    index_exc = Integer.valueOf(strIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    index_exc = 0;
                    strIndex = "";
                }
                // A value such as "75" fills the bar to 75. The label then shows the same string.
                indexProgressBar.setProgress(index_exc);
                int indexColor;
                try {
                    indexColor = Color.parseColor(map.get("attendibilita_colore"));
                } catch (Exception e) {
                    indexColor = context.getColor(R.color.primary_color);
                }
                // The bar's progress layer is expected to be a RotateDrawable around a
                // GradientDrawable. mutate() gives this bar its own drawable state, so the tint
                // does not spread to other bars built from the same resource.
                if (indexProgressBar.getProgressDrawable() instanceof RotateDrawable) {
                    GradientDrawable progressDrawable = (GradientDrawable) ((RotateDrawable) indexProgressBar.getProgressDrawable().mutate()).getDrawable();

                    if (progressDrawable != null) {
                        progressDrawable.setColor(indexColor);
                    }
                }
                TextView indexText = (TextView) mView.findViewById(R.id.reliability_index_tv);
                indexText.setText(strIndex);
            } else {
                firstPartContainer.setVisibility(View.GONE);
            }

            ImageView weatherIconImg = (ImageView) mView.findViewById(R.id.day_w_icon);
            // Both icons are resolved from codes in the map ("simbolo" and "flag") by
            // MeteoResourceUtil.
            weatherIconImg.setImageResource(MeteoResourceUtil.getWeatherIcon(context, map.get("simbolo")));

            ImageView flagIconImg = (ImageView) mView.findViewById(R.id.day_f_icon);
            flagIconImg.setImageResource(MeteoResourceUtil.getFlagIcon(context, map.get("flag")));


            TextView dayLabel = (TextView) mView.findViewById(R.id.day_label);
            RelativeLayout testTubeContainer = (RelativeLayout) mView.findViewById(R.id.snow_tube_and_air_container);
            // On small or zoomed screens the label is narrowed to 90dp, and later days use the
            // shorter "numero_short" text.
            if (Dips.isScreenSmallOrZoomed(context)) {
                ViewGroup.LayoutParams params = dayLabel.getLayoutParams();
                params.width = Dips.dipsToIntPixels(90, context);
                dayLabel.setLayoutParams(params);
            }
            if (index == 0) {
                dayLabel.setText(R.string.today);
            } else {
                if (!Dips.isScreenSmallOrZoomed(context)) {
                    dayLabel.setText(map.get("numero"));
                } else {
                    dayLabel.setText(map.get("numero_short"));
                }
            }

            RelativeLayout testTubeMain = (RelativeLayout) mView.findViewById(R.id.test_tube_container);
            ImageView windView = (ImageView) mView.findViewById(R.id.wind_gif);
            View airQualityIconContainer = mView.findViewById(R.id.air_quality_icon_container);
            ImageView airQualityIconImg = (ImageView) mView.findViewById(R.id.air_quality_img);
            View snowFlakeContainer = mView.findViewById(R.id.day_item_snow_flake_container);

            // All four special indicators are hidden first, so a recycled row does not keep the
            // previous day's icon. The branches below then show at most one of them, in priority
            // order: snow flake, then the flag3 icon, then the rain test tube.
            testTubeMain.setVisibility(View.INVISIBLE);
            windView.setVisibility(View.INVISIBLE);
            airQualityIconContainer.setVisibility(View.INVISIBLE);
            snowFlakeContainer.setVisibility(View.INVISIBLE);

            String snowAccumulation = map.get("precipitazioni_accumulo_neve");
            // Snow accumulation counts as present unless it is null, empty or a lone "-". When
            // present, it takes priority over the flag3 and rain icons even if this block fails.
            if(snowAccumulation != null && !snowAccumulation.isEmpty() && !snowAccumulation.trim().equalsIgnoreCase("-")) {
                // MOSTRO LO SNOW FLAKE MOSTRANDO IL LIVELLO DI ACCUMULO IN CASO E LA PERCENTUALE
                // DI RIEMPIMENTO TRAMITE UNA VIEW DIETRO
                try {
                    // Any exception in this block leaves the snow flake hidden. Causes include a
                    // bad or missing colour (trim on null throws) and a non-numeric icon value.
                    // Because the else branches are skipped, the row then shows no special icon.
                    int fillColor = Color.parseColor(map.get("colore_accumulo_neve").trim());
                    View accumulationFillColor = mView.findViewById(R.id.day_item_snow_flake_fill_color);
                    accumulationFillColor.setBackgroundColor(fillColor);
                    TextView accumulationCm = (TextView) mView.findViewById(R.id.day_item_snow_label);
                    // The centimetre label is hidden when visualizza_accumulo is absent or "0". It
                    // is shown again otherwise, so a recycled row that hid it is restored.
                    if(map.get("visualizza_accumulo") == null || map.get("visualizza_accumulo").trim().equals("0")) {
                        accumulationCm.setVisibility(View.GONE);
                    } else {
                        accumulationCm.setVisibility(View.VISIBLE);
                        accumulationCm.setText(map.get("precipitazioni_accumulo_neve").trim());
                    }
                    String ico = map.get("precipitazioni_ico_accumulo_neve");
                    int icoMarginHeight = 0;
                    if (ico != null && !ico.equalsIgnoreCase("") && !ico.equalsIgnoreCase("0")) {
                        // The filler height is that percentage of the snow flake height, computed
                        // in integers with the multiply done first. For example, a 40px flake with
                        // ico "25" gives 40*25/100 = 10px.
                        int dimension = context.getResources().getDimensionPixelSize(R.dimen.snow_flake_height) * (Integer.valueOf(ico)) / 100;
                        icoMarginHeight = dimension;
                    }
                    View filler = mView.findViewById(R.id.day_item_snow_flake_filler);
                    ViewGroup.LayoutParams layoutParams = filler.getLayoutParams();
                    // The height is written on every bind, including 0 when ico is absent or "0",
                    // so a recycled row never keeps an earlier fill.
                    layoutParams.height = icoMarginHeight;
                    filler.setLayoutParams(layoutParams);
                    snowFlakeContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // NOP
                }
            }
            // MOSTRO LE ALTRE ICONE SPECIALI SOLO SE NON HO AD ACCUMULATE SNOW
            else if (map.get("flag3") != null && !map.get("flag3").isEmpty()) {
                // "V" shows the animated wind flag. Glide decodes the raw resource and the
                // SimpleTarget puts the resulting drawable on the view.
                if (map.get("flag3").equals("V")) {
                    windView.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(R.raw.wind_flag_animated)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    windView.setImageDrawable(resource);
                                }
                            });
                } else if(map.get("flag3").equals("A") &&
                        map.get("aria_iqa_flag") != null &&
                        !map.get("aria_iqa_flag").isEmpty()) {
                    try {
                        int indexColor = Color.parseColor(map.get("aria_iqa_flag"));
                        airQualityIconContainer.setVisibility(View.VISIBLE);
                        if (airQualityIconImg.getDrawable() instanceof GradientDrawable) {
                            // mutate() keeps the tint on this row's dot, not on every dot inflated
                            // from the same drawable.
                            GradientDrawable progressDrawable = (GradientDrawable) airQualityIconImg.getDrawable().mutate();
                            if (progressDrawable != null) {
                                progressDrawable.setColor(indexColor);
                            }
                        }
                    }catch (Exception ex) { ex.printStackTrace(); }
                }
            } else {
                // MOSTRO LE ICONE RAIN/ACCUMULATIONS SOLO SE ACCUMULO SNOW E SPECIAL ICON SONO MISSING

                String precColorString = map.get("precipitazioni_ico");
                // precipitazioni_ico is a fill percentage for the test tube, where "" and "0" mean
                // no tube. Integer.valueOf sits outside a try, so a non-numeric value propagates
                // out of getView.
                if (precColorString != null && !precColorString.equalsIgnoreCase("") && !precColorString.equalsIgnoreCase("0")) {
                    testTubeMain.setVisibility(View.VISIBLE);
                    ImageView testTubeView = (ImageView) mView.findViewById(R.id.test_tube_view);
                    int precColorInt = Integer.valueOf(precColorString);
                    int precColor;
                    try {
                        precColor = Color.parseColor(map.get("precipitazioni_colore"));
                    } catch (Exception e) {
                        precColor = context.getColor(R.color.primary_color);
                    }
                    // The usable height is the tube height minus its padding, scaled by the
                    // percentage. For example, 100px height, 10px padding and "50" give
                    // (100-10)*50/100 = 45px.
                    int dimension = (context.getResources().getDimensionPixelSize(R.dimen.test_tube_height)
                            - context.getResources().getDimensionPixelSize(R.dimen.test_tube_padding))
                            * (precColorInt) / 100;

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) testTubeView.getLayoutParams();
                    lp.height = dimension;
                    testTubeView.setLayoutParams(lp);
                    if (testTubeView.getDrawable() instanceof GradientDrawable) {
                        GradientDrawable testTubeDrawable = (GradientDrawable) testTubeView.getDrawable().mutate();
                        if (testTubeDrawable != null) {
                            testTubeDrawable.setColor(precColor);
                        }
                    }
                }
            }

            // The wind column is shown by default and hidden only when home_wind_enabled is false.
            if (!pref.getBoolean("home_wind_enabled", true)) {
                mView.findViewById(R.id.day_wind_container).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.day_wind_container).setVisibility(View.VISIBLE);
                ImageView windImg = (ImageView) mView.findViewById(R.id.day_wind_icon);
                ImageView windImgBg = (ImageView) mView.findViewById(R.id.day_wind_bg);
                TextView windLabel = (TextView) mView.findViewById(R.id.day_wind_label);
                String windPref = MeteoResourceUtil.getPrefferedWind(context, map, "wind");
                if (windPref != null && !windPref.isEmpty() && !windPref.trim().equalsIgnoreCase("-")) {
                    // The unit words are stripped so only the number and any other text remain. A
                    // blank or "-" value shows the wind_absent string instead.
                    windPref = windPref.replaceAll("km/h", "");
                    windPref = windPref.replaceAll("nodi", "");
                    windPref = windPref.trim();
                    String windStringToShow = windPref;
                    // Texts longer than three characters are split onto lines at each space. For
                    // example, "10 20" becomes "10\n20", while "15" stays on one line.
                    if(windPref.length() > 3) {
                        windStringToShow = windPref.replaceAll(" ", "\n");
                    }
                    windLabel.setText(windStringToShow.toUpperCase());
                } else {
                    windLabel.setText(R.string.wind_absent);
                }

                // The background resource is set again on every bind, so mutate() below tints a
                // drawable owned by this row. A missing or unparsable wind_color falls back to the
                // primary colour.
                windImgBg.setImageResource(R.drawable.circular_background_colored);
                if (windImgBg.getDrawable() instanceof GradientDrawable) {
                    GradientDrawable circularDrawable = (GradientDrawable) windImgBg.getDrawable().mutate();
                    if(map.get("wind_color") != null && !map.get("wind_color").isEmpty()) {
                        try {
                            circularDrawable.setColor(Color.parseColor(map.get("wind_color")));
                        } catch (Exception e) {
                            circularDrawable.setColor(context.getColor(R.color.primary_color));
                        }
                    } else {
                        circularDrawable.setColor(context.getColor(R.color.primary_color));
                    }
                }

                // The previous rotation is cleared first. The zero-length RotateAnimation with
                // fillAfter then holds the arrow at windRotation degrees around its centre. An
                // unparsable value leaves the rotation at 0.
                windImg.clearAnimation();
                if (map.get("wind_rotation") != null && !map.get("wind_rotation").isEmpty()) {
                    windImg.setImageResource(R.drawable.wind_arrow_icon);
                    int windRotation = 0;
                    try {
                        windRotation = Integer.parseInt(map.get("wind_rotation"));
                    } catch (NumberFormatException e) {
                        // NOP
                    }
                    Animation rotate = new RotateAnimation(0, windRotation,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(0);
                    rotate.setRepeatCount(0);
                    rotate.setFillAfter(true);
                    windImg.startAnimation(rotate);

                } else {
                    windImg.setImageResource(R.drawable.no_wind_icon);
                    // No rotation value means the no-wind icon is shown with its view rotation
                    // reset to 0.
                    windImg.setRotation(0);
                }
            }

            // Posted so the check runs after layout, when the width is known. A container narrower
            // than 30dp is hidden.
            testTubeContainer.post(() -> {
                if (testTubeContainer.getWidth() < Dips.asFloatPixels(30f, context)) {
                    testTubeContainer.setVisibility(View.GONE);
                }
            });

            TextView minTempLab = (TextView) mView.findViewById(R.id.day_min_temp_label);
            TextView maxTempLab = (TextView) mView.findViewById(R.id.day_max_temp_label);

            minTempLab.setText(MeteoResourceUtil.getPrefferedTemp(context, map, "min"));
            maxTempLab.setText(MeteoResourceUtil.getPrefferedTemp(context, map, "max"));

            TextView fahrenheitLabel = (TextView) mView.findViewById(R.id.fahrenheit_label);
            // The Fahrenheit marker shows only when temp_unit is "f" in any case. INVISIBLE rather
            // than GONE keeps its space in the layout.
            if (pref.getString("temp_unit", "c").equalsIgnoreCase("f")) {
                fahrenheitLabel.setVisibility(View.VISIBLE);
            } else {
                fahrenheitLabel.setVisibility(View.INVISIBLE);
            }
        } else if (getItemViewType(position) == 15 ||
                getItemViewType(position) == 18) {
            MeteoNewsHomeList newsListWidgetData = (MeteoNewsHomeList) homeArray.get(position);

            if (newsListWidgetData.isInHeader()) {
                // Tablets always rebuild the header, while phones reuse a recycled view as it is.
                // The pager is bound only when the header is built.
                if(paramView == null || context.getResources().getBoolean(R.bool.isTablet)) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mView = inflater.inflate(R.layout.home_header_news, parent, false);
                    mView.findViewById(R.id.home_header_close_button).setOnClickListener(v -> {
                        if (headerRowsListener != null) {
                            headerRowsListener.homeHeaderNewsCloseButtonClicked();
                        }
                    });
                    ViewPager viewPager = (ViewPager) mView.findViewById(R.id.news_header_pager);
                    try {
                        List<MeteoNews> meteo = newsListWidgetData.getMeteoNewsList();
                        // Requires the context to be a MainActivity for its fragment manager. Any
                        // exception while setting up the pager leaves it without an adapter.
                        HomeNewsPagerAdapter homeNewsPagerAdapter = new HomeNewsPagerAdapter(context, ((MainActivity) context).getSupportFragmentManager(), meteo, newsListWidgetData.isInHeader());
                        viewPager.setAdapter(homeNewsPagerAdapter);
                    } catch (Exception e) {
                        // NOP
                    }
                } else {
                    mView = paramView;
                }
            } else {
                mView = createNewsListWidgetRow(position, paramView, parent);
            }
        } else if(getItemViewType(position) == 1) {
            mView = createBannerRow(position);
        } else if(getItemViewType(position) == 4) {
            mView = createCustomADVNativeImage(position, parent);
        } else if(getItemViewType(position) == 5) {
            mView = createSnowRow(position, paramView, parent);
        } else if (getItemViewType(position) == 6) {
            return createButtonNextDays(paramView, parent);
        } else if(getItemViewType(position) == 7) {
            return createLessDaysButton(paramView, parent);
        } else if(getItemViewType(position) == 8) {
            return createButtonCustomizeHome(paramView, parent);
        } else if (getItemViewType(position) == 9) {
            mView = createAirQualityWidgetRow(position, paramView, parent);
        } else if (getItemViewType(position) == 10) {
            mView = createChartsWidgetRow(position, paramView, parent);
        } else if(getItemViewType(position) == 11) {
            mView = createMarineWidgetRow(position, paramView, parent);
        } else if(getItemViewType(position) == 12) {
            mView = createInteractiveRadarWidgetRow(position, paramView, parent);
        } else if(getItemViewType(position) == 13) {
            mView = createWebcamWidgetRow(position, paramView, parent);
        } else if(getItemViewType(position) == 19) {
            mView = createHeaderRadarRow(position, paramView, parent);
        } else if(getItemViewType(position) == 14) {
            mView = createNativeAdWidgetRow(position, paramView, parent);
        } else if(getItemViewType(position) == 16) {
            mView = createEffemeridiWidgetRow(position, paramView, parent);
        } else if(getItemViewType(position) == 17) {
            mView = createClimaticAveragesWidgetRow(position, paramView, parent);
        } else if(getItemViewType(position) == 20) {
            return createNotificationsWidgetRow(parent);
        } else {
            mView = null;
        }

        return mView;
    }

    /**
     * Like the ephemerides, charts, air quality, webcam and snow helpers, this one returns a
     * recycled view unchanged. Its data is bound only once, when the view is first inflated.
     */
    private View createClimaticAveragesWidgetRow(int position, View paramView, ViewGroup parent) {
        if(paramView != null) {
            return paramView;
        }
        ClimaticAveragesWidgetData data = (ClimaticAveragesWidgetData) getItem(position);
        return HomeClimaticAveragesWidget.inflateAndLoad(context, parent, data.getMeteoInfo(), data.getSelectedDate());
    }

    private View createEffemeridiWidgetRow(int position, View paramView, ViewGroup parent) {
        if(paramView != null) {
            return paramView;
        }
        EphemeridesWidgetData data = (EphemeridesWidgetData) getItem(position);
        return HomeEffemeridiWidget.inflateAndLoad(context, parent, data.getMeteoInfo(), data.getSelectedDate());
    }

    private View createChartsWidgetRow(int position, View paramView, ViewGroup parent) {
        if (paramView != null) {
            return paramView;
        }
        HomeChartsWidget.HomeChartsData data = (HomeChartsWidget.HomeChartsData) getItem(position);
        return HomeChartsWidget.inflateAndLoad(context, parent, data.getMeteoInfo(), data.getLid());
    }

    private View createAirQualityWidgetRow(int position, View rowView, ViewGroup parent) {
        if (rowView != null) {
            return rowView;
        }
        AirQuality item = (AirQuality) getItem(position);
        // Kept so onSkiDataLoaded and onSkiDataError can reach the widget. Each new air quality
        // row replaces the reference.
        airQualityWidget = HomeAirQualityWidget.inflateAndLoad(context, parent, item, widgetsListener);
        return airQualityWidget;
    }

    private View createWebcamWidgetRow(int position, View rowView, ViewGroup parent) {
        if(rowView != null) {
            return rowView;
        }
        WebcamWidgetData item = (WebcamWidgetData) getItem(position);
        return HomeWebcamsWidget.inflateAndLoad(context, parent, item, widgetsListener);
    }

    /**
     * Builds the radar header once. The close button reports to headerRowsListener at click time,
     * and a tap on the map opens the radar screen for this widget's coordinates and location name.
     */
    private View createHeaderRadarRow(int position, View paramView, ViewGroup parent) {
        if(paramView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            paramView = inflater.inflate(R.layout.home_header_radar, null);
            Dips.setMaxWidgetWidth(context, paramView);
            paramView.findViewById(R.id.home_header_close_button).setOnClickListener(v -> {
                if(headerRowsListener != null) {
                    headerRowsListener.homeHeaderRadarCloseButtonClicked();
                }
            });
            InteractiveRadarMapWidget widget = (InteractiveRadarMapWidget) getItem(position);
            try {
                paramView.findViewById(R.id.mapClick).setOnClickListener(v -> {
                    // The lambda captures the widget read at build time, so a recycled header
                    // keeps opening the location it was first built for.
                    FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(widget.getLatitude(), widget.getLongitude(), widget.getLocationName()));
                });
            } catch (NumberFormatException e) {
                // NOP
            }
            RadarMapContainerView radarMapContainerView = paramView.findViewById(R.id.radar_map_container_view);
            radarMapContainerView.setInteractiveRadarMapWidget(widget);
            radarMapContainerView.setChildFragmentManager(childFragmentManager);
            // The container view gets the widget, the child fragment manager and its inner
            // container. This is why childFragmentManager must already be set.
            radarMapContainerView.setWidgetContainer(paramView.findViewById(R.id.widget_inner_container));
        }
        return paramView;
    }

    /**
     * Builds the same radar map as the header row, but adds a customize button, and both the map
     * and the more-information area open the radar screen.
     */
    private View createInteractiveRadarWidgetRow(int position, View paramView, ViewGroup parent) {
        if(paramView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            paramView = inflater.inflate(R.layout.home_widget_interactive_radar, null);
            Dips.setMaxWidgetWidth(context, paramView);
            paramView.findViewById(R.id.customize_widget_button).setOnClickListener(v -> {
                // The interstitial is skipped before CustomizeHomeActivity starts, but only when
                // the context is a MainActivity.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).setSkipLoadInterstitial(true);
                }
                context.startActivity(new Intent(context, CustomizeHomeActivity.class));
            });

            InteractiveRadarMapWidget widget = (InteractiveRadarMapWidget) getItem(position);
            try {
                paramView.findViewById(R.id.mapClick).setOnClickListener(v -> {
                    FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(widget.getLatitude(), widget.getLongitude(), widget.getLocationName()));
                });
                paramView.findViewById(R.id.moreInformationContainer).setOnClickListener(v -> {
                    FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(widget.getLatitude(), widget.getLongitude(), widget.getLocationName()));
                });
            } catch (NumberFormatException e) {
                // NOP
            }

            RadarMapContainerView radarMapContainerView = paramView.findViewById(R.id.radar_map_container_view);
            radarMapContainerView.setInteractiveRadarMapWidget(widget);
            radarMapContainerView.setChildFragmentManager(childFragmentManager);
            radarMapContainerView.setWidgetContainer(paramView.findViewById(R.id.widget_inner_container));
        }
        return paramView;
    }

    /**
     * Rebinds a recycled view through updateData only when it is already a HomeMarineWidget. Any
     * other convert view is ignored and a new widget is inflated.
     */
    private View createMarineWidgetRow(int position, View convertView, ViewGroup parent) {
        MarineWidgetForecast item = (MarineWidgetForecast) getItem(position);
        if (!(convertView instanceof HomeMarineWidget)) {
            return HomeMarineWidget.inflateAndLoad(context, parent, item);
        } else {
            ((HomeMarineWidget)convertView).updateData(item);
            return convertView;
        }
    }

    /**
     * Ignores position and rowView. Every type-14 row gets the same instance until destroyNativeAd
     * clears it.
     */
    private View createNativeAdWidgetRow(int position, View rowView, ViewGroup parent) {
        if(nativeAdHomeWidget == null) {
            nativeAdHomeWidget = NativeAdHomeWidget.inflateAndLoad(context, parent, widgetsListener);
        }
        return nativeAdHomeWidget;
    }

    private View createNewsListWidgetRow(int position, View convertView, ViewGroup parent) {
        // Tablets always inflate a new news widget, while phones reuse any recycled view as it is.
        if(convertView == null || context.getResources().getBoolean(R.bool.isTablet)) {
            return HomeNewsListWidget.inflateAndLoad(context, parent, widgetsListener);
        } else {
            return convertView;
        }
    }

    /**
     * Inflated anew on every call, and the recycled view is not passed in.
     */
    private View createNotificationsWidgetRow(ViewGroup parent) {
        return NotificationsWidget.inflateAndLoad(context, parent);
    }

    private View createButtonCustomizeHome(View paramView, ViewGroup parent) {
        if (paramView != null) {
            return paramView;
        }
        paramView = LayoutInflater.from(context)
                .inflate(R.layout.row_item_rounded_button, parent, false);
        ((TextView)paramView.findViewById(R.id.rounded_button_label)).setText(R.string.customize_home_button);
        // Same launch path as the radar widget's customize button: skip the interstitial on a
        // MainActivity, then open CustomizeHomeActivity.
        paramView.setOnClickListener(v -> {
            if (context instanceof MainActivity) {
                ((MainActivity) context).setSkipLoadInterstitial(true);
            }
            context.startActivity(new Intent(context, CustomizeHomeActivity.class));
        });
        return paramView;
    }

    private View createSnowRow(int position, View rowView, ViewGroup parent) {
        if(rowView != null) {
            return rowView;
        } else {
            SkiinfoReport item = (SkiinfoReport) getItem(position);
            // Passes this adapter as the ski listener, so the widget's callbacks arrive at
            // onSkiDataLoaded and onSkiDataError below.
            return HomeSkiWidget.inflateAndLoad(context, parent, item, this);
        }
    }

    /**
     * Always inflates a fresh row. The image is loaded from getPrimaryImageUri only when
     * getPrimaryImage is non-null, and a tap is reported to listener at click time.
     */
    private View createCustomADVNativeImage(int position, ViewGroup parent) {
        View customAdv = LayoutInflater.from(context)
                .inflate(R.layout.row_primary_image_custom_bg, parent, false);
        ImageView imageView = customAdv.findViewById(R.id.image);
        AdvCustomBackgroundManager item = (AdvCustomBackgroundManager) getItem(position);
        if (item.getPrimaryImage() != null) {
            Glide.with(context).load(item.getPrimaryImageUri()).into(imageView);
        }
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onImageNativeBgClick();
            }
        });
        return customAdv;
    }

    /**
     * The layout is chosen when the button is first built. With a compare listener that allows it,
     * the compare variant is used and may show a "new" badge. A recycled view keeps whichever
     * variant and badge it was built with.
     */
    private View createButtonNextDays(View paramView, ViewGroup parent) {
        if (paramView != null) {
            return paramView;
        }
        if (compareForecastsListener != null && compareForecastsListener.canShowCompareForecastsButton()) {
            paramView = LayoutInflater.from(context)
                    .inflate(R.layout.home_show_next_days_compare_button, parent, false);
            if (compareForecastsListener.isCompareForecastsButtonNew()) {
                paramView.findViewById(R.id.newBannerContainer).setVisibility(View.VISIBLE);
            }
            paramView.findViewById(R.id.compareForecastsClickable).setOnClickListener(v -> {
                compareForecastsListener.compareForecastsClicked(true);
            });
        } else {
            paramView = LayoutInflater.from(context)
                    .inflate(R.layout.home_show_next_days_button, parent, false);
        }
        // The next-days click is wired only if updateLayoutListener is already set when the button
        // is built. Both layouts must contain R.id.clickable.
        if(updateLayoutListener != null) {
            paramView.findViewById(R.id.clickable).setOnClickListener(v -> {
                updateLayoutListener.onNextLessDayClick();
            });
        }
        return paramView;
    }

    /**
     * Mirrors createButtonNextDays with the fewer-days layouts. Both buttons call the same
     * onNextLessDayClick, which must decide which way to toggle.
     */
    private View createLessDaysButton(View paramView, ViewGroup parent) {
        if (paramView != null) {
            return paramView;
        }
        View view;
        if (compareForecastsListener != null && compareForecastsListener.canShowCompareForecastsButton()) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.home_show_less_days_compare_button, parent, false);
            if (compareForecastsListener.isCompareForecastsButtonNew()) {
                view.findViewById(R.id.newBannerContainer).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.compareForecastsClickable).setOnClickListener(v -> {
                compareForecastsListener.compareForecastsClicked(true);
            });
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.home_show_less_days_button, parent, false);
        }
        if(updateLayoutListener != null) {
            view.findViewById(R.id.clickable).setOnClickListener(v -> {
                updateLayoutListener.onNextLessDayClick();
            });
        }
        return view;
    }

    /**
     * Receives clicks from both the more-days and fewer-days buttons.
     */
    public interface HomeDayUpdateLayoutListener {
        void onNextLessDayClick();
    }

    /**
     * Queried when a days button is first built, to pick its layout and "new" badge, and notified
     * on a tap on the compare area.
     */
    public interface HomeDayAdapterCompareForecastsListener {
        boolean canShowCompareForecastsButton();
        boolean isCompareForecastsButtonNew();
        /**
         * Both days buttons pass true.
         */
        void compareForecastsClicked(boolean stayInHome);
    }

    public interface HomeDayAdapterListener {
        void onImageNativeBgClick();
    }

    /**
     * Called at click time by the close buttons of the news header and the radar header.
     */
    public interface HeaderRowsListener {
        void homeHeaderNewsCloseButtonClicked();

        void homeHeaderRadarCloseButtonClicked();
    }

    /**
     * Passed to the air quality, webcam, news list and native ad widgets when they are built, so
     * it must be set before those rows are first created.
     */
    public interface HomeWidgetsListener {
        void onOpenNewsListClick();
        void onNewsListLoaded(List<MeteoNews> newsList);
        void onAirQualityWidgetClick();
        void onAirQualityWidgetDayClick(int day);
        void onWebcamWidgetClick(Locality locality);
    }

    /**
     * The image listener is read at click time, so it can be set at any point.
     */
    public void setListener(HomeDayAdapterListener listener) {
        this.listener = listener;
    }

    public void setUpdateLayoutListener(HomeDayUpdateLayoutListener updateLayoutListener) {
        this.updateLayoutListener = updateLayoutListener;
    }

    public void setCompareForecastsListener(HomeDayAdapterCompareForecastsListener compareForecastsListener) {
        this.compareForecastsListener = compareForecastsListener;
    }

    public void setHeaderRowsListener(HeaderRowsListener headerRowsListener) {
        this.headerRowsListener = headerRowsListener;
    }

    /**
     * Widgets already built keep the listener they were given, so replacing it here does not reach
     * them.
     */
    public void setWidgetsListener(HomeWidgetsListener widgetsListener) {
        this.widgetsListener = widgetsListener;
    }

    /**
     * Only radar rows built after this call receive the new manager.
     */
    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;
    }

    /**
     * Forwards to the most recently built air quality widget and is ignored while none exists.
     */
    @Override
    public void onSkiDataLoaded(SkiinfoReport model) {
        if (airQualityWidget != null)
            airQualityWidget.onSkiDataLoaded(model);
    }

    @Override
    public void onSkiDataError() {
        // Forwards the error in the same way and is ignored when no air quality widget has been
        // built.
        if (airQualityWidget != null)
            airQualityWidget.onSkiDataError();
    }

}
