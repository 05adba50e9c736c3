/*
 * Starts the Italy location search by listing regions from DBUtils.getRegions and opening
 * SearchItalyStatesFragment for the tapped region. The add-to-favourites and widget-configuration
 * flags from the optional arguments are handed on unchanged, together with any target fragment, so
 * the final cities screen can act on them. fromWidgetConfig decides whether the next screen is
 * pushed through FragmentsManager or onto SearchActivity's own stack.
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

/**
 * The Class SearchItalyFragment.
 */
public class SearchItalyFragment extends Fragment implements AdapterView.OnItemClickListener {

	/** The regions. */
	private List<Map<String, String>> regions;
	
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
			// The title is set only when FragmentsManager exists.
			FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(R.string.search_italy);
		}
		final View v = inflater.inflate(R.layout.fragment_search_locations_menu, container, false);

		// Arguments are optional here. Without them both flags keep their false defaults.
		if (getArguments() != null) {
			this.addToFav = getArguments().getBoolean("add_to_fav", false);
			this.fromWidgetConfig = this.getArguments().getBoolean("from_widget_config", false);
		}
		
		this.regions = DBUtils.getRegions(getActivity(), 0);
		ListView listView = (ListView) v.findViewById(R.id.menu_list);
		// Each region row shows only its "nome" value, in the title view.
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), regions, R.layout.menu_search_normal_row, new String[] { "nome" }, new int[] { R.id.menu_item_title });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onDestroyView() {

		// Turns the drawer indicator back on when this view is torn down.
		super.onDestroyView();
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row is kept as a HashMap because putSerializable below needs a Serializable, and the
		// plain Map interface is not.
		HashMap<String, String> region = (HashMap<String, String>) this.regions.get(position);

		SearchItalyStatesFragment fragment = new SearchItalyStatesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("region", region);
		// Neither flag is used on this screen; both are only relayed down to the next list.
		bundle.putBoolean("add_to_fav", this.addToFav);
		bundle.putBoolean("from_widget_config", this.fromWidgetConfig);
		fragment.setArguments(bundle);
		
		// Forwarding the target fragment keeps the chain intact down to SearchItalyCitiesFragment,
		// which calls onLocationSet on it.
		if (this.getTargetFragment() != null) {
			fragment.setTargetFragment(this.getTargetFragment(), 0);
		}
		
		// In widget configuration the host is SearchActivity, so the next list goes onto its stack
		// instead of the main content.
		if (!this.fromWidgetConfig) {
			FragmentsManager.getInstance().setContentFragment(fragment);
		} else {
			((SearchActivity) this.getActivity()).addFragmentToStack(fragment);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The search action toggles MainActivity's search view, so the host must be a
		// MainActivity.
		if (itemId == R.id.action_search) {
			((MainActivity) this.getActivity()).toggleSearchViewWidget();
		}
		return super.onOptionsItemSelected(item);
	}
}
