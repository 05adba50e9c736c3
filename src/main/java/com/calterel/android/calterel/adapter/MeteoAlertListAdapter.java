/*
 * Binds each alert of a list to a row showing its name, its location name looked up through
 * DBUtils, an on/off state image, a type icon and a short settings summary built from the alert's
 * type-specific fields. Rows are recycled through a ViewHolder kept in the view's tag, so every
 * bind overwrites the widgets it sets. Taps on the state image, and on the type area for alerts
 * whose next value is not "0", are passed to the StateButtonListener given at construction.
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
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.MeteoAlert;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;

public class MeteoAlertListAdapter extends BaseAdapter{

	/**
	 * Widgets are looked up once when a row is inflated and stored as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder{
		public ImageView typeIMG;
		public ImageView stateIMG;
		public TextView nameTV;
		public TextView locationTV;
		public TextView settingsTV;
		public TextView alertIMG;
		public View typeContainer;
	}
	
	public interface StateButtonListener{
		public void onStateButtonClicked(ImageView stateButtonV, MeteoAlert alert);
		public void onAlertButtonClicked(MeteoAlert alert, String insertMode);
	}
	
	private Context context;
	private ArrayList<MeteoAlert> meteoAlertList;
	private StateButtonListener listener;
	
	public MeteoAlertListAdapter(Context context, ArrayList<MeteoAlert> meteoAlertList, StateButtonListener listener){
		this.context = context;
		this.meteoAlertList = meteoAlertList;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return meteoAlertList.size();
	}

	@Override
	public MeteoAlert getItem(int position) {
		return meteoAlertList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an alert when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View itemV, ViewGroup parent) {
		
		// Final so the click listeners created below can capture the alert of this position.
		final MeteoAlert alert = getItem(position);
		ViewHolder h;
		if (itemV==null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemV = inflater.inflate(R.layout.view_list_item_meteo_alert, null);
			h = new ViewHolder();
			h.typeIMG = (ImageView)itemV.findViewById(R.id.type_img);
			h.stateIMG = (ImageView)itemV.findViewById(R.id.state_img);
			h.nameTV = (TextView)itemV.findViewById(R.id.name_tv);
			h.locationTV = (TextView)itemV.findViewById(R.id.location_tv);
			h.settingsTV = (TextView)itemV.findViewById(R.id.settings_tv);
			h.alertIMG = (TextView)itemV.findViewById(R.id.alert_img);
			h.typeContainer = (View)itemV.findViewById(R.id.type_container);
			itemV.setTag(h);
		}
		else h = (ViewHolder)itemV.getTag();
		
		h.nameTV.setText(alert.getName());

		//XXX cerco la location e la imposto in contemporanea solamente se sono riuscito a trovare il nome, altrimenti non la imposto proprio
		String locName = DBUtils.getLocName(alert.getLocation(), alert.getLocationType(), context);
		if (locName!=null && !locName.isEmpty())
			h.locationTV.setText(locName);
		
		//XXX decido che immagine di stato impostare a seconda che lo stato abbia valore 0 o 1
		if (alert.getState().equals("1"))
			h.stateIMG.setImageResource(R.drawable.meteoalert_activation_green_button);
		else h.stateIMG.setImageResource(R.drawable.meteoalert_activation_red_button);
		
		//XXX notifico l'evento di click al listener impostato sull'adapter
		h.stateIMG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener is created again on each bind, so a recycled row reports the alert
				// it now shows. The tapped view is passed back so the listener can change its
				// image.
				listener.onStateButtonClicked((ImageView)arg0, alert);
			}
		});
		
		// Types are matched case-insensitively against localized string resources, so an alert's
		// type must equal one of those labels for its summary and icon to be filled in. A type
		// that matches none leaves the summary empty.
		final String type = alert.getType();
		// Starts empty so each branch appends only what its fields allow. With no usable fields
		// the summary stays "".
		String alertSettings = "";
		if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_0)) ||
			type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_1))){ //XXX allerta meteo
			
			String qLim = alert.getQ();
			
			alertSettings+="("+type;
			
			// A qLim of "1" or "2" picks the first or second level label, and any other non-empty
			// value picks the third. For example, qLim "3" gives "(" + type + " " + third label in
			// lower case + ")".
			if (qLim!=null && !qLim.isEmpty()){
				if (qLim.equals("1"))
					alertSettings+=" "+context.getString(R.string.meteo_alert_type_settings_0_param_0_alert).toLowerCase();
				else if (qLim.equals("2"))
					alertSettings+=" "+context.getString(R.string.meteo_alert_type_settings_0_param_1_alert).toLowerCase();
				else
					alertSettings+=" "+context.getString(R.string.meteo_alert_type_settings_0_param_2_alert).toLowerCase();
				alertSettings+=")";
			}
		}
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_5))){ //XXX allerta temperatura
			String uppLim = alert.getZ();
			String lowLim = alert.getT();
			// Both limits must be present. Z only picks the sign, "m" giving "<" and anything else
			// ">", and T supplies the value. For example, Z "m" with T "5" gives "(T < 5ºC)".
			if (lowLim!=null && !lowLim.isEmpty() && uppLim!=null && !uppLim.isEmpty()){
				alertSettings+="(";
				if (uppLim.equals("m"))
					alertSettings+="T <";
				else
					alertSettings+="T >";
				
				alertSettings+=" "+lowLim+"ºC)";
			}
		}
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_6))){ //XXX allerta vento
			String st = alert.getV();
			// For example, V "40" gives "(" + wind label + " " + lower-cased windsea_more label +
			// " 40" + km/h label + ")". The sea branch below builds the same shape from M with the
			// cm label.
			if (st!=null && !st.isEmpty())
				alertSettings+="("+context.getString(R.string.wind_label)+" "+context.getString(R.string.windsea_more).toLowerCase()+" "+st+context.getString(R.string.windsea_kmh)+")";
		}
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_7))){ //XXX allerta mare
			String st = alert.getM();
			if (st!=null && !st.isEmpty())
				alertSettings+="("+context.getString(R.string.sea_label)+" "+context.getString(R.string.windsea_more).toLowerCase()+" "+st+context.getString(R.string.windsea_cm)+")";
		}
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_2)) ||
				type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_3)) ||
				type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_4))){
			
			//XXX forzo l'icona dell'allerta
			if (type.equals(context.getString(R.string.meteo_alert_type_2)))
				h.typeIMG.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "13"));
			
			// These three types carry no parameters, so the summary is just the type's own label
			// in brackets.
			if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_2)))
				alertSettings+="("+context.getString(R.string.meteo_alert_type_2)+")";
			else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_3)))
				alertSettings+="("+context.getString(R.string.meteo_alert_type_3)+")";
			else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_4)))
				alertSettings+="("+context.getString(R.string.meteo_alert_type_4)+")";
		}
		
		// This is set before the auto check below, which reads the text back to prefix it.
		h.settingsTV.setText(alertSettings);
		
		//XXX decido che immagine impostare a seconda del tipo di alert
		if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_0)))
			h.typeIMG.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "11"));
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_1)))
			h.typeIMG.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "10"));
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_2)))
			h.typeIMG.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "13"));
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_3)))
			h.typeIMG.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "17"));
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_4)))
			h.typeIMG.setImageResource(MeteoResourceUtil.getWeatherIcon(context, "14"));
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_5)))
			h.typeIMG.setImageResource(R.drawable.meteo_alert_thermometer);
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_6)))
			h.typeIMG.setImageResource(R.drawable.meteo_alert_wind);
		else if (type.equalsIgnoreCase(context.getString(R.string.meteo_alert_type_7)))
			h.typeIMG.setImageResource(R.drawable.mare);
		
		//XXX se l'alert è automatica, antepongo la descrizione e imposto l'icona automatica
		if (alert.getAuto().equals("1")){
			// This runs after the type icon is chosen, so an automatic alert always ends with the
			// automatic icon. For example, a summary "(T > 5ºC)" becomes desc + " (T > 5ºC)".
			String desc = context.getString(R.string.meteo_alert_auto_desc);
			h.settingsTV.setText(desc+" "+h.settingsTV.getText().toString());
			h.typeIMG.setImageResource(R.drawable.meteoalert_automatic);
		}
		
		// Any next value other than "0" makes the type area clickable. Rows with "0" hide the
		// indicator and clear any earlier click listener.
		if (!alert.getNext().equals("0")){
			h.alertIMG.setVisibility(View.VISIBLE);

			h.typeContainer.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					/*
					 * XXX se l'alert è automatica, il click viene notificato in modalità "info",
					 * altrimenti viene notificata la modifica della allerta meteo
					 */
					if (alert.getAuto().equals("0"))
						listener.onAlertButtonClicked(alert, context.getString(R.string.meteo_alert_edit));
					else listener.onAlertButtonClicked(alert, "info");
				}
				
			});
		}
		else {
			h.alertIMG.setVisibility(View.GONE);
			// setOnClickListener makes a view clickable even when given a null listener. Clickable
			// is therefore cleared after it, so the area stops taking taps.
			h.typeContainer.setOnClickListener(null);
			h.typeContainer.setClickable(false);
		}
		
		return itemV;
	}

}
