/*
 * Feeds a ListView on the snow screen from a single Meteo object. The row count is the number of
 * forecast days plus three fixed rows. Positions 0 and 1 are detail rows built from the getNeve
 * map: snow on the ground, and open lifts out of the total. Position 2 shows the map's update
 * text. Positions 3 and above show one forecast day's formatted date each. Two view types let the
 * ListView recycle detail rows and day rows separately.
 */
package com.calterel.android.calterel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.Meteo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SnowAdapter extends BaseAdapter {
	private Context context;
	private Meteo meteoInfo;
	/**
	 * These match the two layouts. Because getViewTypeCount returns 2, convertView always comes
	 * from the same row type, so the casts in getView hold.
	 */
	private static final int ROW_DETAIL = 0;
	private static final int ROW_DAY = 1;

	public SnowAdapter(Context cxt, Meteo meteo) {
		context = cxt;
		meteoInfo = meteo;
	}

	@Override
	public int getCount() {
		// The three fixed rows come before the forecast, so a 5-day forecast gives 8 rows.
		return meteoInfo.getForecast().size() + 3;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 and 1 are detail rows, and everything from 2 onward uses the day layout.
		return position < 2 ? ROW_DETAIL : ROW_DAY;
	}

	@Override
	public boolean isEnabled(int position) {
        // Only the forecast day rows, at position 3 and above, are clickable. The update row at
        // position 2 shares the day layout but is disabled.
        return getItemViewType(position) == ROW_DAY && position > 2;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View rowView = convertView;
		if (type == ROW_DETAIL) {

			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				rowView = inflater.inflate(R.layout.home_detail_row, null);
			}

			ImageView rowIcon = (ImageView) rowView.findViewById(R.id.row_icon);
			TextView rowTitle = (TextView) rowView.findViewById(R.id.row_title);
			TextView rowSubtitle = (TextView) rowView.findViewById(R.id.row_subtitle);
			TextView rowDetail = (TextView) rowView.findViewById(R.id.row_detail);

			if (position == 0) {
				HashMap<String, String> dayInfo = meteoInfo.getNeve();

				rowIcon.setImageResource(R.drawable.snow);
				rowTitle.setText(context.getString(R.string.snow_snow));
				rowSubtitle.setText("");
				// The "neveAlSuolo" value is shown unchanged.
				rowDetail.setText(dayInfo.get("neveAlSuolo"));
			} else if (position == 1) {
				HashMap<String, String> dayInfo = meteoInfo.getNeve();

				int plants = 0;
				int plantsTot = 0;

				rowIcon.setImageResource(R.drawable.snow_impianti);
				rowTitle.setText(context.getString(R.string.snow_impianti));
				rowSubtitle.setText("");

				// A missing or non-numeric value throws NumberFormatException, which is ignored.
				// Counts not yet parsed stay 0, so "5" and "abc" give 5 open out of 0.
				try {
					plants = Integer.parseInt(dayInfo.get("impianti_aperti"));
					plantsTot = Integer.parseInt(dayInfo.get("impianti_tot"));
				} catch (NumberFormatException e) {
				}

                // The open count picks the plural form, and both counts fill the format arguments.
                String label = context.getResources().getQuantityString(R.plurals.snow_impianti_aperti,
                        plants, plants, plantsTot
                );

				rowDetail.setText(label);
			}
		} else {
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				rowView = inflater.inflate(R.layout.home_day_row, null);
			}

			TextView rowTitle = (TextView) rowView.findViewById(R.id.row_title);

			if (position == 2) {
				HashMap<String, String> dayInfo = meteoInfo.getNeve();
				String info = dayInfo.get("update");
				rowTitle.setText(info);
			} else {
				// The forecast index is offset by the three fixed rows, so position 3 shows day 0.
				// The date comes from the "giorno" key of the day's first entry.
				List<Map<String, String>> forecast = meteoInfo.getForecast().get(position - 3);
				String day = "";

				try {
					// Reparses the numeric day/month/year date into day, full month name and year,
					// using the default locale. If parsing fails, the title is left empty.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
					Date date = simpleDateFormat.parse(forecast.get(0).get("giorno"));
					simpleDateFormat.applyPattern("dd MMMM yyyy");
					day = simpleDateFormat.format(date);

				} catch (final ParseException e) {
					day = "";
				}

				rowTitle.setText(day);
			}
		}

		return rowView;
	}

}
