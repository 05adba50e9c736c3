/*
 * Shows a list of label strings, each row with the label and an icon chosen by comparing the label
 * with the alert type and precipitation-level string resources. Weather-icon types are shown
 * untinted. The thermometer, wind and sea drawables are tinted with the theme's base text colour,
 * and level labels get a coloured flag drawable. Rows reuse a ViewHolder stored in the view's tag.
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
import com.calterel.android.calterel.utils.ThemeUtils;

import java.util.ArrayList;

public class MeteoAlertTypesListAdapter extends BaseAdapter{

	/**
	 * The icon and label are looked up once per inflated row and kept as the row's tag.
	 */
	static class ViewHolder{
		public ImageView icon;
		public TextView typeTV;
	}
	
	private Context context;
	private ArrayList<String> typesList;
	
	public MeteoAlertTypesListAdapter(Context context, ArrayList<String> typesList){
		this.context = context;
		this.typesList = typesList;
	}
	
	@Override
	public int getCount() {
		return typesList.size();
	}

	@Override
	public String getItem(int position) {
		return typesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View itemV, ViewGroup parent) {
		
		ViewHolder h;
		if (itemV==null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemV = inflater.inflate(R.layout.view_list_item_meteo_alert_type, null);
			h = new ViewHolder();
			h.icon = (ImageView)itemV.findViewById(R.id.icon);
			h.typeTV = (TextView)itemV.findViewById(R.id.type_tv);
			itemV.setTag(h);
		}
		else
			h = (ViewHolder)itemV.getTag();
		
		h.typeTV.setText(getItem(position));
		
		// Matching is exact and case-sensitive, so a label must equal the resource string as
		// written. A label that matches none sets no icon.
		if (getItem(position).equals(context.getString(R.string.meteo_alert_type_0))){
			h.icon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "11"));
			// The filter is cleared because a recycled row may still carry the tint set for the
			// drawable-based types below.
			h.icon.setColorFilter(null);
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_1))){
			h.icon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "10"));
			h.icon.setColorFilter(null);
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_2))){
			h.icon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "13"));
			h.icon.setColorFilter(null);
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_3))){
			h.icon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "17"));
			h.icon.setColorFilter(null);
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_4))){
			h.icon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "14"));
			h.icon.setColorFilter(null);
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_5))){
			h.icon.setImageResource(R.drawable.meteo_alert_thermometer);
			// Tinted so the drawable is drawn in the theme's base text colour, whichever theme is
			// active.
			h.icon.setColorFilter(ThemeUtils.getTextBaseColor(context));
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_6))){
			h.icon.setImageResource(R.drawable.meteo_alert_wind);
			h.icon.setColorFilter(ThemeUtils.getTextBaseColor(context));
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_7))){
			h.icon.setImageResource(R.drawable.mare);
			h.icon.setColorFilter(ThemeUtils.getTextBaseColor(context));
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_settings_0_param_0))){
			h.icon.setImageResource(R.drawable.meteo_alert_precipitations_yellow_flag);
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_settings_0_param_1))){
			h.icon.setImageResource(R.drawable.meteo_alert_precipitations_orange_flag);
		}
		else if (getItem(position).equals(context.getString(R.string.meteo_alert_type_settings_0_param_2))){
			h.icon.setImageResource(R.drawable.meteo_alert_precipitations_red_flag);
		}
		
		return itemV;
	}

}
