package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LocationChronology;

import java.util.ArrayList;

/**
 * Rows of the location history: the type icon and the name of each visited place. The search
 * overlay shows them in its own row style (dark icons).
 */
public class ChronologyAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * May be null when no history was ever stored; the list is then empty.
	 */
	private final ArrayList<LocationChronology> locations;
	private final boolean inSearchWidget;

	public ChronologyAdapter(Context context, ArrayList<LocationChronology> locations) {
		this(context, locations, false);
	}

	public ChronologyAdapter(Context context, ArrayList<LocationChronology> locations, boolean inSearchWidget) {
		this.context = context;
		this.locations = locations;
		this.inSearchWidget = inSearchWidget;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached for it.
		return locations == null ? 0 : locations.size();
	}

	@Override
	public LocationChronology getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout depends on inSearchWidget, which is fixed for the adapter, so
			// recycled rows always match.
			convertView = LayoutInflater.from(context).inflate(inSearchWidget ? R.layout.menu_search_widget_filter_row : R.layout.menu_search_detail_row, parent, false);
		}

		LocationChronology location = getItem(position);
		// The type is stored as a string and must hold a number; anything else makes parseInt
		// throw.
		int type = Integer.parseInt(location.getType());

		((TextView) convertView.findViewById(R.id.menu_item_title)).setText(location.getName());
		((ImageView) convertView.findViewById(R.id.menu_item_icon)).setImageResource(inSearchWidget ? getSearchWidgetIcon(type) : getIcon(type));
		// History rows have no subtitle; the search overlay's row layout has one, so it is set
		// empty.
		if (inSearchWidget) {
			((TextView) convertView.findViewById(R.id.menu_item_subtitle)).setText("");
		}

		return convertView;
	}

	/**
	 * The icons of the search lists (DBUtils.symbolType); type 10 (a city chosen in search or
	 * onboarding) shows as a city.
	 */
	private int getIcon(int type) {
		// Types past the end of the table fall back to entry 0. Negative types are not handled.
		return type < DBUtils.symbolType.length ? DBUtils.symbolType[type] : DBUtils.symbolType[0];
	}

	/**
	 * The icons the search overlay uses for its own results.
	 */
	private int getSearchWidgetIcon(int type) {
		switch (type) {
			case 1:
				return R.drawable.ombrellone_dark;
			case 2:
				return R.drawable.mare_dark;
			case 3:
				return R.drawable.surfer_dark;
			case 4:
				return R.drawable.snow_dark;
			case 5:
			// Types 5, 6 and 7 share the motorway icon; every other type, 10 included, shows as a
			// city.
			case 6:
			case 7:
				return R.drawable.autostrada_dark;
			default:
				return R.drawable.citta_dark;
		}
	}
}
