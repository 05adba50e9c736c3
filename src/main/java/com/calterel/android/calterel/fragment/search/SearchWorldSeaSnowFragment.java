/*
 * Lists the places under one selected state and sends a tapped row to its next screen.
 * onCreateView reads the state map, type and flags from the arguments. It loads regions when the
 * state's _id is "it" (any case), otherwise snow rows for type 4 or sea rows, and binds them to a
 * SimpleAdapter. onItemClick repeats the _id test to read the row: a row of type "8" opens
 * SearchItalyStatesFragment with the same flags, and any other row goes to a target fragment or to
 * SearchActivity, or is shown in SeaSnowFragment. The drawer indicator is hidden while the view
 * exists and turned back on in onDestroyView.
 */
package com.calterel.android.calterel.fragment.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.SeaSnowFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.widget.SearchActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchWorldSeaSnowFragment extends Fragment implements OnItemClickListener{
	
	/**
	 * Search mode from the arguments; 4 selects snow rows and any other value selects sea rows,
	 * except that for "it" it is passed to getRegions.
	 */
	private int type;
	/**
	 * Row map passed under "state", as SearchWorldStatesFragment sends it; its _id decides both
	 * which list is loaded and how taps are read.
	 */
	private HashMap<String, String> currentState;
	/**
	 * Rows bound to the adapter; onItemClick indexes it by list position, so it must stay the list
	 * the adapter shows.
	 */
	private List<Map<String, String>> cities;
	/**
	 * When true, a tapped place is stored as a favourite before it is opened.
	 */
	private boolean addToFav = false;
	/**
	 * When true, the screen lives inside SearchActivity, so drill-downs go onto its stack and a
	 * chosen place is handed to it instead of being opened.
	 */
	private boolean fromWidgetConfig = false;
	
	/**
	 * Adds the search action that onOptionsItemSelected handles.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		// Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.search_actions, menu);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Hides the drawer indicator while this screen exists; onDestroyView turns it back on.
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
		
		View v = inflater.inflate(R.layout.fragment_search_locations_menu, container, false);
		// The arguments must carry "state"; the title and every later _id check read from it.
		currentState = (HashMap<String, String>) getArguments().getSerializable("state");
		type = getArguments().getInt("type");
		addToFav = getArguments().getBoolean("add_to_fav",false);
		fromWidgetConfig=getArguments().getBoolean("from_widget_config", false);
		
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(currentState.get("nome"));
		
		ListView lv = (ListView) v.findViewById(R.id.menu_list);
		Drawable sepDrawable = ThemeUtils.getInsetListDividerDrawable((Context) getContext());
		lv.setDivider(sepDrawable);
		lv.setDividerHeight(Dips.asIntPixels(0.5f,getContext()));
		SimpleAdapter simpleAdpt;
		// An _id of "it" lists regions with the world row layout; any other state lists places
		// keyed by "citta" with the detail row layout.
		if (currentState.get("_id").equalsIgnoreCase("it")) {
			cities = DBUtils.getRegions(getActivity(), type);
			simpleAdpt = new SimpleAdapter(getActivity(), cities, R.layout.menu_search_world_row,
					  new String[] {"restype", "nome"},
					  new int[] {R.id.menu_item_icon, R.id.menu_item_title});
		} else {
			if (type == 4) {
				cities = DBUtils.getSnow(getActivity(), currentState.get("_id"), null);
			} else {
				cities = DBUtils.getSeas(getActivity(), currentState.get("_id"), null);
			}
			simpleAdpt = new SimpleAdapter(getActivity(), cities, R.layout.menu_search_detail_row,
					  new String[] {"restype", "citta"},
					  new int[] {R.id.menu_item_icon, R.id.menu_item_title});
		}
		lv.setAdapter(simpleAdpt);
		lv.setOnItemClickListener(this);
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		HashMap<String, String> item = (HashMap<String, String>) cities.get(position);
		
		// Same test as in onCreateView, needed because region rows use "nome" and "lid" while
		// other rows use "citta" and "id".
		if (currentState.get("_id").equalsIgnoreCase("it")) {
			if (item.get("type").equalsIgnoreCase("8")) {
				// region entry: drill down into its locations
				Fragment f = new SearchItalyStatesFragment();
				// Forwards type and both flags so the next level keeps the same search mode and
				// the same way out.
				Bundle bundle = new Bundle();
				bundle.putSerializable("region",item);
				bundle.putInt("type", type);
				bundle.putBoolean("add_to_fav", addToFav);
				bundle.putBoolean("from_widget_config", fromWidgetConfig);
				f.setArguments(bundle);
				if (getTargetFragment() !=null) {
					f.setTargetFragment(getTargetFragment(), 0);
				}
				// Outside widget configuration the main content is replaced; inside it the
				// fragment is pushed on SearchActivity's own stack.
				if (!fromWidgetConfig) {
					FragmentsManager.getInstance().setContentFragment(f);
				} else {
					((SearchActivity) getActivity()).addFragmentToStack(f);
				}
			} else {
				// These locals shadow the field type: here type is the row's own value, and that
				// is what the listener, SearchActivity and SeaSnowFragment receive.
				int lid = Integer.parseInt(item.get("lid"));
				int type = Integer.parseInt(item.get("type"));
				
				// Checks run in a fixed order: a target fragment takes the place first, then
				// widget configuration, and only otherwise is the place opened; the first two
				// return without navigating.
				if (getTargetFragment() != null) {
					((MeteoAlertSearchFragment.MeteoAlertLocationSetListener) getTargetFragment()).onLocationSet(item.get("nome"), lid, type);
					FragmentsManager.getInstance().goBackUntilMeteoAlertDetail();
					return;
				}
				
				if (fromWidgetConfig) {
					((SearchActivity) getActivity()).setSelectedLocation(item.get("nome"), lid, type);
					return;
				}
				// The favourite is added only if isFavourites reports it absent, so repeated taps
				// do not store it twice, and saveFavourites then runs on MainActivity.
				if (addToFav) {
					if (!DBUtils.isFavourites(getActivity(), lid, type)) {
						DBUtils.putFavourites(lid, getActivity(), false, type);
						MainActivity a = (MainActivity) getActivity();
						a.saveFavourites();
					}
				}
				Fragment f = new SeaSnowFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("lid", lid);
				bundle.putInt("type", type);
				f.setArguments(bundle);
				FragmentsManager.getInstance().setContentFragment(f, true);
			}
		} else {
			// Non-region rows carry their place id under "id" rather than "lid"; the remaining
			// steps mirror the region branch.
			int lid = Integer.parseInt(item.get("id"));
			int type = Integer.parseInt(item.get("type"));
			
			if (getTargetFragment() != null) {
				((MeteoAlertSearchFragment.MeteoAlertLocationSetListener) getTargetFragment()).onLocationSet(item.get("citta"), lid, type);
				FragmentsManager.getInstance().goBackUntilMeteoAlertDetail();
				return;
			}
			
			if (fromWidgetConfig) {
				((SearchActivity) getActivity()).setSelectedLocation(item.get("citta"), lid, type);
				return;
			}
			if (addToFav) {
				if (!DBUtils.isFavourites(getActivity(), lid, type)) {
					DBUtils.putFavourites(lid, getActivity(), false, type);
					MainActivity a = (MainActivity) getActivity();
					a.saveFavourites();
				}
			}
			
			Fragment f = new SeaSnowFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("lid", lid);
			bundle.putInt("type", type);
			f.setArguments(bundle);
			FragmentsManager.getInstance().setContentFragment(f, true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (final MenuItem item ) {
		// Toggles the MainActivity search widget, then still returns whatever the superclass
		// gives.
		if (item.getItemId() == R.id.action_search) {
			((MainActivity) getActivity()).toggleSearchViewWidget();
		}
		return super.onOptionsItemSelected(item);
	}
	
}
