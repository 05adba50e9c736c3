/*
 * Shows the provinces of the region chosen in SearchItalyFragment and opens
 * SearchItalyCitiesFragment for the tapped one. onCreateView reads the region map, a list kind and
 * the two flags, then loads rows through DBUtils.getProvince using the region's "rid". onItemClick
 * forwards the province map, the same kind, the flags and any target fragment. SearchItalyFragment
 * never sets "type", so on that path it stays 0: getProvince receives 0 and the cities screen then
 * calls getCities rather than getSeas or getSnow.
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
 * The Class SearchItalyStatesFragment.
 */
public class SearchItalyStatesFragment extends Fragment implements AdapterView.OnItemClickListener {

	/** The states. */
	private List<Map<String, String>> states;

	/** The current region. */
	private HashMap<String, String> currentRegion;
	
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
		// Arguments are required, with a serializable "region" map holding "nome" for the title
		// and "rid" for the query.
		this.currentRegion = (HashMap<String, String>) this.getArguments().getSerializable("region");
		// A missing "type" defaults to 0.
		this.type = this.getArguments().getInt("type", 0);
		this.addToFav = getArguments().getBoolean("add_to_fav", false);
		this.fromWidgetConfig = getArguments().getBoolean("from_widget_config", false);
		
		if (FragmentsManager.getInstance() != null) {
			FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(currentRegion.get("nome"));
		}

		this.states = DBUtils.getProvince(getActivity(), this.currentRegion.get("rid"), this.type);
		ListView listView = (ListView) v.findViewById(R.id.menu_list);
		// Each province row shows only its "nome" value.
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), states, R.layout.menu_search_normal_row, new String[] { "nome" }, new int[] { R.id.menu_item_title });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		return v;

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Turns the drawer indicator back on when this view is torn down.
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The HashMap cast lets the whole row travel as a Serializable, and the next screen reads
		// its "nome" and "pid".
		HashMap<String, String> state = (HashMap<String, String>) this.states.get(position);
		
		SearchItalyCitiesFragment fragment = new SearchItalyCitiesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("state", state);
		// The forwarded kind tells SearchItalyCitiesFragment whether to list cities (0), sea
		// locations (1) or snow locations (any other value).
		bundle.putInt("type", this.type);
		bundle.putBoolean("add_to_fav", this.addToFav);
		bundle.putBoolean("from_widget_config", this.fromWidgetConfig);
		fragment.setArguments(bundle);
		
		// Passing on the target fragment lets the final screen report the chosen location back to
		// it.
		if (this.getTargetFragment() != null) {
			fragment.setTargetFragment(getTargetFragment(), 0);
		}
		
		// In widget configuration the host is SearchActivity, so the next list goes onto its
		// stack.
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
