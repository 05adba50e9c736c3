/*
 * Lists the nations of one continent for a search mode held in type, and opens the next level on a
 * tap. onCreateView reads the continent map, type and flags from the arguments, chooses the action
 * bar title, and binds the rows from DBUtils.getNations to a SimpleAdapter. onItemClick chooses
 * the next fragment from type and passes it the tapped row as "state", together with the same type
 * and flags. That fragment replaces the main content, or is pushed on the SearchActivity stack
 * during widget configuration.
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
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.widget.SearchActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchWorldStatesFragment extends Fragment implements OnItemClickListener{
	
	/**
	 * Continent row from the arguments; it may be null, and then the title comes from type and
	 * getNations receives a null nid.
	 */
	private HashMap<String, String> currentContinent;
	/**
	 * Search mode, default 0: the switch in onItemClick sends 0 to SearchWorldCitiesFragment and
	 * both 1 and 4 to SearchWorldSeaSnowFragment.
	 */
	private int type;
	/**
	 * Rows from getNations bound to the list; onItemClick reads it by position.
	 */
	private List<Map<String, String>> states;
	private boolean addToFav = false;
	private boolean fromWidgetConfig = false;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		// Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.search_actions, menu);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Sets the drawer's back state through FragmentsManager; onDestroyView re-enables the
		// indicator directly.
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().setDrawerBack();
		
		View v = inflater.inflate(R.layout.fragment_search_locations_menu, container, false);
		currentContinent = (HashMap<String, String>) getArguments().getSerializable("continent");
		type = getArguments().getInt("type", 0);
		addToFav = getArguments().getBoolean("add_to_fav",false);
		fromWidgetConfig=getArguments().getBoolean("from_widget_config", false);
		
		// With no continent the title falls back by type: 1 gives search_sea, and any other value,
		// 0 or 4 for example, gives search_snow.
		String title = null;
		if (currentContinent != null) {
			title = currentContinent.get("nome");
		} else {
			if (type == 1) {
				title = getString(R.string.search_sea);
			} else {
				title = getString(R.string.search_snow);
			}
		}
		
		if (FragmentsManager.getInstance() != null)
			FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(title);
		
		// nid is read only when a continent was passed, so a null continent never reaches get.
		states = DBUtils.getNations(getActivity(), currentContinent != null ? currentContinent.get("nid") : null, type);
		
		ListView lv = (ListView) v.findViewById(R.id.menu_list);
		Drawable sepDrawable = ThemeUtils.getInsetListDividerDrawable((Context) getContext());
		lv.setDivider(sepDrawable);
		lv.setDividerHeight(Dips.asIntPixels(0.5f,getContext()));
		// Each row shows its "resflag" value as the icon and "nome" as the title.
		SimpleAdapter simpleAdpt = new SimpleAdapter(getActivity(), states, R.layout.menu_search_world_row,
										  new String[] {"resflag", "nome"},
										  new int[] {R.id.menu_item_icon, R.id.menu_item_title});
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
		HashMap<String, String> item = (HashMap<String, String>) states.get(position);
		Fragment f = null;
		switch (type) {
			case 0:
				f = new SearchWorldCitiesFragment();
				break;
			case 1:
			case 4:
				f = new SearchWorldSeaSnowFragment();
				break;
			default:
				break;
		}
		// The tapped nation goes under "state", the key SearchWorldSeaSnowFragment reads back in
		// onCreateView.
		Bundle bundle = new Bundle();
		bundle.putSerializable("state",item);
		bundle.putInt("type", type);
		bundle.putBoolean("add_to_fav",addToFav);
		bundle.putBoolean("from_widget_config", fromWidgetConfig);
		f.setArguments(bundle);
		// Keeps the target fragment so the final pick still reaches it several levels down.
		if (getTargetFragment() != null)
			f.setTargetFragment(getTargetFragment(), 0);
		// Outside widget configuration the main content is replaced; otherwise the fragment joins
		// SearchActivity's stack.
		if (!fromWidgetConfig) {
			FragmentsManager.getInstance().setContentFragment(f);
		} else {
			((SearchActivity) getActivity()).addFragmentToStack(f);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (final MenuItem item ) {
		// Toggles the MainActivity search widget, then returns the superclass result.
		if (item.getItemId() == R.id.action_search) {
			((MainActivity) getActivity()).toggleSearchViewWidget();
		}
		return super.onOptionsItemSelected(item);
	}
	
}
