/*
 * Shows the forecast for one section of a road, picked from a Meteo passed in the arguments.
 * onCreateView reads that Meteo and the selected index, fills the header and switches the main
 * activity's toolbar to back-arrow mode. onStart asks WSManager for the section's forecast, and
 * onWSResponse stores it in sectionInfo and calls updateLayout. updateLayout draws the background,
 * five day tiles and the list from getCaselli. A tile opens DayDetailPagerFragment and a list row
 * opens HomeFragment; onDestroyView restores the fake action-bar background and drawer indicator.
 */
package com.calterel.android.calterel.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AutoResizeTextView;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class HighwayDetailForecastFragment extends Fragment implements AdapterView.OnItemClickListener, WSManager.WSManagerListener {

	private ProgressBar progressView;
	private View contentContainer;

	/**
	 * meteoInfo is the whole road from the arguments and drives the background; sectionInfo stays
	 * null until onWSResponse and survives view recreation, so a later onStart redraws without a
	 * new request.
	 */
	private Meteo meteoInfo = null, sectionInfo = null;

	private ListView tollsList;
	private Map<String, String> selectedSection;

	public HighwayDetailForecastFragment() {
		// Required empty public constructor

	}

	private void updateLayout() {
		// A response can arrive after the fragment has left its activity; the views and resources
		// below need it.
		if(getActivity() == null) return;

		progressView.setVisibility(View.GONE);
		contentContainer.setVisibility(View.VISIBLE);

		ImageView bgWeather = (ImageView) getView().findViewById(R.id.background_weather);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Background order: the custom image from meteoInfo first, else the drawable "sfondow"
		// plus the section's "simbolo" when "show_weather_bg" is on (default true), else none. For
		// example, "simbolo" "3" resolves to sfondow3.
		if(MeteoResourceUtil.hasCustomAdv(meteoInfo)) {
			String url = MeteoResourceUtil.getCustomAdvUrl(getActivity(), meteoInfo);
			// RGB_565 stores 16 bits per pixel with no alpha, half the memory of ARGB_8888, which
			// suits a full-screen background.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.resetViewBeforeLoading(true)
					.delayBeforeLoading(0)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(url, bgWeather, options);
		}
		else if(p.getBoolean("show_weather_bg", true)) {
			bgWeather.setImageResource(getResources().getIdentifier("sfondow" + selectedSection.get("simbolo"), "drawable", getActivity().getPackageName()));
			bgWeather.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
		}
		else
			bgWeather.setImageDrawable(null);

		List<Map<String, String>> days = sectionInfo.getGiornaliero();
		// Expects getGiornaliero to hold at least five entries and the layout to have f_day_0 to
		// f_day_4, looked up by name from i; fewer entries throw IndexOutOfBoundsException.
		for(int i=0; i<5; i++) {
			Map<String, String> day = days.get(i);
			int fdid = getResources().getIdentifier("f_day_"+i, "id", getActivity().getPackageName());
			View holder = getView().findViewById(fdid);
			// Each tile gets its own listener holding its index, which becomes the selected day in
			// the pager.
			holder.setOnClickListener(new ForecastClickListener(i));
			ImageView wicon = (ImageView) holder.findViewById(R.id.w_icon);
			wicon.setImageResource(MeteoResourceUtil.getWeatherIcon(getActivity(), day.get("simbolo")));
			TextView wtext = (TextView) holder.findViewById(R.id.w_text);
			wtext.setText(day.get("numero"));
		}

		// Each map in getCaselli becomes a row, with its "nome" value shown in row_title.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), sectionInfo.getCaselli(), R.layout.home_day_row, new String[]{ "nome" }, new int[]{ R.id.row_title });
		tollsList.setAdapter(adapter);
		tollsList.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		// Hides the drawer indicator and fake background and shows a back icon; onDestroyView
		// turns the indicator and background back on.
		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setHasOptionsMenu(true);
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.GONE);


		FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);

		FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

		View view = inflater.inflate(R.layout.fragment_highway_detail, parent, false);

		Bundle args = getArguments();
		// The arguments must hold "meteo_info", "selected_index" and "highway_code", as
		// HighwayForecastFragment.onItemClick puts them.
		meteoInfo = (Meteo) args.getSerializable("meteo_info");
		int selectedIndex = args.getInt("selected_index");
		// The chosen getTratto entry supplies the "id" requested in onStart, the "nome" used in
		// the titles and the "simbolo" used for the background.
		selectedSection = meteoInfo.getTratto().get(selectedIndex);

		progressView = (ProgressBar) view.findViewById(R.id.home_progress);
		contentContainer = view.findViewById(R.id.home_content_container);

		tollsList = (ListView) view.findViewById(R.id.tolls_list);


		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(selectedSection.get("nome"));

		AutoResizeTextView headerCode = (AutoResizeTextView) view.findViewById(R.id.highway_header_code);
		headerCode.setText(args.getString("highway_code"));
		TextView subtitleLabel = (TextView) view.findViewById(R.id.highway_subtitle_label);
		subtitleLabel.setText(String.format("%s %s", getString(R.string.highway_subtitle_weather), selectedSection.get("nome")));
		TextView subtitleCode = (TextView) view.findViewById(R.id.highway_subtitle_code);
		subtitleCode.setText(R.string.highway_tolls_subtitle);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Position i indexes the same getCaselli list the adapter was built from, so the tapped
		// row and the entry match.
		Map<String, String> toll = (Map<String, String>) sectionInfo.getCaselli().get(i);

		Fragment fragment = new HomeFragment();

		Bundle args = new Bundle();
		// "cid" must parse as an integer, or Integer.parseInt throws NumberFormatException.
		args.putInt("lid", Integer.parseInt(toll.get("cid")));
		args.putInt("type", 7);
		args.putBoolean("backButtonShow", true);
		fragment.setArguments(args);
		FragmentsManager.getInstance().setContentFragment(fragment, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first start, or a start before any response, sends a request; otherwise the
		// stored result is redrawn.
		if(sectionInfo == null) {
			int id = Integer.parseInt(selectedSection.get("id"));
			WSManager ws = new WSManager(getActivity(), this);
			ws.getForecast(id, 6);
		}
		else
			updateLayout();
	}

	@Override
	public void onWSConnectionError() {
		if(getActivity() == null) return;

		// Only the spinner is hidden; the content container stays hidden because nothing was
		// loaded.
		progressView.setVisibility(View.GONE);
		((MainActivity)getActivity()).showConnectionError();
	}

	@Override
	public void onWSError(Exception e) {
		if(getActivity() == null) return;

		progressView.setVisibility(View.GONE);
		Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWSResponse(Object o) {
		// Stored before updateLayout's detach check, so a late response is still kept for the next
		// onStart.
		sectionInfo = (Meteo)o;

		updateLayout();
	}

	/**
	 * Opens the day pager at the tapped tile's index.
	 */
	private class ForecastClickListener implements View.OnClickListener {

		private int position;

		public ForecastClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Fragment fragment = new DayDetailPagerFragment();

			Bundle args = new Bundle();
			// sectionInfo is non-null here because these listeners are attached only inside
			// updateLayout, after a response.
			args.putSerializable("meteo_info", sectionInfo);
			args.putInt("selected_day_index", position);
			fragment.setArguments(args);
			FragmentsManager.getInstance().setContentFragment(fragment);
		}
	}
}
