/*
 * Shows the locations inside one province chosen in the Italy search and acts on the one the user
 * taps. onCreateView reads the province map, a list kind and two flags from the arguments, loads
 * matching rows from DBUtils into cities, and binds them with a SimpleAdapter. onItemClick reads
 * the tapped row's "type" and "id" values and routes the choice. If there is a target fragment, it
 * receives the location through its listener. In widget configuration the location goes to
 * SearchActivity. Otherwise it may first be stored as a favourite, and then HomeFragment or
 * SeaSnowFragment is shown.
 */
package com.calterel.android.calterel.fragment.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.fragment.SeaSnowFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.widget.SearchActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class SearchItalyCitiesFragment.
 */
public class SearchItalyCitiesFragment extends Fragment implements AdapterView.OnItemClickListener {

	/** The cities. */
	private List<Map<String, String>> cities;

	/** The current state. */
	private HashMap<String, String> currentState;
	
	/** The type. */
	private int type;

	/** The add to fav. */
	private boolean addToFav = false;
	
	/** The from widget config. */
	private boolean fromWidgetConfig = false;

	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_actions, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (FragmentsManager.getInstance() != null) {
			FragmentsManager.getInstance().setDrawerBack();
		}

		final View v = inflater.inflate(R.layout.fragment_search_locations_menu, container, false);
		// Arguments are required here because there is no null check. The bundle must hold a
		// serializable "state" map with "nome" and "pid" keys, as SearchItalyStatesFragment
		// supplies.
		this.currentState = (HashMap<String, String>) this.getArguments().getSerializable("state");
		// A missing "type" defaults to 0, which loads the city list below.
		this.type = this.getArguments().getInt("type", 0);
		this.addToFav = this.getArguments().getBoolean("add_to_fav", false);
		this.fromWidgetConfig = this.getArguments().getBoolean("from_widget_config", false);

		if (FragmentsManager.getInstance() != null) {
			FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(currentState.get("nome"));
		}
		
		// type 0: cities, type 1: sea locations, otherwise: snow locations
		if (this.type == 0)
			this.cities = DBUtils.getCities(getActivity(), this.currentState.get("pid"));
		else if (this.type == 1)
			this.cities = DBUtils.getSeas(getActivity(), "IT", this.currentState.get("pid"));
		else
			this.cities = DBUtils.getSnow(getActivity(), "IT", this.currentState.get("pid"));
		
		ListView listView = (ListView) v.findViewById(R.id.menu_list);
		// The divider is inset by the theme helper, and its height is 0.5 passed through
		// Dips.asIntPixels for this context.
		listView.setDivider(ThemeUtils.getInsetListDividerDrawable(this.getContext()));
        listView.setDividerHeight(Dips.asIntPixels(0.5f, this.getContext()));
		// Each row's "restype" value goes to the icon and "citta" to the title. For an ImageView,
		// SimpleAdapter parses the string as a drawable resource id and falls back to treating it
		// as an image URI.
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), cities, R.layout.menu_search_detail_row, new String[] { "restype", "citta" }, new int[] { R.id.menu_item_icon, R.id.menu_item_title });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Turns the drawer indicator back on once this list leaves the screen.
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The cast needs the rows from DBUtils to be HashMap instances, otherwise it throws
		// ClassCastException.
		HashMap<String, String> city = (HashMap<String, String>) this.cities.get(position);

		// Type "0" is a city. A row without a "type" value throws NullPointerException here, and a
		// non-numeric "id" makes parseInt throw.
		if (city.get("type").equalsIgnoreCase("0")) {
			int lid = Integer.parseInt(city.get("id"));
			
			// The target-fragment case is checked first. A city picked for a meteo alert is
			// therefore passed to the listener with type 0, and is neither stored as a favourite
			// nor opened.
			if (getTargetFragment() != null) {
				((MeteoAlertSearchFragment.MeteoAlertLocationSetListener) getTargetFragment()).onLocationSet(
						city.get("citta"), lid, 0);
				// Pops back to the meteo alert detail screen instead of pushing a new one.
				FragmentsManager.getInstance().goBackUntilMeteoAlertDetail();
				return;
			}
			
			if (this.fromWidgetConfig) {
				((SearchActivity) this.getActivity()).setSelectedLocation(
						city.get("citta"), lid, 0);
				return;
			}
			
			// The isFavourites check keeps the same location and type from being stored twice. The
			// list is then persisted through the static MainActivity.saveFavourites.
			if (this.addToFav && !DBUtils.isFavourites(getActivity(), lid, 0)) {
				DBUtils.putFavourites(lid, getActivity(), false, 0);
				MainActivity mainActivity = (MainActivity) getActivity();
				MainActivity.saveFavourites();
			}

			HomeFragment fragment = new HomeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("lid", lid);
			fragment.setArguments(bundle);
			// The true flag is passed to setContentFragment only for these final destination
			// screens, while the list steps use the one-argument form.
			FragmentsManager.getInstance().setContentFragment(fragment, true);
	
		} else if (city.get("type").equalsIgnoreCase("1") || city.get("type").equalsIgnoreCase("3") || city.get("type").equalsIgnoreCase("4")) {
			int lid = Integer.parseInt(city.get("id"));
			// This local shadows the type field. It is the row's own type, not the list kind
			// passed in the arguments.
			int type = Integer.parseInt(city.get("type"));
			
			// In this branch the order differs. Widget configuration is checked first, and the
			// favourite step runs before the target check, so with add_to_fav set the location is
			// stored even when it goes to a listener.
			if (this.fromWidgetConfig) {
				((SearchActivity) this.getActivity()).setSelectedLocation(
						city.get("citta"), lid, type);
				return;
			}
			
			if (this.addToFav && !DBUtils.isFavourites(getActivity(), lid, type)) {
				DBUtils.putFavourites(lid, getActivity(), false, type);
				MainActivity mainActivity = (MainActivity) getActivity();
				MainActivity.saveFavourites();
			}

			SeaSnowFragment fragment = new SeaSnowFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("lid", lid);
			bundle.putInt("type", type);
			fragment.setArguments(bundle);
			
			// The SeaSnowFragment built above is used only when there is no target fragment.
			if (getTargetFragment() != null) {
				((MeteoAlertSearchFragment.MeteoAlertLocationSetListener) 
						getTargetFragment()).onLocationSet(city.get("citta"), lid, type);
				FragmentsManager.getInstance().goBackUntilMeteoAlertDetail();
				return;
			}
			
			FragmentsManager.getInstance().setContentFragment(fragment, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The search action asks MainActivity to toggle its search view. The host must be a
		// MainActivity, and the event still reaches super, so it is not consumed here.
		if (itemId == R.id.action_search) {
			((MainActivity) this.getActivity()).toggleSearchViewWidget();
		}
		return super.onOptionsItemSelected(item);
	}
}
