/*
 * Fills an AdapterView with one hourly box per forecast map, reading the "ora" time and the
 * "simbolo" weather code from each map. getView inflates a box once, caches its child views in a
 * ViewHolder stored as the view's tag, and reads that tag back when a recycled view is passed in.
 * A tap on any box is passed on, without its position, to the single OnItemHourBoxClick set
 * through setOnItemHourBoxClickListener.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.List;
import java.util.Map;

public class HomeSituationBoxGridAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> radarForecasts;
    private OnItemHourBoxClick onItemHourBoxClickListener;

    public HomeSituationBoxGridAdapter(Context context, List<Map<String, String>> radarForecasts) {
        this.context = context;
        this.radarForecasts = radarForecasts;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the number of boxes.
        return radarForecasts.size();
    }

    @Override
    public Object getItem(int position) {
        return radarForecasts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, since the maps carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        ViewHolder holder;

        // A null convertView means nothing can be recycled, so a box is inflated and its holder
        // attached as the tag; otherwise that tag already holds the holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resultView = inflater.inflate(R.layout.home_item_situation_hourly, null);

            holder = new ViewHolder();
            holder.icon = resultView.findViewById(R.id.icon);
            holder.hour = resultView.findViewById(R.id.hour);
            holder.minutes = resultView.findViewById(R.id.minutes);
            holder.divider = resultView.findViewById(R.id.divider);
            holder.boxContainer = resultView.findViewById(R.id.boxContainer);

            resultView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resultView = convertView;
        }

        Map<String, String> hourForecastMap = radarForecasts.get(position);

        String ora = hourForecastMap.get("ora");

        // "9:30" splits into "9" and "30" and shows as "09" and "30"; a value without exactly one
        // colon, such as "12", is shown whole as the hour with "00" minutes.
        String[] hrs = ora.split(":");
        if (hrs.length == 2) {
            String hr = hrs[0];
            if (hr.length() == 1)
                hr = "0" + hr;
            String min = hrs[1];

            holder.hour.setText(hr);
            holder.minutes.setText(min);
        } else {
            holder.hour.setText(ora);
            holder.minutes.setText("00");
        }

        holder.icon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, hourForecastMap.get("simbolo")));
        // The listener is read only when a tap happens, so setOnItemHourBoxClickListener has to be
        // called before any box is tapped.
        holder.boxContainer.setOnClickListener(v -> onItemHourBoxClickListener.onItemHourBoxClick());

        return resultView;
    }

    public void setOnItemHourBoxClickListener(OnItemHourBoxClick onItemHourBoxClickListener) {
        this.onItemHourBoxClickListener = onItemHourBoxClickListener;
    }

    public interface OnItemHourBoxClick {
        void onItemHourBoxClick();
    }

    private static class ViewHolder {
        ImageView icon;
        TextView hour;
        TextView minutes;
        TextView divider;
        LinearLayout boxContainer;
    }
}
