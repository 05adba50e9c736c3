/*
 * Shows the list of continents from DBUtils.getContinents as the first step of the world search. A
 * tapped continent opens SearchWorldStatesFragment with the continent map and the add_to_fav and
 * from_widget_config flags, and any target fragment is carried along. That next step goes through
 * FragmentsManager in the main app, or onto SearchActivity's own stack during widget
 * configuration. Leaving the view turns the drawer indicator back on.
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
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.widget.SearchActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchWorldFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private boolean addToFav = false;
	private boolean fromWidgetConfig = false;
	private List<Map<String, String>> continents;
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
		if(FragmentsManager.getInstance() != null) {
			FragmentsManager.getInstance().setDrawerBack();
			FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(R.string.search_world);
		}
		View view = inflater.inflate(R.layout.fragment_search_locations_menu, container, false);
		
		// Arguments are optional here, and both flags stay false when none are given.
		if (getArguments() != null) {
			addToFav = getArguments().getBoolean("add_to_fav", false);
			fromWidgetConfig = getArguments().getBoolean("from_widget_config", false);
		}
		
		continents = DBUtils.getContinents(getActivity());
		
		// Only the "nome" value of each continent map is shown in a row.
		ListView menuList = (ListView) view.findViewById(R.id.menu_list);
		SimpleAdapter menuAdapter = new SimpleAdapter(getActivity(),
				continents, R.layout.menu_search_normal_row,
				new String[] { "nome" }, new int[] { R.id.menu_item_title });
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		// The whole continent map is passed on as a Serializable, which is why it is cast to
		// HashMap and not used as a plain Map.
		HashMap<String, String> item = (HashMap<String, String>) continents.get(position);
		
		Fragment fragment = new SearchWorldStatesFragment();
		Bundle args = new Bundle();
		args.putSerializable("continent", item);
		args.putBoolean("add_to_fav", addToFav);
		args.putBoolean("from_widget_config", fromWidgetConfig);
		fragment.setArguments(args);
		// Forwarding the target keeps a meteo-alert requester attached through the states step, so
		// the eventual city choice can reach it.
		if (getTargetFragment() != null) {
			fragment.setTargetFragment(getTargetFragment(), 0);
		}
		// During widget configuration the activity is a SearchActivity and keeps its own fragment
		// stack, so FragmentsManager is not used on that path.
		if (!fromWidgetConfig) FragmentsManager.getInstance().setContentFragment(fragment);
		else ((SearchActivity) getActivity()).addFragmentToStack(fragment);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_search){
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.toggleSearchViewWidget();
        }
        return super.onOptionsItemSelected(item);
    }
}
