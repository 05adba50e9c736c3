/*
 * Fills a list with a fixed block of detail rows followed by one row per forecast day, all from a
 * single Meteo object. The detail rows are wind, sea, water temperature and, only when
 * locationType is 3, a surf row with the wave period. Day rows show the day's date with the month
 * written out. getCount, getItemViewType and getView all use the same offset of 3 or 4 detail
 * rows, so they must stay in step.
 */
package com.calterel.android.calterel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeaAdapter extends BaseAdapter{

	
	private static final int ROW_DETAIL = 0;
	private static final int ROW_DAY = 1;
	
	
	private Context context;
	private Meteo meteoInfo;
	/**
	 * Only the value 3 changes behaviour, adding the fourth (surf) detail row.
	 */
	private int locationType;
	
	//XXX se locationType è 3 viene mostrata anche la riga di dettaglio per il surf
	public SeaAdapter(Context context, Meteo forecastDS, int locationType){
		this.context = context;
		this.meteoInfo = forecastDS;
		this.locationType = locationType;
	}
	
	/**
	 * A zero-duration animation with fillAfter leaves the icon turned by the given degrees about
	 * its centre. Every detail row calls this, passing 0 where no turn is wanted, so a recycled
	 * icon does not keep an earlier wind rotation.
	 */
	private void applyRotation(ImageView view, int to){
		
		RotateAnimation anim = new RotateAnimation(0f, to, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(0);
		anim.setRepeatCount(0);
		anim.setFillAfter(true);

	    view.startAnimation(anim);
	}
	
	@Override
	public int getCount() {
		// For example, locationType 3 with 5 forecast days gives 9 rows: positions 0 to 3 are
		// detail rows and 4 to 8 are days.
		int toAdd = (locationType==3) ? 4 : 3;
		return meteoInfo.getForecast().size()+toAdd;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle detail and day rows separately, so itemV always
		// comes from the same layout as the row being bound.
		return 2;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only day rows respond to taps.
		return (getItemViewType(position)==ROW_DAY);
	}
	
	@Override
	public int getItemViewType(int position) {
		
		if (locationType==3)
			return (position<4) ? ROW_DETAIL : ROW_DAY;
		else return (position<3) ? ROW_DETAIL : ROW_DAY;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View itemV, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		if (type == ROW_DETAIL){
			if (itemV == null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemV = inflater.inflate(R.layout.home_detail_row, null);
			}
			
			ImageView icon = (ImageView)itemV.findViewById(R.id.row_icon);
			TextView title = (TextView)itemV.findViewById(R.id.row_title);
			TextView subtitle = (TextView)itemV.findViewById(R.id.row_subtitle);
			TextView detail = (TextView)itemV.findViewById(R.id.row_detail);
			
			if (position==0){
				//XXX vento
				HashMap<String, String> vento = meteoInfo.getVento();
				if (vento!=null){
					
					if (vento.get("icona")!=null){
						
						// For example, an icona of "vento12" becomes the drawable name "wind12_n",
						// which is resolved by name at run time.
						String ventoN = vento.get("icona").replaceAll("vento", "");
						String name = "wind"+ventoN+"_n";
						
						icon.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
						icon.setBackgroundResource(R.drawable.circular_background_colored);
					}
					else icon.setImageDrawable(null);
					
					// rotazione must hold an integer string, because Integer.parseInt throws
					// otherwise.
					applyRotation(icon, Integer.parseInt(vento.get("rotazione")));
					
					title.setText(context.getString(R.string.sea_wind));
					subtitle.setText(vento.get("descrizione"));
					detail.setText(vento.get("direzione")+" "+MeteoResourceUtil.getPrefferedSeaWind(context, vento, "velocita"));
				}
			}
			else if (position==1){
				//XXX mare
				HashMap<String, String> mare = meteoInfo.getMare();
				if (mare!=null){
					
					// For example, an icona of "mare2" gives the drawable "wave2".
					String mareN = mare.get("icona").replaceAll("mare", "");
					String name = "wave"+mareN;
					
					icon.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
					applyRotation(icon, 0);
					
					title.setText(context.getString(R.string.sea_sea));
					subtitle.setText("");
					detail.setText(mare.get("altezzaOnda"));
				}
			}
			else if (position==2){
				//XXX temperatura acqua
				HashMap<String, String> tAcqua = meteoInfo.getAcqua();
				icon.setImageResource(R.drawable.seas_temp);
				applyRotation(icon, 0);
				
				title.setText(context.getString(R.string.sea_temp_water));
				subtitle.setText("");
				detail.setText(MeteoResourceUtil.getPrefferedTemp(context, tAcqua, "temperatura"));
			}
			else if (position==3){
				//onda per windsurf obbligatoriamente solo in location 3
				HashMap<String, String> mare = meteoInfo.getMare();
				if (mare!=null){
					
					icon.setImageResource(R.drawable.surfer);
					applyRotation(icon, 0);
					
					title.setText(context.getString(R.string.sea_surf));
					subtitle.setText("");
					detail.setText(mare.get("periodo_onda"));
				}
			}
			
		}
		else{
			
			if (itemV==null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemV = inflater.inflate(R.layout.home_day_row, null);
			}
			
			//XXX se locationType è 3 le righe di dettaglio sono 4, altrimenti 3
			//giorno
			int toSub = (locationType==3) ? 4 : 3;
			// The detail rows are subtracted out, so with locationType 3, position 4 reads
			// forecast day 0.
			List<Map<String, String>> day = meteoInfo.getForecast().get(position-toSub);
			
			//converto la data del giorno in data estesa
			String tomorrowLabel = "";
			try{
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				// The first map of the day supplies giorno as dd/MM/yyyy, which is rewritten with
				// the month name in the default locale. If parsing fails, the label stays empty.
				Date tomorrow = sdf.parse(day.get(0).get("giorno"));
				sdf.applyPattern("dd MMMM yyyy");
				tomorrowLabel = sdf.format(tomorrow);
			}
			catch(ParseException e){}
			
			String text = tomorrowLabel.toString();
			TextView title = (TextView)itemV.findViewById(R.id.row_title);
			title.setText(text);
		}
		
		return itemV;
	}

}
