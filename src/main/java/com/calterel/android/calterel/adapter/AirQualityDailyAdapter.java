/*
 * Lists the hours of one air-quality day in a RecyclerView, one row for each map in the list it is
 * given. Each bind reads the hour, the index and the flag colour straight from that row's map. The
 * adapter keeps the caller's list, not a copy, so changes to it show once the adapter is notified.
 */
package com.calterel.android.calterel.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.AirQualityManager;
import com.calterel.android.calterel.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Hour rows of one air-quality day: the hour, the air-quality index on a circle of its flag colour
 * and the index's label.
 */
public class AirQualityDailyAdapter extends RecyclerView.Adapter<AirQualityDailyAdapter.AirQualityHourViewHolder> {

    public static class AirQualityHourViewHolder extends RecyclerView.ViewHolder {
        public TextView hour;
        public ImageView indexCircle;
        public TextView index;
        public TextView label;

        public AirQualityHourViewHolder(@NonNull View itemView) {
            super(itemView);
            hour = itemView.findViewById(R.id.air_quality_hour);
            indexCircle = itemView.findViewById(R.id.air_quality_index_circle);
            index = itemView.findViewById(R.id.air_quality_index);
            label = itemView.findViewById(R.id.air_quality_index_label);
        }
    }

    /**
     * One forecast map per row, as read from the Meteo forecast of the day.
     */
    private final List<Map<String, String>> forecastList;

    public AirQualityDailyAdapter(List<Map<String, String>> forecastList) {
        this.forecastList = forecastList;
    }

    @NonNull
    @Override
    public AirQualityHourViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_air_quality_daily, parent, false);
        return new AirQualityHourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AirQualityHourViewHolder holder, int position) {
        Map<String, String> hourForecast = forecastList.get(position);

        holder.hour.setText(hourForecast.get("ora"));

        // An index of 0 or less shows a dash instead of a number, and the label is still looked up
        // for that same value.
        int index = StringUtils.parseIntSafely(hourForecast.get("aria_iqa_index"));
        holder.index.setText(index > 0 ? String.valueOf(index) : "-");
        holder.label.setText(AirQualityManager.getLabelFromAirIndex(holder.itemView.getContext(), index));

        // The flag is a colour string that Color.parseColor reads, such as #RRGGBB. A missing or
        // unreadable flag leaves the circle INVISIBLE, not GONE, so it keeps its space and the
        // rows stay aligned.
        String flag = hourForecast.get("aria_iqa_flag");
        if (flag != null && !flag.isEmpty()) {
            try {
                // The colour filter tints the circle's drawable with the flag colour.
                holder.indexCircle.setColorFilter(Color.parseColor(flag));
                // Every branch sets the visibility, because a recycled holder may arrive with the
                // circle hidden by an earlier row.
                holder.indexCircle.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.indexCircle.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.indexCircle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return forecastList.size();
    }
}
