/*
 * Shows the details of one weather report on its own screen. The report comes from the Meteo in
 * the fragment arguments, picked by the index "pos". The action bar title becomes the report's
 * symbol description with only its first letter capitalised. Each table row is filled from the
 * report map, and rows whose value is missing or "n/d" are hidden. onCreateView turns the drawer
 * indicator off and onDestroyView turns it back on. If any binding step throws, a toast is shown
 * and the partly filled view is still returned.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ReportDetailFragment extends Fragment
{
	/**
	 * Set in onCreateView before getDescrizioneSimbolo is first called, because that method reads
	 * its symbol descriptions from this field.
	 */
	private Meteo meteo;

	/**
	 * Returns "" when no entry matches. Any non-numeric or null code makes Integer.valueOf throw,
	 * and the caller's try block catches that.
	 */
	private String getDescrizioneSimbolo(String simbolo)
	{
		String descrizione = "";
		String _id = "";
		int _simbolo = Integer.valueOf(simbolo);
		// Codes above 100 share the description of the code minus 100. For example, "103" is
		// looked up as "3", while "45" stays "45".
		if(_simbolo > 100)
		{
			simbolo = String.valueOf(_simbolo - 100);
		}else
		{
			// Turning the parsed number back into a string normalises the form, so a padded code
			// such as "07" is compared as "7".
			simbolo = String.valueOf(_simbolo);
		}

		int size = meteo.getDescrizioniSimboli().size();
		if(size > 0)
		{
			// The loop does not stop at a match, so if several entries share an id, the last one
			// wins.
			for(int i = 0; i < meteo.getDescrizioniSimboli().size(); i++)
			{
				_id = meteo.getDescrizioniSimboli().get(i).getId();
				if(_id.equals(simbolo))
				{
					descrizione = meteo.getDescrizioniSimboli().get(i).getDescrizione();
				}
			}
		}

		return descrizione;
	}

	/**
	 * Capitalises the first character and lowercases the rest, so "PIOGGIA DEBOLE" becomes
	 * "Pioggia debole". An empty string is returned unchanged, and a null value throws.
	 */
	private static String upperFirst(String value)
	{
		if (value.length() > 0)
		{
			char first = value.charAt(0);
			first = Character.toUpperCase(first);
			value = first + value.substring(1).toLowerCase();
		}
		return value;
	}


	@SuppressWarnings({ "unchecked" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AnalyticsUtils.getInstance().sendScreenView(this.getActivity(), "segnalazioni.dettaglio");
		// Hides the drawer indicator while this screen is shown; onDestroyView restores it.
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
		View rootView = inflater.inflate(R.layout.fragment_report_details, container, false);
		ImageView wIcon = (ImageView)rootView.findViewById(R.id.w_icon);
		TextView valueTime = (TextView)rootView.findViewById(R.id.value_time);
		TextView valueReporter = (TextView)rootView.findViewById(R.id.value_reporter);
		TextView valueTemp = (TextView)rootView.findViewById(R.id.value_temp);
		TextView valueHum = (TextView)rootView.findViewById(R.id.value_hum);
		TextView valuePress = (TextView)rootView.findViewById(R.id.value_press);
		TextView valueVis = (TextView)rootView.findViewById(R.id.value_vis);
		TextView valueWind = (TextView)rootView.findViewById(R.id.value_wind);
		TextView valueDir = (TextView)rootView.findViewById(R.id.value_dir);
		TextView valueDetail = (TextView)rootView.findViewById(R.id.value_detail);

		TableRow rowTemp = (TableRow)rootView.findViewById(R.id.row_temp);
		TableRow rowHum = (TableRow)rootView.findViewById(R.id.row_hum);
		TableRow rowPress = (TableRow)rootView.findViewById(R.id.row_press);
		TableRow rowVis = (TableRow)rootView.findViewById(R.id.row_vis);
		TableRow rowWind = (TableRow)rootView.findViewById(R.id.row_wind);
		TableRow rowRot = (TableRow)rootView.findViewById(R.id.row_rot);

		ImageView reportPhoto = (ImageView)rootView.findViewById(R.id.ReportPhoto);

		// These argument reads sit outside the try block, so a missing bundle or a missing "meteo"
		// is not turned into the toast. "pos" defaults to 0.
		meteo = (Meteo)getArguments().getSerializable("meteo");
		List<Map<String, String>> reports = meteo.getReports();
		int position = getArguments().getInt("pos", 0);

		try{
			// If the index is out of range or "simbolo" is absent, this first line throws. Control
			// then jumps to the catch block and every field keeps its layout default.
			FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(upperFirst(getDescrizioneSimbolo(reports.get(position).get("simbolo"))));
			wIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(getActivity(), reports.get(position).get("simbolo")));

			if(reports.get(position).get("ora") != null || reports.get(position).get("ora") != "")
			{
				valueTime.setText(reports.get(position).get("ora"));
			}

			if(reports.get(position).get("reporter") != null || reports.get(position).get("reporter") != "")
			{
				valueReporter.setText(reports.get(position).get("reporter"));
			}

			// Temperature and wind are produced by MeteoResourceUtil from the whole report map and
			// a key, not read straight from the map. The same "n/d" test below is then applied to
			// the result.
			String temp = MeteoResourceUtil.getPrefferedTemp(getActivity(), reports.get(position), "temperatura");
			String wind = MeteoResourceUtil.getPrefferedWind(getActivity(), reports.get(position), "wind");

			// When a value is missing or "n/d", the whole row is hidden, label included, rather
			// than left blank.
			if(reports.get(position).get("visibilita") != null && !reports.get(position).get("visibilita").equals("n/d"))
			{
				valueVis.setText(reports.get(position).get("visibilita"));
			}else
			{
				rowVis.setVisibility(View.GONE);
			}

			if(reports.get(position).get("umidita") != null && !reports.get(position).get("umidita").equals("n/d"))
			{
				valueHum.setText(reports.get(position).get("umidita"));
			}else
			{
				rowHum.setVisibility(View.GONE);
			}

			if(temp != null && !temp.equals("n/d"))
			{
				valueTemp.setText(temp);
			}else
			{
				rowTemp.setVisibility(View.GONE);
			}

			if(reports.get(position).get("pressione") != null && !reports.get(position).get("pressione").equals("n/d"))
			{
				valuePress.setText(reports.get(position).get("pressione"));
			}else
			{
				rowPress.setVisibility(View.GONE);
			}

			if(wind != null && !wind.equals("n/d"))
			{
				valueWind.setText(wind);
			}else
			{
				rowWind.setVisibility(View.GONE);
			}

			// Wind direction treats an empty string, not "n/d", as missing.
			if(reports.get(position).get("wind_rotation") != null && !reports.get(position).get("wind_rotation").equals(""))
			{
				valueDir.setText(reports.get(position).get("wind_rotation"));
			}else
			{
				rowRot.setVisibility(View.GONE);
			}

			// For details, "n/d" and the empty string both count as missing. Only the text view is
			// hidden, because details have no table row.
			if(reports.get(position).get("dettagli") != null && !reports.get(position).get("dettagli").equals("n/d") && !reports.get(position).get("dettagli").equals(""))
			{
				valueDetail.setText(reports.get(position).get("dettagli"));
			}else
			{
				valueDetail.setVisibility(View.GONE);
			}

			// ImageLoader loads the photo URL into the view. With no photo the view keeps whatever
			// the layout gives it.
			if(reports.get(position).get("foto") != null && !reports.get(position).get("foto").equals("n/d"))
			{
				ImageLoader.getInstance().displayImage(reports.get(position).get("foto"), reportPhoto);
			}

		}catch(Exception e)
		{
			// Steps that ran before the exception stay applied, and the rest stay at their layout
			// defaults.
			Toast.makeText(getActivity(), "Errore associazione dati!", Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
	}
}
