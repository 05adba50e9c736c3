/*
 * Shows the highways stored in the local database as a list, and opens a detail screen for the row
 * the user taps. onCreateView sets up the main activity's toolbar title and drawer indicator, and
 * on phones the navigation icon. It then loads the rows through DBUtils and binds them to a
 * SimpleAdapter. onItemClick reads the same list by position and passes the chosen row to a new
 * TrafficDetailFragment through FragmentsManager. The search menu item toggles the main activity's
 * search widget.
 */
package com.calterel.android.calterel.fragment;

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
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Traffic "Home" page
 */
public class TrafficListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView trafficList;

    /**
     * Rows returned by DBUtils.getHighways. The same list backs the adapter and is indexed by
     * position in onItemClick, so list positions and row indexes always match.
     */
    private List<Map<String, String>> highways = null;
    
    public TrafficListFragment() {
        super();
    }
    
    /**
     * Takes effect only because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // overwrite the top toolbar menu
        inflater.inflate(R.menu.search_only_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	AnalyticsUtils.getInstance().sendScreenView(getActivity(), "traffico");
    	
        setHasOptionsMenu(true);
        
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.traffic_title));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

        // Only phones get the grey menu icon; tablets keep the toolbar's own navigation icon.
        if (!this.getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar()
                    .setNavigationIcon(R.drawable.header_menu_icon_grey);
        }

        View rootView = inflater.inflate(R.layout.fragment_traffic_list, container, false);
        
        trafficList = (ListView)rootView.findViewById(R.id.traffic_list);
        
        // Reloaded on every view creation, so returning to this screen reads the database again.
        highways = DBUtils.getHighways(getActivity());
        // Keys and view ids pair up by array order: "sigla" fills code_title and "nome" fills
        // item_title.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), highways,
				R.layout.traffic_list_item,
				new String[] {"sigla", "nome"}, new int[] {
						R.id.code_title, R.id.item_title });

        trafficList.setAdapter(adapter);
        trafficList.setOnItemClickListener(this);
        
        return rootView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position maps straight to a list index because the adapter was built from this list
		// and the ListView adds no header rows.
		Map<String, String> highway = highways.get(position);
				
		Fragment trafficDetailFragment = new TrafficDetailFragment();
        Bundle args = new Bundle();
        // The code is also sent on its own under "sigla". The whole row travels under "highway",
        // and the cast succeeds only if the map object DBUtils returned is Serializable; otherwise
        // it throws ClassCastException.
        args.putSerializable("sigla", highway.get("sigla"));
        args.putSerializable("highway", (Serializable)highway);
        
        trafficDetailFragment.setArguments(args);
        
		FragmentsManager.getInstance().setContentFragment(trafficDetailFragment, false);		
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The call to super happens whether or not the search item matched.
        if (item.getItemId() == R.id.action_search) {
            ((MainActivity)getActivity()).toggleSearchViewWidget();
        } 
        
        return super.onOptionsItemSelected(item);
    }
}
