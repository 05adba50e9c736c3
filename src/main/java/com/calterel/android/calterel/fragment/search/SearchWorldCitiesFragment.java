/*
 * Shows the cities of one state, read with DBUtils.getWWCity from the "_id" of the "state" map in
 * the fragment arguments, and titles the action bar with its "nome". A tapped city is delivered in
 * one of three ways, chosen in this order: to a meteo-alert target fragment, to SearchActivity
 * when opened from widget configuration, or by opening HomeFragment for it, first adding it to
 * favourites when requested. The drawer indicator is turned off while the view exists and turned
 * back on when it is destroyed.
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
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.widget.SearchActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchWorldCitiesFragment extends Fragment implements AdapterView.OnItemClickListener {

	private boolean addToFav = false;
	private boolean fromWidgetConfig = false;
	private List<Map<String, String>> cities;
	private HashMap<String, String> currentState;

    /**
     * Adds the search action that onOptionsItemSelected turns into toggling the main search
     * widget.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.search_actions, menu);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (FragmentsManager.getInstance() != null) FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
		View view = inflater.inflate(R.layout.fragment_search_locations_menu, container, false);
		
		// Arguments are required here: without them, or without a "state" entry, the title and
		// query steps that follow throw.
		currentState = (HashMap<String, String>) getArguments().getSerializable("state");
		addToFav = getArguments().getBoolean("add_to_fav", false);
		fromWidgetConfig = getArguments().getBoolean("from_widget_config", false);
		
		if(FragmentsManager.getInstance() != null) FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(currentState.get("nome"));
		
		// Kept in a field because onItemClick looks the tapped row up by position in this same
		// list.
		cities = DBUtils.getWWCity(getActivity(), currentState.get("_id"));

		ListView menuList = (ListView) view.findViewById(R.id.menu_list);
        menuList.setDivider(ThemeUtils.getInsetListDividerDrawable(getContext()));
        menuList.setDividerHeight(Dips.asIntPixels(.5f, getContext()));
		// Only the "citta" value of each city map is shown in a row.
		SimpleAdapter menuAdapter = new SimpleAdapter(getActivity(),
				cities, R.layout.menu_search_detail_row,
				new String[] { "citta" }, new int[] { R.id.menu_item_title });
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (FragmentsManager.getInstance() != null) FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		HashMap<String, String> item = (HashMap<String, String>) cities.get(position);
		
		// The "id" entry becomes the lid used by every branch below and must parse as an int.
		int lid = Integer.parseInt(item.get("id"));

        // A target fragment takes priority over both flags and is cast to the meteo-alert
        // listener, so only such a listener may be set as target.
        if(this.getTargetFragment() != null){
            ((MeteoAlertSearchFragment.MeteoAlertLocationSetListener) this.getTargetFragment()).onLocationSet(item.get("citta"), lid, 0);
            FragmentsManager.getInstance().goBackUntilMeteoAlertDetail();
            return;
        }
		
		if (fromWidgetConfig) ((SearchActivity) getActivity()).setSelectedLocation(item.get("citta"), lid, 0);
		else {
			// The favourite is added only once: a lid already in favourites is skipped, so a
			// repeated tap does not add it again.
			if (addToFav && !DBUtils.isFavourites(getActivity(), lid, 0)) {
				DBUtils.putFavourites(lid, getActivity(), false, 0);
		        MainActivity activity = (MainActivity) getActivity();
                activity.saveFavourites();
			}
			
			Fragment fragment = new HomeFragment();
			Bundle args = new Bundle();
			args.putInt("lid", lid);
			fragment.setArguments(args);
			FragmentsManager.getInstance().setContentFragment(fragment, true);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_search){
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.toggleSearchViewWidget();
        }
        // Still calls super so the rest of the menu handling runs after the search toggle.
        return super.onOptionsItemSelected(item);
    }
}
