/*
 * Shows the detail screen for one forecast hour, built from a serialized Meteo object and the
 * indexes passed in the fragment arguments. onCreateView picks the hour's data map and the nearest
 * sea forecast map, sends an analytics screen view, and sets the background image. It then fills
 * the temperature, wind, precipitation, air quality and other fields inside one try block that
 * shows a toast if any step throws. The sea rows are filled after that block. onStart and onPause
 * hide and then restore the hour button on the pager fragment that FragmentsManager reports as the
 * current content.
 */
package com.calterel.android.calterel.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.AirQualityManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.LegendObject;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.utils.VariantUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expects the argument keys "meteo_info", "day", "pos", "hour" and "is_marine". The views are
 * built once in onCreateView, and the fragment keeps no fields.
 */
public class HourDetailFragment extends Fragment {

	/**
	 * Builds one legend row: a circle image tinted with the item's color, followed by its text in
	 * white on one line with a black shadow. The same legend_item_margin dimension sets both the
	 * row's top margin and the gap before the text.
	 */
	private LinearLayout getLegendItem(LegendObject legendItem) {
		LinearLayout ll = new LinearLayout(this.getActivity());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.legend_item_margin);
		ll.setLayoutParams(params);

		ImageView imgView = new ImageView(this.getActivity());
		imgView.setImageResource(R.drawable.circle_quality_air);
		// Width and height both come from circle_quality_air_size, so the circle sits in a square
		// box.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(this.getActivity().getResources().getDimensionPixelSize(R.dimen.circle_quality_air_size),this.getActivity().getResources().getDimensionPixelSize(R.dimen.circle_quality_air_size));
		imgView.setLayoutParams(imgParams);
		// The tint is applied only when the resource inflates to a GradientDrawable; otherwise the
		// circle keeps the color defined in its resource. mutate() gives this view its own
		// drawable state, so setting the color does not recolor other views that load the same
		// resource.
		if (imgView.getDrawable() instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) imgView.getDrawable().mutate();
			if (gradientDrawable != null) {
				gradientDrawable.setColor(legendItem.getColor());
			}
		}

		TextView itemText = new TextView(this.getActivity());
		itemText.setText(legendItem.getText());
		itemText.setTextColor(Color.WHITE);
		itemText.setSingleLine();
		itemText.setTextSize(14);
		itemText.setShadowLayer(5, 1, 1, Color.BLACK);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.legend_item_margin);
		itemText.setLayoutParams(textParams);

		ll.addView(imgView);
		ll.addView(itemText);

		return ll;
	}

	/**
	 * Fades in when the fragment enters and fades out in every other case; transit and nextAnim
	 * are ignored.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if(enter){
			return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		} else {
			return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_hour_details, container, false);

		// Recupero i parametri passati al Fragment
		final Meteo meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
		// day, pos and hour default to 0 when missing. isMarine decides whether the hour map is
		// found by matching its "ora" value (marine) or by taking index pos (otherwise).
		int day =  getArguments().getInt("day",0);
		int pos =  getArguments().getInt("pos",0);
		int hour =  getArguments().getInt("hour",0);
		boolean isMarine = getArguments().getBoolean("is_marine", false);

		//Bg
		ImageView bg = (ImageView) rootView.findViewById(R.id.background_weather); 

		// Header      
		TextView dettaglioOraTitle = (TextView) rootView.findViewById(R.id.hour_detail_title);
		TextView valueVis = (TextView) rootView.findViewById(R.id.value_vis);
		TextView valuePrec = (TextView) rootView.findViewById(R.id.value_prec);
		TextView valueProbPrec = (TextView) rootView.findViewById(R.id.value_prob_prec);
		TextView valueHail = (TextView) rootView.findViewById(R.id.value_hail);
		TextView valueUm = (TextView) rootView.findViewById(R.id.value_hum);
		TextView valueUV = (TextView) rootView.findViewById(R.id.value_uv);
		TextView valueZero = (TextView) rootView.findViewById(R.id.value_zero);
		TextView valueTemp = (TextView) rootView.findViewById(R.id.value_temp);
		TextView valuePerc= (TextView) rootView.findViewById(R.id.value_perc);
		TextView valuePress = (TextView) rootView.findViewById(R.id.value_press);
		TextView valueSnow = (TextView) rootView.findViewById(R.id.value_snow);		
		TextView valueWind = (TextView) rootView.findViewById(R.id.value_wind);	
		TextView valueSea = (TextView) rootView.findViewById(R.id.value_sea);   
		TextView valueWaveHeight = (TextView) rootView.findViewById(R.id.value_wave_height);
		TextView valuePeriod = (TextView) rootView.findViewById(R.id.value_period);
		TextView valueDirection = (TextView) rootView.findViewById(R.id.value_direction);
		TextView valueTide = (TextView) rootView.findViewById(R.id.value_tide);
		TableRow seaRow = (TableRow) rootView.findViewById(R.id.sea_row);
		TableRow waveHeightRow = (TableRow) rootView.findViewById(R.id.wave_height_row);
		TableRow periodRow = (TableRow) rootView.findViewById(R.id.period_row);
		TableRow directionRow = (TableRow) rootView.findViewById(R.id.direction_row);
		TableRow tideRow = (TableRow) rootView.findViewById(R.id.tide_row);

		View rowZero = rootView.findViewById(R.id.row_zero);
		View rowSnow = rootView.findViewById(R.id.row_snow);

		// Recupero le informazioni del giorno e dell'ora
		Map<String, String> hourForecast = null;
		// Marine lookup: scans the day's list for the first entry whose "ora" parses to the
		// requested hour, skipping entries with a null or empty "ora". A non-numeric "ora" makes
		// Integer.parseInt throw here, before the try block further down.
		if(isMarine)
		{
			for (int i = 0; i < meteoInfo.getForecast().get(day).size(); i++) 
			{
				if(meteoInfo.getForecast().get(day).get(i).get("ora") != null && !meteoInfo.getForecast().get(day).get(i).get("ora").isEmpty())
				{
					if(Integer.parseInt(meteoInfo.getForecast().get(day).get(i).get("ora")) == hour)
					{
						hourForecast = meteoInfo.getForecast().get(day).get(i);
						break;
					}
				}
			}
			// When no entry matches, a map holding only "ora" is used, so the header and analytics
			// still show the hour and every other field resolves to "-". Example: hour 14 gives
			// {"ora":"14"}.
			if(hourForecast == null)
			{
				hourForecast = new HashMap<String, String>();
				hourForecast.put("ora", String.valueOf(hour));
			}	
		}
		else
		{
			// Non-marine mode indexes the day's list directly, so pos must be within that list.
			hourForecast = meteoInfo.getForecast().get(day).get(pos);
		}
		// The sea forecast is the first entry of the day's marine list whose hour is at or after
		// the requested one. Example: entries at 0, 6, 12 and 18 with hour 14 select the 18 entry.
		// If every entry is earlier, or the day is outside the marine list, previsioneMare stays
		// null.
		Map<String, String> previsioneMare=null;

		if(meteoInfo.getMarine() != null && day < meteoInfo.getMarine().size())
		{
			List<Map<String, String>> marinaForecastList = meteoInfo.getMarine().get(day);
			if(marinaForecastList != null && !marinaForecastList.isEmpty()) 
			{
				for (int i = 0; i < marinaForecastList.size(); i++) 
				{
					Map<String, String> tempForecast = marinaForecastList.get(i);

					String oraString = tempForecast.get("ora");
					if(oraString != null && !oraString.isBlank())
					{
						int pOra = StringUtils.parseIntSafely(oraString);

						if(pOra >= hour)
						{
							previsioneMare = tempForecast;
							break;
						}
					}
				}
			}
		}

		// Se il team del dettaglio e' "Meteo"
		if(meteoInfo.getLocalita().get("type").equalsIgnoreCase("0"))
		{
			// The screen name prefix follows the location type: "0" gives "meteo", "4" gives
			// "neve", and any other type gives "mare". Example: type "0", day 2, ora "14" sends
			// "meteo.giorno-2-ore-14.dettaglio".
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.giorno-"+day + "-ore-" + hourForecast.get("ora") + ".dettaglio");	
		}
		//Se il team del dettaglio e' "Neve"
		else if(meteoInfo.getLocalita().get("type").equalsIgnoreCase("4"))
		{
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "neve.giorno-"+day + "-ore-" + hourForecast.get("ora") + ".dettaglio");
		}
		else
		{
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "mare.giorno-"+day + "-ore-" + hourForecast.get("ora") + ".dettaglio");
		}

		// Default preferences supply show_weather_bg, temp_unit, wind_unit and sea_wind_unit for
		// the rest of this method.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		//Gestione dell'immagine di background
		if(MeteoResourceUtil.hasCustomAdv(meteoInfo))
		{
			// A custom image URL takes priority over the weather background. It is loaded
			// asynchronously with disk caching, and the view is cleared first. RGB_565 uses 2
			// bytes per pixel and no alpha, which halves memory compared with ARGB_8888.
			String customAdv = MeteoResourceUtil.getCustomAdvUrl(getActivity(), meteoInfo);

			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.resetViewBeforeLoading(true)
			.delayBeforeLoading(0)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

			ImageLoader.getInstance().displayImage(customAdv, bg, displayImageOptions);

		}
		else
		{

			// The background drawable name is "sfondow" followed by the symbol code, for example
			// symbol "3" gives "sfondow3". getIdentifier returns 0 when no drawable has that name.
			if(sharedPreferences.getBoolean("show_weather_bg", true) && hourForecast.get("simbolo") != null)
			{
				int bgImgResId = getResources().getIdentifier("sfondow"+hourForecast.get("simbolo"), "drawable", getActivity().getPackageName());
				bg.setImageResource(bgImgResId);
			}
			else
			{
				// The image is cleared when the preference is off or no symbol exists.
				bg.setImageDrawable(null);
			}
		}

		//Quando il Fragment è nella parte dedicata al Meteo o alla Neve gestisco
		//la scritta delle ore nella schermata di dettaglio     
		TextView dettaglioOra = (TextView) rootView.findViewById(R.id.hour_detail_hour);
		// Only type "0" uses pos-based long-term labels, and only for day 7 and later, where pos 0
		// to 4 map to forecast_long_term_item_1 to _5. Example: day 8, pos 2 shows
		// forecast_long_term_item_3. Every other case shows the hour label, and each variant ends
		// with " - ".
		if(meteoInfo.getLocalita().get("type").equalsIgnoreCase("0"))
		{
			if(day < 7)
				dettaglioOra.setText(getResources().getString(R.string.meteo_detail_hours) + " " + hourForecast.get("ora") + " - ");        		
			else
			{
				if(pos == 0)
					dettaglioOra.setText(getString(R.string.forecast_long_term_item_1) + " - ");
				else if(pos == 1)
					dettaglioOra.setText(getString(R.string.forecast_long_term_item_2) + " - ");
				else if(pos == 2)
					dettaglioOra.setText(getString(R.string.forecast_long_term_item_3) + " - ");
				else if(pos == 3)
					dettaglioOra.setText(getString(R.string.forecast_long_term_item_4) + " - ");
				else if(pos == 4)
					dettaglioOra.setText(getString(R.string.forecast_long_term_item_5) + " - ");
				else
					dettaglioOra.setText(getResources().getString(R.string.meteo_detail_hours) + " " + hourForecast.get("ora") + " - ");
			}
		}
		else
			dettaglioOra.setText(getResources().getString(R.string.meteo_detail_hours) + " " + hourForecast.get("ora") + " - ");

		// hour_w_icon shows the weather symbol and hour_f_icon shows the flag.
		ImageView hourWIcon = (ImageView) rootView.findViewById(R.id.hour_w_icon);
		ImageView hourFIcon = (ImageView) rootView.findViewById(R.id.hour_f_icon);

		// Both icons are set only when a symbol is present. getFlagIcon is called before the flag
		// is checked, and the flag icon is hidden afterwards if the flag is null or empty. The
		// title joins the symbol and flag descriptions with a space; the final boolean selects the
		// flag description.
		if(hourForecast.get("simbolo") != null && !hourForecast.get("simbolo").isEmpty())
		{
			hourWIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(getActivity(),hourForecast.get("simbolo")));
			hourFIcon.setImageResource(MeteoResourceUtil.getFlagIcon(getActivity(),hourForecast.get("flag")));
			//Gestisco la presenza di ombrellino o meno
			if(hourForecast.get("flag") != null && !hourForecast.get("flag").isEmpty())
			{
				dettaglioOraTitle.setText( MeteoResourceUtil.getDescrizioneSimbolo(meteoInfo, hourForecast.get("simbolo"), false) + " " +  MeteoResourceUtil.getDescrizioneSimbolo(meteoInfo, hourForecast.get("flag"), true));
			}
			else
			{
				dettaglioOraTitle.setText( MeteoResourceUtil.getDescrizioneSimbolo(meteoInfo, hourForecast.get("simbolo"), false));
				hourFIcon.setVisibility(View.GONE);
			}
		}
		else
		{
			dettaglioOraTitle.setText("-");
			hourFIcon.setVisibility(View.GONE);

		}

		// Any exception from here to the catch shows a toast and leaves the remaining fields as
		// inflated. The sea section after the catch still runs.
		try
		{
			// The value returned by getPrefferedTemp gets a "C" suffix when temp_unit is "c" (the
			// default) and "F" for any other setting; an empty or null value shows "-".
			String temperatureToShow = MeteoResourceUtil.getPrefferedTemp(getActivity(), hourForecast, "temperatura");

			if(temperatureToShow != null && !temperatureToShow.isEmpty())
			{
				//Controllo le impostazioni per la visualizzazione dell'unita' di misura
				String temperatureUnit = sharedPreferences.getString("temp_unit", "c");
				if (temperatureUnit.equalsIgnoreCase("c"))
					valueTemp.setText(temperatureToShow + "C");
				else
					valueTemp.setText(temperatureToShow + "F");
			}
			else
				valueTemp.setText("-");

			//Gestione delle unità di misura della velocità del vento e del mare
			String kmString = "km/h";
			// km/h is a literal, while the knots label comes from a string resource.
			String knString = getString(R.string.wind_unit_kn);

			// Types "1", "2" and "3" share the branch that reads raw wind keys. Types "0", "4" and
			// any others go through getPrefferedWind.
			boolean isMeteoType1 = meteoInfo.getLocalita().get("type").equals("1");
			boolean isMeteoTypePlus =  meteoInfo.getLocalita().get("type").equals("2") ||  meteoInfo.getLocalita().get("type").equals("3");

			//Meteo/Neve
			if(!isMarine)
			{
				String unitaMisuraVentoString;
				String tempVelocitaVentoString = null;
				// wind_unit (default "km") selects both the key and the label: "km" reads windKM
				// with km/h, and anything else reads "wind" with the knots label. If that value is
				// missing, the sea wind of previsioneMare is used, with its label set by
				// sea_wind_unit (default "kn"). Example: wind_unit "kn" and wind "12" show "12"
				// plus the knots label.
				if(isMeteoType1 || isMeteoTypePlus)
				{
					unitaMisuraVentoString = sharedPreferences.getString("wind_unit", "km");
					if(unitaMisuraVentoString.equalsIgnoreCase("km"))
					{
						unitaMisuraVentoString=kmString;
						tempVelocitaVentoString = hourForecast.get("windKM");
					}
					else
					{
						unitaMisuraVentoString=knString;
						tempVelocitaVentoString = hourForecast.get("wind");
					}
					if(tempVelocitaVentoString == null || tempVelocitaVentoString.isEmpty())
					{
						if(previsioneMare != null)
						{
							tempVelocitaVentoString = MeteoResourceUtil.getPrefferedSeaWind(getActivity(), previsioneMare, "wind");
							String unitaMisuraVelocitaMare = sharedPreferences.getString("sea_wind_unit", "kn");
							if(unitaMisuraVelocitaMare.equalsIgnoreCase("kn"))
								unitaMisuraVentoString = knString;
							else
								unitaMisuraVentoString = kmString;
						}				
					}

				}
				else
				{
					// The value and its label both follow isPreferredWindKM; the same sea-wind
					// fallback as above applies when the value is empty.
					tempVelocitaVentoString = MeteoResourceUtil.getPrefferedWind(getActivity(), hourForecast, "wind");
					unitaMisuraVentoString = "km/h";
					if(!MeteoResourceUtil.isPreferredWindKM(getActivity()))
					{
						unitaMisuraVentoString = knString;
					}
					if(tempVelocitaVentoString == null || tempVelocitaVentoString.isEmpty())
					{
						if(previsioneMare != null)
						{
							tempVelocitaVentoString = MeteoResourceUtil.getPrefferedSeaWind(getActivity(), previsioneMare, "wind");
							String unitaMisuraVelocitaMare = sharedPreferences.getString("sea_wind_unit", "kn");
							if(unitaMisuraVelocitaMare.equalsIgnoreCase("kn"))
								unitaMisuraVentoString = knString;
							else
								unitaMisuraVentoString = kmString;
						}				
					}
				}

				// The unit is appended only to a real value. "n/d" (any case) is shown as is, and
				// null or empty shows "-".
				if(tempVelocitaVentoString != null && !tempVelocitaVentoString.isEmpty() && !tempVelocitaVentoString.equalsIgnoreCase("n/d"))
				{
					valueWind.setText(tempVelocitaVentoString+ " " + unitaMisuraVentoString);
				}
				else
				{
					if(tempVelocitaVentoString == null || tempVelocitaVentoString.isEmpty())
					{
						tempVelocitaVentoString = "-";
					}
					valueWind.setText(tempVelocitaVentoString);
				}
			}
			//Mare
			else
			{
				// Marine mode tries the sea wind first, labelled by sea_wind_unit. previsioneMare
				// can be null here, and getPrefferedSeaWind receives it as is. If the sea wind is
				// empty, the land wind and its preferred unit are used instead.
				String tempVelocitaMareString = null;
				String tempUnitaMisuraVentoMareString = sharedPreferences.getString("sea_wind_unit", "kn");
				if(tempUnitaMisuraVentoMareString.equalsIgnoreCase("kn"))
					tempUnitaMisuraVentoMareString = knString;
				else
					tempUnitaMisuraVentoMareString = kmString;


				tempVelocitaMareString = MeteoResourceUtil.getPrefferedSeaWind(getActivity(), previsioneMare, "wind");
				if(tempVelocitaMareString == null || tempVelocitaMareString.isEmpty())
				{
					tempVelocitaMareString = MeteoResourceUtil.getPrefferedWind(getActivity(), hourForecast, "wind");
					tempUnitaMisuraVentoMareString = kmString;
					if(!MeteoResourceUtil.isPreferredWindKM(getActivity()))
					{
						tempUnitaMisuraVentoMareString = knString;
					}
				}

				// The same display rule as the land branch: a unit only for real values, "n/d"
				// shown bare, and "-" for a missing value.
				if(tempVelocitaMareString != null && !tempVelocitaMareString.isEmpty() && !tempVelocitaMareString.equalsIgnoreCase("n/d"))
				{
					valueWind.setText(tempVelocitaMareString+ " " + tempUnitaMisuraVentoMareString);
				}
				else
				{
					if(tempVelocitaMareString == null || tempVelocitaMareString.isEmpty())
					{
						tempVelocitaMareString = "-";
					}
					valueWind.setText(tempVelocitaMareString);
				}

			}		


			//Visibilita
			if(hourForecast.get("visibilita") != null && !hourForecast.get("visibilita").isEmpty())
				valueVis.setText(hourForecast.get("visibilita"));
			else
				valueVis.setText("-");

			//Precipitazioni
			if(hourForecast.get("precipitazioni") != null && !hourForecast.get("precipitazioni").isEmpty())
				valuePrec.setText(hourForecast.get("precipitazioni"));
			else
				valuePrec.setText("-");

			//Probabilita Precipitazioni
			if(hourForecast.get("precipitazioni_prob") != null && !hourForecast.get("precipitazioni_prob").isEmpty())
			{
				// A parse failure is logged and leaves 0. Zero or negative values show "-", while
				// "40" shows "40%".
				int tempProbPrec = 0;
				try {
					tempProbPrec = Integer.parseInt(hourForecast.get("precipitazioni_prob"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(tempProbPrec > 0)
					valueProbPrec.setText(tempProbPrec + "%");
				else
					valueProbPrec.setText("-");
			}
			else
				valueProbPrec.setText("-");

			//Prob Hail
			if(hourForecast.get("p_grandine") != null)
				valueHail.setText(hourForecast.get("p_grandine") + "% " +  hourForecast.get("p_grandine_txt"));
			else
				valueHail.setText("-");

			//Umidita
			if(hourForecast.get("umidita") != null && !hourForecast.get("umidita").isEmpty())
			{
				// Humidity is shown as received, without adding a unit.
				String umidita = hourForecast.get("umidita");
				valueUm.setText(umidita);
			}
			else
				valueUm.setText("-");

			//UV
			if(hourForecast.get("indiceuv") != null && !hourForecast.get("indiceuv").isEmpty())
				valueUV.setText(hourForecast.get("indiceuv"));
			else
				valueUV.setText("-");

			// Perceived temperature uses the heat index when present and falls back to wind chill.
			// Only a null result is replaced with "-"; an empty string is shown as is.
			if(hourForecast.get("indicecalore") != null && !hourForecast.get("indicecalore").isEmpty())
			{
				String tempPercezione = MeteoResourceUtil.getPrefferedTemp(getActivity(), hourForecast, "indicecalore");
				if(tempPercezione == null)
					tempPercezione = "-";
				valuePerc.setText(tempPercezione);
			}
			else
			{
				String tempWindchill = MeteoResourceUtil.getPrefferedTemp(getActivity(), hourForecast, "windchill");
				if(tempWindchill == null)
					tempWindchill = "-";
				valuePerc.setText(tempWindchill);
			}

			// Pressure is shown as received, and a null or empty value shows "-".
			String tempPercezione = hourForecast.get("pressione");
			if(tempPercezione == null || tempPercezione.isEmpty())
				tempPercezione = "-";
			valuePress.setText(tempPercezione);

			//Alcune informazioni sono da nascondere per certi tipi di dettaglio
			if(!meteoInfo.getLocalita().get("type").equals("0") && !meteoInfo.getLocalita().get("type").equals("4"))
			{
				// The freezing-level and snow-level rows are shown only for types "0" and "4".
				rowZero.setVisibility(View.GONE);
				rowSnow.setVisibility(View.GONE);
			}
			else
			{
				//Quota 0
				if(hourForecast.get("quotazero") != null && !hourForecast.get("quotazero").isEmpty())
					valueZero.setText(hourForecast.get("quotazero"));
				else
					valueZero.setText("-");

				//Quota Neve
				if(hourForecast.get("quotaneve") != null && !hourForecast.get("quotaneve").isEmpty())
					valueSnow.setText(hourForecast.get("quotaneve"));
				else
					valueSnow.setText("-");
			}

			//Ottengo il layout della qualita' dell'aria
			LinearLayout llAirQualityData = (LinearLayout) rootView.findViewById(R.id.air_quality_data_container);


			// In the light variant the whole air quality block is hidden, and no click listener or
			// values are set.
			if(VariantUtils.isLightVersion()) 
			{
				llAirQualityData.setVisibility(View.GONE);    		
			}
			else
			{
				// The lambda captures meteoInfo and day, which is why they must stay final or
				// effectively final. On click, FragmentsManager.goBack runs before the air quality
				// pager is set as content.
				llAirQualityData.setOnClickListener(view -> {
					//Apro il dettaglio della qualita' dell'aria
					Fragment detailFragment = new AirQualityDetailPagerFragment();
					Bundle args = new Bundle();
					args.putSerializable("meteo_info", meteoInfo);
					args.putInt("selected_day_index", day);
					detailFragment.setArguments(args);    			
					FragmentsManager.getInstance().goBack();
					FragmentsManager.getInstance().setContentFragment(detailFragment);
				});

				// Ottengo i TextView per i valori numerici
				TextView caTextView = (TextView) rootView.findViewById(R.id.air_quality_tv);
				TextView o3TextView = (TextView) rootView.findViewById(R.id.o3_tv);
				TextView no2TextView = (TextView) rootView.findViewById(R.id.no2_tv);
				TextView so2TextView = (TextView) rootView.findViewById(R.id.so2_tv);
				TextView o3Value = (TextView) rootView.findViewById(R.id.value_o3);
				TextView no2Value = (TextView) rootView.findViewById(R.id.value_no2);
				TextView so2Value = (TextView) rootView.findViewById(R.id.value_so2);
				TextView coValue = (TextView) rootView.findViewById(R.id.value_co);
				TextView pm10Value = (TextView) rootView.findViewById(R.id.value_pm10);
				TextView pm25Value = (TextView) rootView.findViewById(R.id.value_pm25);

				// Se i dati sono presenti allora assegno i VAlori
				if(hourForecast.get("aria_iqa_flag") != null && !hourForecast.get("aria_iqa_flag").isEmpty())
				{
					// Indice generale della qualita' dell'aria
					int masterIndexValue = StringUtils.parseIntSafely(hourForecast.get("aria_iqa_index"));

					// The container is hidden when the overall index is zero or below. The flag is
					// passed to Color.parseColor as a color string; a bad string throws
					// IllegalArgumentException, which is caught by the outer try and ends the
					// filling with the toast.
					if(masterIndexValue <= 0)
					{
						llAirQualityData.setVisibility(View.GONE);    					
					}
					else
					{

						TextView progressIndex = (TextView) rootView.findViewById(R.id.real_time_value_index);            
						progressIndex.setText(masterIndexValue + "");

						ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.real_time_progress_bar);
						// ProgressBar clamps the progress to its range, so an index above the
						// maximum fills the bar.
						progressBar.setProgress(masterIndexValue);

						// The progress drawable must be a LayerDrawable whose layer 1 is a
						// RotateDrawable; any other shape throws ClassCastException into the outer
						// catch. SRC_ATOP keeps the layer's shape and replaces its color.
						LayerDrawable layerProgressBackgroundDrawable = (LayerDrawable) progressBar.getProgressDrawable();
						Drawable progressDrawable = layerProgressBackgroundDrawable.getDrawable(1);
						RotateDrawable rotateDrawable = (RotateDrawable) progressDrawable;
						rotateDrawable.setColorFilter(Color.parseColor(hourForecast.get("aria_iqa_flag")), PorterDuff.Mode.SRC_ATOP);


						ImageView backgroundIndex = (ImageView) rootView.findViewById(R.id.real_time_background);
						backgroundIndex.setColorFilter(Color.parseColor(hourForecast.get("aria_iqa_flag")));

						// The text label for the index comes from AirQualityManager.
						caTextView.setText( AirQualityManager.getLabelFromAirIndex(getContext(), masterIndexValue));
					}
				}
				else
				{
					llAirQualityData.setVisibility(View.GONE);
				}

				// Html.fromHtml renders the digit as a smaller subscript, so the label reads O₃.
				o3TextView.setText(Html.fromHtml("O<sub><small>" + 3 + "</small></sub>"));
				// Each pollutant value is set only when present; otherwise the view keeps its
				// layout text. Each color parse has its own try, so one bad flag does not stop the
				// later pollutants.
				if(hourForecast.get("aria_o3") != null && !hourForecast.get("aria_o3").isEmpty())
				{
					o3Value.setText(hourForecast.get("aria_o3"));
				}
				if(hourForecast.get("aria_o3_flag") != null && !hourForecast.get("aria_o3_flag").isEmpty())
				{
					try {
						o3Value.setTextColor(Color.parseColor(hourForecast.get("aria_o3_flag")));
					} catch (Exception e) {}
				}

				// NO₂ uses the same subscript markup and per-value color handling as O₃.
				no2TextView.setText(Html.fromHtml("NO<sub><small>" + 2 + "</small></sub>"));
				if(hourForecast.get("aria_no2") != null && !hourForecast.get("aria_no2").isEmpty())
				{
					no2Value.setText(hourForecast.get("aria_no2"));
				}
				if(hourForecast.get("aria_no2_flag") != null && !hourForecast.get("aria_no2_flag").isEmpty())
				{
					try {
						no2Value.setTextColor(Color.parseColor(hourForecast.get("aria_no2_flag")));
					} catch (Exception e) {}
				}

				// SO₂ follows the same pattern as NO₂.
				so2TextView.setText(Html.fromHtml("SO<sub><small>" + 2 + "</small></sub>"));
				if(hourForecast.get("aria_so2") != null && !hourForecast.get("aria_so2").isEmpty())
				{
					so2Value.setText(hourForecast.get("aria_so2"));
				}
				if(hourForecast.get("aria_so2_flag") != null && !hourForecast.get("aria_so2_flag").isEmpty())
				{
					try {
						so2Value.setTextColor(Color.parseColor(hourForecast.get("aria_so2_flag")));
					} catch (Exception e) {}
				}

				// CO, PM10 and PM2.5 have no subscript label set here; only their values and
				// colors are filled.
				if(hourForecast.get("aria_co") != null && !hourForecast.get("aria_co").isEmpty())
				{
					coValue.setText(hourForecast.get("aria_co"));
				}
				if(hourForecast.get("aria_co_flag") != null && !hourForecast.get("aria_co_flag").isEmpty())
				{
					try {
						coValue.setTextColor(Color.parseColor(hourForecast.get("aria_co_flag")));
					} catch (Exception e) {}
				}

				if(hourForecast.get("aria_pm10") != null && !hourForecast.get("aria_pm10").isEmpty())
				{
					pm10Value.setText(hourForecast.get("aria_pm10"));
				}
				if(hourForecast.get("aria_pm10_flag") != null && !hourForecast.get("aria_pm10_flag").isEmpty())
				{
					try {
						pm10Value.setTextColor(Color.parseColor(hourForecast.get("aria_pm10_flag")));
					} catch (Exception e) {}
				}

				if(hourForecast.get("aria_pm25") != null && !hourForecast.get("aria_pm25").isEmpty())
				{
					pm25Value.setText(hourForecast.get("aria_pm25"));
				}
				if(hourForecast.get("aria_pm25_flag") != null && !hourForecast.get("aria_pm25_flag").isEmpty())
				{
					try {
						pm25Value.setTextColor(Color.parseColor(hourForecast.get("aria_pm25_flag")));
					} catch (Exception e) {}
				}
			}   	
		} 
		catch (Exception e) 
		{
			// Covers every failure in the field filling above, including bad color strings and
			// unexpected drawable types.
			Toast.makeText(this.getActivity(), "Errore associazione dati!", Toast.LENGTH_LONG).show();
		}
		//Mare
		// Controllo i dati del mare
		if(previsioneMare != null && !previsioneMare.isEmpty())
		{
			// The sea values are set as received. Because this runs after the catch, these rows
			// fill even when the block above failed.
			valueSea.setText(previsioneMare.get("descrizione"));
			valueWaveHeight.setText(previsioneMare.get("altezza_onda"));
			valuePeriod.setText(previsioneMare.get("periodo_onda"));
			valueDirection.setText(previsioneMare.get("direzione_onda"));
			
			//Per la localita' 7729 mostro la marea al posto della direzione
			if(meteoInfo.getLocalita().get("lid") != null && meteoInfo.getLocalita().get("lid").equals("7729"))
			{
				directionRow.setVisibility(View.GONE);
				tideRow.setVisibility(View.VISIBLE);
				
				valueTide.setText(previsioneMare.get("marea"));
			}
		}
		else
		{
			// Without a sea forecast, the sea state, wave height, period and direction rows are
			// hidden.
			seaRow.setVisibility(View.GONE);
			waveHeightRow.setVisibility(View.GONE);
			periodRow.setVisibility(View.GONE);
			directionRow.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Restores the hour button on the current content fragment when it is a day or sea detail
	 * pager. Content fragments of other types are left untouched.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Fragment contentFragment = FragmentsManager.getInstance().getActualContentFragment();
		if(contentFragment instanceof DayDetailPagerFragment) {
			((DayDetailPagerFragment)contentFragment).showHourButton(true);
		} else if(contentFragment instanceof SeaDetailPagerFragment) {
			((SeaDetailPagerFragment)contentFragment).showHourButton(true);
		}
	}      

	/**
	 * Hides that same hour button while this fragment is started, which pairs with onPause.
	 */
	@Override
	public void onStart() {  
		super.onStart();
		Fragment contentFragment = FragmentsManager.getInstance().getActualContentFragment();
		if(contentFragment instanceof DayDetailPagerFragment) {
			((DayDetailPagerFragment)contentFragment).showHourButton(false);
		} else if(contentFragment instanceof SeaDetailPagerFragment) {
			((SeaDetailPagerFragment)contentFragment).showHourButton(false);
		}
	}
}
