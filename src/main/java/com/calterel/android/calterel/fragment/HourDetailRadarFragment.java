/*
 * Fills the radar hour detail from a string map passed in as "meteo_info". Each field is read by
 * its key. The temperature, precipitation and wind lines fall back to "-" when their value is
 * missing, and the weather icon keeps the layout's default when there is no symbol.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.Map;

/**
 * Detail of one hour of the radar (nowcasting) forecast, shown over the day detail; the item map
 * comes as "meteo_info". Back closes it (FragmentsManager.goBack removes the custom fragment).
 */
public class HourDetailRadarFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hour_detail_radar, container, false);

        // This cast is unchecked. The keys read below are the ones the map must carry.
        Map<String, String> item = (Map<String, String>) getArguments().getSerializable("meteo_info");

        ((TextView) rootView.findViewById(R.id.radar_detail_hour)).setText(item.get("ora"));

        ImageView icon = rootView.findViewById(R.id.radar_detail_w_icon);
        // An absent or empty symbol leaves the icon as it is in the layout.
        if (item.get("simbolo") != null && !item.get("simbolo").isEmpty()) {
            icon.setImageResource(MeteoResourceUtil.getWeatherIcon(getContext(), item.get("simbolo")));
        }

        // In the returned string every "C" is removed and every comma becomes a dot, so "12,5C"
        // becomes "12.5".
        String temperature = MeteoResourceUtil.getPrefferedTemp(getContext(), item, "temperatura");
        ((TextView) rootView.findViewById(R.id.radar_detail_temp)).setText(temperature != null ? temperature.replace("C", "").replace(",", ".") : "-");

        // Description and amount of the precipitation, as in the day header.
        String precipitation = item.get("precipitazioni_descr");
        // The amount is appended on a new line only when both the description and the amount are
        // non-empty. An amount with no description is dropped.
        String amount = item.get("precipitazioni_valore");
        if (precipitation != null && !precipitation.isEmpty() && amount != null && !amount.isEmpty()) {
            precipitation = precipitation + "\n" + amount;
        }
        ((TextView) rootView.findViewById(R.id.radar_detail_prec)).setText(precipitation != null && !precipitation.isEmpty() ? precipitation : "-");

        // A null wind string is shown as "-".
        String wind = MeteoResourceUtil.getPrefferedWind(getContext(), item, "wind");
        ((TextView) rootView.findViewById(R.id.radar_detail_wind)).setText(wind != null ? wind : "-");

        return rootView;
    }
}
