/*
 * Builds the rows of an hour-by-hour sea forecast list from the Map entries in the inherited data
 * list, using the inherited context for inflation and resources. getView checks the view type of
 * each position. Type 0 fills an hour row: hour label, wave icon and height, temperature, wind
 * text, a coloured and rotated wind arrow, and a weather icon. Type 2 is handed to
 * createBannerRow, and any other type gets a null row.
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
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Hour-by-hour sea forecast rows.
 */
public class SeaDayForecastAdapter extends FooterBannerAdapter {
    public SeaDayForecastAdapter(Context context, ArrayList<Map> list) {
        super(context, list);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = null;
        int type = getItemViewType(i);

        // Type 0 is an hour row. Type 2 is a banner row. Any other type leaves rowView null.
        if (type == 0) {
            // A recycled view is reused as is, so every widget below must be set on each call, or
            // it keeps the previous hour's state.
            if (view == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = infalInflater.inflate(R.layout.sea_forecast_hour_item, null);
            }
            Map weather = (Map) data.get(i);

            TextView hour = view.findViewById(R.id.hour_label);
            hour.setText((CharSequence) weather.get("ora"));

            // The drawable is looked up by name: "mareDet" is stripped from sea_ico and "wave" is
            // put in front, so "mareDet3" becomes "wave3". getIdentifier returns 0 when no
            // drawable has that name.
            String sea_icon = ((String) weather.get("sea_ico")).replaceAll("mareDet", "");
            int res = context.getResources().getIdentifier("wave" + sea_icon, "drawable", context.getPackageName());
            ((ImageView) view.findViewById(R.id.hour_sea_icon)).setImageResource(res);

            TextView waveValue = ((TextView) view.findViewById(R.id.hour_wave_label));
            // The unit is dropped from the wave height, so "120 cm" becomes "120".
            waveValue.setText(((String) weather.get("altezza_onda")).replace("cm", "").trim());

            TextView max_temp = view.findViewById(R.id.hour_temp_label);
            max_temp.setText(MeteoResourceUtil.getPrefferedTemp(context, weather, "temperatura"));

            TextView windLabel = ((TextView) view.findViewById(R.id.hour_wind_label));
            String prefferedWind = MeteoResourceUtil.getPrefferedSeaWind(context, weather, "wind");
            windLabel.setText(prefferedWind);
            // The wind label is hidden when the text is null, empty or just a dash after trimming,
            // such as " - ".
            windLabel.setVisibility(prefferedWind == null || prefferedWind.isEmpty() || prefferedWind.trim().equalsIgnoreCase("-") ? View.GONE : View.VISIBLE);

            /* WIND COLOR + ARROW */
            ImageView windIcon = view.findViewById(R.id.hour_wind_ico);
            windIcon.setVisibility(View.VISIBLE);
            // The background is set again on every bind because recycled rows keep their old one.
            windIcon.setBackgroundResource(R.drawable.circular_background_colored);
            windIcon.setPadding(0, 0, 0, 0);

            if (windIcon.getBackground() instanceof GradientDrawable) {
                // mutate() gives this view its own drawable state, so setting the colour does not
                // spread to other views that use the same resource.
                GradientDrawable circle = (GradientDrawable) windIcon.getBackground().mutate();
                if (weather.get("wind_color") != null && !((String) weather.get("wind_color")).isEmpty()) {
                    try {
                        // A malformed colour string makes parseColor throw, and the primary colour
                        // is used instead.
                        circle.setColor(Color.parseColor((String) weather.get("wind_color")));
                    } catch (Exception ignored) {
                        circle.setColor(context.getColor(R.color.primary_color));
                    }
                } else {
                    circle.setColor(context.getColor(R.color.primary_color));
                }
            }

            // fillAfter keeps a finished rotation on the view, so any rotation left from a
            // recycled row is cleared first.
            windIcon.clearAnimation();
            if (weather.get("wind_rotation") != null && !((String) weather.get("wind_rotation")).isEmpty()) {
                windIcon.setImageResource(R.drawable.wind_arrow_icon);
                int fromDegrees = 0;
                try {
                    // A non-numeric wind_rotation leaves the arrow at 0 degrees.
                    fromDegrees = Integer.parseInt((String) weather.get("wind_rotation"));
                } catch (NumberFormatException ignored) {
                }
                // A zero-duration animation with fillAfter turns the arrow at once about its
                // centre, so "90" gives a quarter turn clockwise.
                Animation rotate = new RotateAnimation(0, fromDegrees,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(0);
                rotate.setRepeatCount(0);
                rotate.setFillAfter(true);
                windIcon.startAnimation(rotate);
            } else {
                windIcon.setImageResource(R.drawable.no_wind_icon);
                windIcon.setRotation(0);
            }
            /* END WIND COLOR + ARROW */

            int w_ico_id = MeteoResourceUtil.getWeatherIcon(context, (String) weather.get("simbolo"));
            ((ImageView) view.findViewById(R.id.hour_w_icon)).setImageResource(w_ico_id);

            rowView = view;
        } else {
            // Banner rows are built by the inherited createBannerRow from the convert view and
            // position.
            if (getItemViewType(i) == 2) {
                rowView = createBannerRow(view, i);
            }
        }
        return rowView;
    }
}
