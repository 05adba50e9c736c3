/*
 * Binds one radar-forecast row per string map, drawing hour and minute, weather icon, temperature,
 * a precipitation "test tube" bar, precipitation text and a coloured, rotated wind arrow. Every
 * value comes from fixed keys in the map, and each parsed value falls back to a default when it is
 * missing or malformed. Because RecyclerView reuses rows, most branches set visibility, colour and
 * rotation both ways instead of only when a value is present. A tap on a row hands its map to the
 * OnItemRadarClick set through setOnItemRadarClickListener.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.List;
import java.util.Map;

public class HourForecastAdapter extends RecyclerView.Adapter<HourForecastAdapter.ViewHolder> {
    private Context context;

    private List<Map<String, String>> data;

    private OnItemRadarClick onItemRadarClickListener;

    public HourForecastAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemRadarClickListener(OnItemRadarClick onItemRadarClickListener) {
        this.onItemRadarClickListener = onItemRadarClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int actualPos) {
        // The divider is hidden only under the final row, and made visible otherwise because a
        // recycled view may have been the last row before.
        if (actualPos == getItemCount() - 1)
            viewHolder.getDivider().setVisibility(View.GONE);
        else
            viewHolder.getDivider().setVisibility(View.VISIBLE);
        Map<String, String> map = data.get(actualPos);
        String oraa = map.get("ora");

        String[] hrs = oraa.split(":");
        // Only an "H:MM" value fills the labels; "14:30" sets the hour to "14" and the minute to
        // "30".
        if (hrs.length == 2) {
            String hour = hrs[0];
            String minute = hrs[1];
            viewHolder.getHour().setText(hour);
            viewHolder.getMinute().setText(minute);
        }

        viewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it must be set before the first tap; the
                // map passed on is the one at the position bound here.
                onItemRadarClickListener.onItemRadarClick(data.get(actualPos));
            }
        });

        viewHolder.getWIcon().setImageResource(MeteoResourceUtil.getWeatherIcon(context, map.get("simbolo")));

        String t = MeteoResourceUtil.getPrefferedTemp(context, map, "temperatura");
        if (t != null) {
            // On small or zoomed screens the decimals are dropped: "21.7°" parses to 21.7 and
            // becomes "21°", the int cast truncates toward zero so "-3.8°" becomes "-3°", and
            // unparsable text keeps the original string.
            if (Dips.isScreenSmallOrZoomed(context)) {
                try {
                    float temp = Float.parseFloat(t.replace("°", ""));
                    int tempInt = (int) temp;
                    t = tempInt + "°";
                } catch (Exception e) {
                }
            }

            // Removes a "C" unit letter and turns a decimal comma into a point, so "21,5°C" shows
            // as "21.5°".
            viewHolder.getTempLabel().setText(t.replace("C", "").replace(",", "."));
        }

        int level = 0;
        String mmStr = map.get("precipitazioni_ico");
        // An empty, "0" or non-numeric value leaves the level at 0, which hides the tube below.
        if (mmStr != null && !mmStr.equalsIgnoreCase("") && !mmStr.equalsIgnoreCase("0")) {
            try {
                level = Integer.valueOf(mmStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //la provetta rimane nascosta anche nel caso della dimensione ridotta
        if (level > 0 && !Dips.isScreenSmallOrZoomed(context)) {
            viewHolder.getTestTubeContainer().setVisibility(View.VISIBLE);
            // A missing or malformed "precipitazioni_colore" falls back to the primary color.
            int colorInt;
            try {
                colorInt = Color.parseColor(map.get("precipitazioni_colore"));
            } catch (Exception e) {
                colorInt = context.getColor(R.color.primary_color);
            }

            int thelevel = level;

            int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.test_tube_height);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.test_tube_padding);

            // The level is a percentage of the usable tube height: a 100 px tube with 10 px
            // padding at level 50 gives (90 * 50) / 100 = 45 px, and the integer division rounds
            // down.
            int height = ((maxHeight - padding) * thelevel) / 100;

                // The cast requires the tube view's parent in the row layout to be a LinearLayout.
                LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) viewHolder.getTestTubeView().getLayoutParams());
                params.height = height;
                viewHolder.getTestTubeView().setLayoutParams(params);
                if (viewHolder.getTestTubeView().getDrawable() instanceof GradientDrawable) {
                    // mutate lets each row have its own color instead of tinting every view that
                    // shares the same drawable state.
                    GradientDrawable test_tube_shape = (GradientDrawable) viewHolder.getTestTubeView().getDrawable().mutate();
                    if (test_tube_shape != null)
                        test_tube_shape.setColor(colorInt);
                }
        } else {
            viewHolder.getTestTubeContainer().setVisibility(View.GONE);
        }

        //Precipitation
        String precip = map.get("precipitazioni_descr");
        String precipMM = map.get("precipitazioni_valore");

        if (precip != null && !precip.isEmpty()) {
            // The description goes on the first line and the amount, if any, on a second; with no
            // description the amount alone is not shown and the absent-precipitation text is used.
            String value = (precip);
            if (precipMM != null && !precipMM.isEmpty())
                value += ("\n" + precipMM);

            viewHolder.getPrecLabel().setText(value);
        } else {
            viewHolder.getPrecLabel().setText(context.getResources().getString(R.string.precipitation_absent));
        }

        //Wind
        String wind = MeteoResourceUtil.getPrefferedWind(context, map, "wind");
        if (wind != null) {
            // Drops the "km/h" unit so the label shows just the number.
            viewHolder.getWindLabel().setText(wind.replace("km/h", ""));
        }

        // The label is shown only for a non-empty wind value that is not a lone dash, so a "-"
        // placeholder hides it.
        boolean check = wind != null && !wind.isEmpty() && !wind.trim().equalsIgnoreCase("-");
        viewHolder.getWindLabel().setVisibility(check ? View.VISIBLE : View.GONE);

        viewHolder.getWinddir().setVisibility(View.VISIBLE);
        // The background is set again and then mutated on every bind so each arrow gets its own
        // circle colour; an empty, missing or unparsable "wind_color" falls back to the primary
        // colour.
        viewHolder.getWinddir().setBackgroundResource(R.drawable.circular_background_colored);
        viewHolder.getWinddir().setPadding(0, 0, 0, 0);
        if (viewHolder.getWinddir().getBackground() instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) viewHolder.getWinddir().getBackground().mutate();
            if (map.get("wind_color") != null && !map.get("wind_color").isEmpty()) {
                try {
                    int windColor = Color.parseColor(map.get("wind_color"));
                    shape.setColor(windColor);
                } catch (Exception e) {
                    shape.setColor(context.getColor(R.color.primary_color));
                }
            } else {
                shape.setColor(context.getColor(R.color.primary_color));
            }
        }
        // Clearing the earlier animation first stops a recycled row from keeping the previous
        // row's arrow angle.
        viewHolder.getWinddir().clearAnimation();
        if (map.get("wind_rotation") != null && !map.get("wind_rotation").isEmpty()) {
            viewHolder.getWinddir().setImageResource(R.drawable.wind_arrow_icon);
            int rotation = 0;
            try {
                rotation = Integer.parseInt(map.get("wind_rotation"));
            } catch (NumberFormatException e) {
                rotation = 0;
            }
            // A zero-length RotateAnimation with fillAfter turns the arrow about its centre and
            // holds it there, so "90" leaves it turned 90 degrees clockwise; a non-numeric angle
            // gives 0.
            RotateAnimation rotateAnim = new RotateAnimation(0.0f, rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(0);
            rotateAnim.setRepeatCount(0);
            rotateAnim.setFillAfter(true);
            viewHolder.getWinddir().startAnimation(rotateAnim);
        } else {
            viewHolder.getWinddir().setImageResource(R.drawable.no_wind_icon);
            // The calm icon gets no rotation; its animation was already cleared above.
            viewHolder.getWinddir().setRotation(0);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching it, so the row's layout params come from
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.forecast_hourly_radar_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Holds each child view, looked up once per inflated row and exposed through getters to
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView hour;
        private TextView minute;
        private TextView precLabel;
        private TextView tempLabel;
        private RelativeLayout testTubeContainer;
        private ImageView testTubeView;
        private TextView windLabel;
        private ImageView winddir;
        private ImageView wIcon;
        private View divider;

        public ViewHolder(@NonNull View v) {
            super(v);

            container = (RelativeLayout) v.findViewById(R.id.container);
            hour = (TextView) v.findViewById(R.id.hour_label);
            minute = (TextView) v.findViewById(R.id.minute_label);
            wIcon = (ImageView) v.findViewById(R.id.hour_w_icon);
            tempLabel = (TextView) v.findViewById(R.id.hour_temp_label);
            testTubeContainer = (RelativeLayout) v.findViewById(R.id.test_tube_container);
            testTubeView = (ImageView) v.findViewById(R.id.test_tube_view);
            windLabel = (TextView) v.findViewById(R.id.hour_wind_label);
            winddir = (ImageView) v.findViewById(R.id.hour_wind_ico);
            precLabel = (TextView) v.findViewById(R.id.hour_prec_label);
            divider = v.findViewById(R.id.divider);
        }

        public RelativeLayout getContainer() {
            return container;
        }

        public View getDivider() {
            return divider;
        }

        public TextView getHour() {
            return hour;
        }

        public TextView getMinute() {
            return minute;
        }

        public TextView getPrecLabel() {
            return precLabel;
        }

        public TextView getTempLabel() {
            return tempLabel;
        }

        public RelativeLayout getTestTubeContainer() {
            return testTubeContainer;
        }

        public ImageView getTestTubeView() {
            return testTubeView;
        }

        public ImageView getWIcon() {
            return wIcon;
        }

        public TextView getWindLabel() {
            return windLabel;
        }

        public ImageView getWinddir() {
            return winddir;
        }
    }

    /**
     * Receives the full forecast map of the tapped row.
     */
    public interface OnItemRadarClick {
        void onItemRadarClick(Map<String, String> map);
    }
}
