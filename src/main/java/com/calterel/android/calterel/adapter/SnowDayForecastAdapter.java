/*
 * Binds hourly snow forecast rows for a ListView, with banner rows mixed in by
 * FooterBannerAdapter, which also supplies data, context and getItemViewType. A type 0 row takes
 * one map of string fields and shows the hour, weather and flag icons, temperature, precipitation,
 * freezing level and snow level. It also shows a wind-chill or heat-index value with any degree
 * unit stripped. Type 2 rows are built by the superclass's createBannerRow.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;
import java.util.Map;

public class SnowDayForecastAdapter extends FooterBannerAdapter {

	public SnowDayForecastAdapter (Context context, ArrayList data) {
		super(context, data);
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starting from null means a view type other than 0 or 2 returns no view.
		View rowView = null;

		// view type 0: hourly forecast row, view type 2: banner row
		if (getItemViewType(position) == 0) {
            rowView = convertView;
            // This cast is unchecked, so every data item at a type 0 position must be a Map of
            // strings.
            Map<String, String> hour = (Map<String, String>)data.get(position);

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.snow_forecast_hour_item, null);
            }

            TextView timeField = (TextView) rowView.findViewById(R.id.hour_label);
            timeField.setText(hour.get("ora"));

            ImageView weatherIcon = (ImageView) rowView.findViewById(R.id.hour_w_icon);
			// The icon resources are resolved by MeteoResourceUtil from the "simbolo" and "flag"
			// codes.
			weatherIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, hour.get("simbolo")));

			ImageView flagIcon = (ImageView) rowView.findViewById(R.id.hour_f_icon);
			flagIcon.setImageResource(MeteoResourceUtil.getFlagIcon(context, hour.get("flag")));

			TextView tempLabel = (TextView) rowView.findViewById(R.id.hour_temp_label);
			String tempStr = MeteoResourceUtil.getPrefferedTemp(context, hour, "temperatura");
			tempLabel.setText(tempStr);

			TextView precLabel = (TextView) rowView.findViewById(R.id.hour_prec_label);
			precLabel.setText(hour.get("precipitazioni"));

			TextView zeroQuota = (TextView) rowView.findViewById(R.id.hour_zero_label);
			// Every "m" is removed and the result trimmed, so "1500 m" becomes "1500". The
			// snow-level field below is handled the same way.
			zeroQuota.setText(hour.get("quotazero").replace("m", "").trim());

			TextView snowQuota = (TextView) rowView.findViewById(R.id.hour_snow_label);
			snowQuota.setText(hour.get("quotaneve").replace("m", "").trim());

			TextView windChillLabel = (TextView) rowView.findViewById(R.id.hour_windchill_label);
			String wcStr = MeteoResourceUtil.getPrefferedTemp(context, hour, "windchill");

			// When "windchill" yields null, the code falls back to "indicecalore". If both are
			// null, the label is set INVISIBLE, which keeps its layout space.
			if (wcStr == null) {
				wcStr = MeteoResourceUtil.getPrefferedTemp(context, hour, "indicecalore");
			}

			if (wcStr == null) {
				windChillLabel.setVisibility(View.INVISIBLE);
			} else {
				windChillLabel.setVisibility(View.VISIBLE);
				// Strips the Celsius and Fahrenheit suffixes so only the number shows, so "-3°C"
				// becomes "-3".
				wcStr = wcStr.replaceAll("\\°C", "");
				wcStr = wcStr.replaceAll("\\°F", "");
				windChillLabel.setText(wcStr);
			}

		} else if (getItemViewType(position) == 2) {
			rowView = createBannerRow(convertView, position);
		}

		return rowView;
	}
}
