/*
 * Lists highways read from the local database and opens the forecast for the tapped one. With the
 * "add_to_fav" argument, a tap also stores the highway as a favourite if it is not already one,
 * then asks MainActivity to save favourites. The toolbar shows the back state while the view
 * exists, and onDestroyView re-enables the drawer indicator.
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
import com.calterel.android.calterel.fragment.HighwayForecastFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHighwayFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Database rows shown in list order, so a tapped position indexes this list directly; "sigla"
     * and "nome" are displayed, and "id" and "type" are parsed on tap.
     */
    private List<Map<String, String>> highways;

    private boolean addToFav = false;

    @Override
    @SuppressLint("NewApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_actions, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Guards against a missing manager before setting back navigation and the title.
        if (FragmentsManager.getInstance() != null) {
            FragmentsManager.getInstance().setDrawerBack();
            FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(R.string.search_roads);
        }

        View view = inflater.inflate(R.layout.fragment_search_highway_menu, container, false);

        if (getArguments() != null) {
            addToFav = getArguments().getBoolean("add_to_fav", false);
        }

        ListView listView = (ListView) view.findViewById(R.id.menu_list);

        highways = DBUtils.getHighways(getActivity());

        SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), highways, R.layout.traffic_search_list_item,
                new String[]{"sigla", "nome"}, new int[]{R.id.item_code, R.id.item_title});

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (FragmentsManager.getInstance() != null)
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, final View view, final int index, long arg3) {
        // The cast expects each row to be a HashMap. Integer.parseInt throws NumberFormatException
        // when "id" or "type" is missing or not numeric.
        @SuppressWarnings("unchecked")
        HashMap<String, String> data = (HashMap<String, String>) highways.get(index);

        // update favourites in db
        if (addToFav) {
            // The existence check keeps duplicate favourites out, and saving runs only after a
            // real insert.
            if (!DBUtils.isFavourites(getActivity(), Integer.parseInt(data.get("id")), Integer.parseInt(data.get("type")))) {
                DBUtils.putFavourites(Integer.parseInt(data.get("id")), getActivity(), false, Integer.parseInt(data.get("type")));
                // Save the updated favourite list
                MainActivity core = (MainActivity) this.getActivity();
                core.saveFavourites();
            }
        }

        HighwayForecastFragment village = new HighwayForecastFragment();
        Bundle args = new Bundle();
        // The whole row map is passed as "highway"; HashMap is Serializable, so putSerializable
        // accepts it.
        args.putSerializable("highway", data);
        village.setArguments(args);
        FragmentsManager.getInstance().setContentFragment(village, true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action needs a MainActivity host, because of the cast.
        if (item.getItemId() == R.id.action_search){
            ((MainActivity) getActivity()).toggleSearchViewWidget();
        }
        return super.onOptionsItemSelected(item);
    }

}
