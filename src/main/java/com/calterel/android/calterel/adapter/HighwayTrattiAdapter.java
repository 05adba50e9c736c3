/*
 * Shows one row per highway stretch. Each stretch is a string map holding the weather symbol, the
 * stretch name and the minimum and maximum temperatures, which are turned into display text
 * through MeteoResourceUtil.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.List;
import java.util.Map;

public class HighwayTrattiAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> tratti;

	public HighwayTrattiAdapter(Context context, List<Map<String, String>> tratti) {
		super();
		this.context = context;
		this.tratti = tratti;
	}

	@Override
	public int getCount() {
		return tratti.size();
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
		// Recycled rows are reused as they are, and every field below is overwritten, so no value
		// from the previous position survives.
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = mLayoutInflater.inflate(R.layout.highway_tratto_item, null);
		}

		Map<String, String> entry = tratti.get(position);


		ImageView weatherIcon = rowView.findViewById(R.id.day_w_icon);
		String simbolo = entry.get("simbolo");
		weatherIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, simbolo));
		
		TextView day = rowView.findViewById(R.id.day_label);
		day.setText(entry.get("nome"));
		
		TextView min = rowView.findViewById(R.id.day_min_temp_label);
		// The whole entry map is passed along with the key to read, minima or massima, so each
		// temperature comes straight from this stretch's own data.
		min.setText(MeteoResourceUtil.getPrefferedTemp(context, entry, "minima"));
		
		TextView max = rowView.findViewById(R.id.day_max_temp_label);
		max.setText(MeteoResourceUtil.getPrefferedTemp(context, entry, "massima"));


		return rowView;
	}

	
}
