/*
 * Builds the rows of a list adapter for a long-term day forecast, choosing by view type between a
 * forecast row read from a string map, a banner row built by the FooterBannerAdapter base, and an
 * ephemerides widget row. Forecast rows get fixed period labels and card-shaped backgrounds for
 * the first five positions, a weather icon and temperature from MeteoResourceUtil, and a
 * precipitation gauge. The gauge is drawn either as a snow flake fill or as a test tube whose
 * height scales with the percentage. Each row also gets a precipitation text and a coloured wind
 * badge turned by the wind direction. The constructor that takes extra values stores them, and of
 * these only dayIndex is read, as a flag for the ephemerides widget.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.EphemeridesWidgetData;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.views.HomeEffemeridiWidget;

import java.util.ArrayList;
import java.util.Map;

public class DayForecastLongTermAdapter extends FooterBannerAdapter {

    private FragmentManager childFragmentManager;
    private Meteo meteoInfo;
    /**
     * Read only when building the ephemerides row, where a value of zero makes the widget's last
     * argument true.
     */
    private int dayIndex;

    /**
     * Leaves the extra fields at null, null and 0, so an ephemerides row from an adapter built
     * this way passes true to the widget.
     */
    public DayForecastLongTermAdapter(Context context, ArrayList data, String fkIdpartner) {
        super(context, data, fkIdpartner);
    }

    /**
     * Chains to the three-argument constructor first so the base class receives the context, list
     * and partner id before the extra fields are set.
     */
    public DayForecastLongTermAdapter(Context context, ArrayList data, String fkIdpartner, FragmentManager childFragmentManager, Meteo meteoInfo, int dayIndex) {
        this(context, data, fkIdpartner);
        this.childFragmentManager = childFragmentManager;
        this.meteoInfo = meteoInfo;
        this.dayIndex = dayIndex;
    }

    /**
     * Dispatches on getItemViewType: type 0 builds a forecast row from a Map<String,String> entry,
     * type 2 hands over to the base banner row, and type 8 loads the ephemerides widget from an
     * EphemeridesWidgetData entry; any other type returns null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView = null;
        int type = getItemViewType(position);
        if (type == 0) {
            // A recycled row skips inflation, so every view below must be set again on each call;
            // this is why both gauges are hidden first and shown only when the data calls for
            // them.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.forecast_long_term_item, null);
            }

            // Entries at type-0 positions must be string maps, or this cast fails.
            Map<String, String> item = (Map<String, String>) data.get(position);
            // Position 0 gets a rounded top and position 4 a rounded bottom with its divider
            // hidden, so the card spans five rows; every other position uses the middle
            // background.
            if (position == 0) {
                convertView.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_rounded_top);
            } else if (position == 4) {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                convertView.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_rounded_bottom);
            } else {
                convertView.findViewById(R.id.container).setBackgroundResource(R.drawable.widget_background_middle);
            }

            TextView hourTV = (TextView) convertView.findViewById(R.id.hour_label);
            // The first five positions show fixed period labels; from position 5 on, the entry's
            // "ora" value is shown instead.
            if(position == 0) {
                hourTV.setText(R.string.forecast_long_term_item_1);
            }else if(position == 1) {
                hourTV.setText(R.string.forecast_long_term_item_2);
            }else if(position == 2) {
                hourTV.setText(R.string.forecast_long_term_item_3);
            }else if(position == 3) {
                hourTV.setText(R.string.forecast_long_term_item_4);
            }else if(position == 4) {
                hourTV.setText(R.string.forecast_long_term_item_5);
            } else {
                hourTV.setText(item.get("ora"));
            }

            ImageView hourIconIV = (ImageView) convertView.findViewById(R.id.hour_w_icon);
            hourIconIV.setImageResource(MeteoResourceUtil.getWeatherIcon(context, item.get("simbolo")));

            TextView hourTempTV = (TextView) convertView.findViewById(R.id.hour_temp_label);
            hourTempTV.setText(MeteoResourceUtil.getPrefferedTemp(context, item, "temperatura"));

            // Both gauges start hidden so a recycled row never keeps the gauge of the row it
            // showed before.
            RelativeLayout testTubeContainer = (RelativeLayout) convertView.findViewById(R.id.test_tube_container);
            testTubeContainer.setVisibility(View.GONE);

            View snowFlakeContainer = (View) convertView.findViewById(R.id.hour_snow_flake_container);
            snowFlakeContainer.setVisibility(View.GONE);

            // Stays 0 when "precipitazioni_ico" is missing, empty, "0" or not an integer (the
            // parse error is only printed), so no gauge is drawn; "40" gives 40.
            int percentageHourPrec = 0;
            String percString = item.get("precipitazioni_ico");
            if (percString != null && !percString.equalsIgnoreCase("") && !percString.equalsIgnoreCase("0")) {
                try {
                    percentageHourPrec = Integer.valueOf(percString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (percentageHourPrec > 0) {
                // Reached only when the percentage is positive; a missing
                // "precipitazioni_colore" stays null and no colour is applied.
                String colorHourPrec = item.get("precipitazioni_colore") != null ? item.get("precipitazioni_colore").trim() : null;

                // An "accumulo_neve" of "1" after trimming selects the snow flake gauge; any other
                // value, or none, selects the test tube.
                if (item.get("accumulo_neve") != null && item.get("accumulo_neve").trim().equalsIgnoreCase("1")) {

                    // Any failure in this block, such as a null or malformed colour, leaves the
                    // snow flake hidden, because it is made visible only as the last step.
                    try {

                        View colorView = convertView.findViewById(R.id.day_item_snow_flake_fill_color);
                        colorView.setBackgroundColor(Color.parseColor(colorHourPrec));

                        int hiddenMaskHeight = (int) this.context.getResources().getDimensionPixelSize(R.dimen.snow_flake_height);
                        // Integer division scales the percentage to the flake height; 40 % of a 50
                        // px flake gives 40 * 50 / 100 = 20 px of filler.
                        int fillHeight = (percentageHourPrec * hiddenMaskHeight) / 100;

                        View fillerView = convertView.findViewById(R.id.day_item_snow_flake_filler);
                        ViewGroup.LayoutParams lp = fillerView.getLayoutParams();
                        lp.height = fillHeight;
                        fillerView.setLayoutParams(lp);

                        snowFlakeContainer.setVisibility(View.VISIBLE);

                    } catch (Exception ignored) {

                    }

                } else {

                    // The tube is shown before the colour is parsed, so it stays visible with its
                    // fill height even when the colour string cannot be used.
                    testTubeContainer.setVisibility(View.VISIBLE);

                    ImageView testImage = (ImageView) convertView.findViewById(R.id.test_tube_view);
                    int testImageHeight = (int) this.context.getResources().getDimensionPixelSize(R.dimen.test_tube_height);
                    int testImagePadding = (int) this.context.getResources().getDimensionPixelSize(R.dimen.test_tube_padding);
                    // The padding is taken off so the fill spans only the inner height; with a 100
                    // px tube and 10 px padding, 40 % gives 40 * 90 / 100 = 36 px.
                    int containerHeight = testImageHeight - testImagePadding;
                    int fillerHeight = (percentageHourPrec * containerHeight) / 100;

                    LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams) testImage.getLayoutParams();
                    fillerParams.height = fillerHeight;
                    testImage.setLayoutParams(fillerParams);
                    // The drawable is mutated, so changing its colour does not affect other views
                    // that share the same drawable state.
                    if (testImage.getDrawable() instanceof GradientDrawable) {
                        GradientDrawable dw = (GradientDrawable) testImage.getDrawable().mutate();
                        if (dw != null) {
                            try {
                                dw.setColor(Color.parseColor(colorHourPrec));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

            }
            // Stays null when neither precipitation key is present, which leaves the label empty.
            String tempDescLabel = item.get("precipitazioni_descri");

            // The value is appended on a new line after the description, or used alone when the
            // description is empty or missing.
            tempDescLabel = (item.get("precipitazioni_valore") != null && !item.get("precipitazioni_valore").isEmpty()) ? (tempDescLabel == null || tempDescLabel.isEmpty() ? "" + item.get("precipitazioni_valore") : tempDescLabel + "\n" + item.get("precipitazioni_valore")) : tempDescLabel;
            TextView hourPrecTV = (TextView) convertView.findViewById(R.id.hour_prec_label);
            hourPrecTV.setText(tempDescLabel);


            TextView hourWindTV = (TextView) convertView.findViewById(R.id.hour_wind_label);
            String windSrc = MeteoResourceUtil.getPrefferedWind(context, item, "wind");
            hourWindTV.setText(windSrc);
            // The wind label is hidden when the text is null, empty or just "-".
            hourWindTV.setVisibility(windSrc != null && !windSrc.isEmpty() && !windSrc.trim().equalsIgnoreCase("-") ? View.VISIBLE : View.GONE);
            ImageView hourWindIV1 = (ImageView) convertView.findViewById(R.id.hour_wind_ico);

            hourWindIV1.setVisibility(View.VISIBLE);
            // The background is set again on each bind and then mutated before tinting, so a
            // recycled badge gets its own colour; a missing or unparsable "wind_color" falls back
            // to primary_color.
            hourWindIV1.setBackgroundResource(R.drawable.circular_background_colored);
            hourWindIV1.setPadding(0, 0, 0, 0);
            if (hourWindIV1.getBackground() instanceof GradientDrawable) {
                GradientDrawable dw = (GradientDrawable) hourWindIV1.getBackground().mutate(); // usare mutate();
                if (item.get("wind_color") != null && !item.get("wind_color").isEmpty()) {
                    try {
                        dw.setColor(Color.parseColor(item.get("wind_color")));
                    } catch (Exception e) {
                        dw.setColor(context.getColor(R.color.primary_color));
                    }
                } else {
                    dw.setColor(context.getColor(R.color.primary_color));
                }
            }

            // gestione direzione
            hourWindIV1.clearAnimation();
            if (item.get("wind_rotation") != null && !item.get("wind_rotation").isEmpty()) {

                hourWindIV1.setImageResource(R.drawable.wind_arrow_icon);

                Animation anim;

                int deg = 0;

                try {
                    // A non-numeric rotation leaves deg at 0, so the arrow is shown unturned.
                    deg = Integer.parseInt(item.get("wind_rotation"));
                } catch (NumberFormatException n) {

                }
                // Type 1 is Animation.RELATIVE_TO_SELF, so the pivot is the icon's centre; zero
                // duration with fillAfter applies the angle at once and keeps it, so "90" turns
                // the arrow a quarter turn clockwise.
                anim = new RotateAnimation(0, deg, 1, 0.5f, 1, 0.5f);

                anim.setDuration(0);
                anim.setRepeatCount(0);
                anim.setFillAfter(true);

                hourWindIV1.startAnimation(anim);

            } else {
                hourWindIV1.setImageResource(R.drawable.no_wind_icon);
                // Without a direction the no-wind icon is shown and any view rotation is reset to
                // zero.
                hourWindIV1.setRotation(0);
            }
            // fine gestione vento

            myView = convertView;
        } else if (getItemViewType(position) == 2) {
            myView = createBannerRow(convertView, position);
        } else if (getItemViewType(position) == 8) {

            // A recycled ephemerides view is returned as is, so the widget content is loaded only
            // when the view is first inflated.
            if (convertView != null)
                return convertView;

            EphemeridesWidgetData ephemeridesWidgetData = (EphemeridesWidgetData) this.data.get(position);
            return HomeEffemeridiWidget.inflateAndLoad(this.context, parent, ephemeridesWidgetData.getMeteoInfo(), ephemeridesWidgetData.getSelectedDate(), dayIndex == 0);
        }
        return myView;
    }

    /**
     * Returns null for every position; getView reads entries straight from the data list instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
}
