/*
 * Lists previously visited locations kept as Gson JSON in default SharedPreferences under
 * "Chronology", and lets the user open or delete them. onCreate loads the stored list, and
 * onCreateView binds it to a ListView through ChronologyAdapter. A tap opens the forecast screen
 * that matches the entry's type code, a long press deletes one entry, and the trash action clears
 * the whole history. Each change writes the preference first and then rebuilds the adapter from
 * the new in-memory list.
 */
package com.calterel.android.calterel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.ChronologyAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LocationChronology;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChronologyFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * May be null when nothing has been stored, so every use checks for null.
     */
    private ArrayList<LocationChronology> locations = null;
    private ListView locationsList = null;
    private TextView noChronologyTV = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String val = sp.getString("Chronology", "");

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LocationChronology>>(){}.getType();
        // Turns the stored JSON back into a list of LocationChronology through a TypeToken that
        // keeps the generic element type.
        locations = gson.fromJson(val, type);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chronology_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Enables the trash menu and switches the shared toolbar to back-arrow mode.
        setHasOptionsMenu(true);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        View v = inflater.inflate(R.layout.fragment_chronology, container, false);

        noChronologyTV = (TextView) v.findViewById(R.id.no_chronology_tv);

        locationsList = (ListView) v.findViewById(R.id.locations_list);
        ChronologyAdapter adapter = new ChronologyAdapter(getActivity(), locations);
        locationsList.setAdapter(adapter);

        locationsList.setOnItemClickListener(this);
        locationsList.setOnItemLongClickListener(this);

        // The empty message is only ever made visible here, never hidden again while this view
        // exists.
        if(locations == null || locations.isEmpty()) {
            noChronologyTV.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long i)
    {
        // Guards against a position past the end of the list.
        if(locations != null && locations.size() > position) {
            LocationChronology chronologyItem = locations.get(position);
            int lid = Integer.parseInt(chronologyItem.getLid());
            int type = Integer.parseInt(chronologyItem.getType());
            // Type 0 opens a city forecast, 1 to 4 open a sea or snow screen that also receives
            // the type, and 5 opens a highway; any other code does nothing.
            if (type == 0) {
                //it's a city
                HomeFragment homeFragment = new HomeFragment();
                Bundle args2 = new Bundle();
                args2.putInt("lid", lid);
                homeFragment.setArguments(args2);
                // Each branch resets the menu selection to the first item before replacing the
                // content fragment.
                FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
                FragmentsManager.getInstance().setContentFragment(homeFragment, true);
            } else if (type == 1 || type == 2 || type == 3 || type == 4) {
                //it's a sea or snow location
                SeaSnowFragment snowSeaFragment = new SeaSnowFragment();
                Bundle args = new Bundle();
                args.putInt("lid", lid);
                args.putInt("type", type);
                snowSeaFragment.setArguments(args);
                FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
                FragmentsManager.getInstance().setContentFragment(snowSeaFragment, true);
            } else if (type == 5) { //it's a highway
                // Highways come from the local database, matched by id against the stored lid;
                // with no match nothing opens.
                List<Map<String, String>> highways = DBUtils.getHighways(getActivity());

                for(Map<String, String> highway : highways) {
                    // The Integer from valueOf is unboxed for the comparison with the int lid.
                    if(Integer.valueOf(highway.get("id")) == lid) {
                        HighwayForecastFragment highwayForecastFragment = new HighwayForecastFragment();

                        Bundle args = new Bundle();
                        // The matched highway map is passed whole as a Serializable argument.
                        args.putSerializable("highway", (Serializable) highway);

                        highwayForecastFragment.setArguments(args);

                        FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
                        FragmentsManager.getInstance().setContentFragment(highwayForecastFragment, true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
        if(locations != null && locations.size() > position) {
            LocationChronology chronologyItem = locations.get(position);

            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(getString(R.string.attention));
            b.setMessage(getString(R.string.delete_single_chronology_alert));
            b.setNeutralButton(getString(R.string.no), null);
            b.setPositiveButton(getString(R.string.yes), (d, e) -> {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                Gson gson = new Gson();
                String val = sp.getString("Chronology", "");
                Type type = new TypeToken<ArrayList<LocationChronology>>(){}.getType();
                // Rereads the stored list instead of using the one on screen, and filters it.
                List<LocationChronology> locationsDb = gson.fromJson(val, type);

                //save as new array variable
                ArrayList<LocationChronology> newLocationsList = new ArrayList<LocationChronology>();
                for(LocationChronology loc : locationsDb) {
                    // Drops every entry whose type and lid both match the tapped one, comparing
                    // without regard to case, so duplicates of it go as well.
                    if(!(loc.getType().equalsIgnoreCase(chronologyItem.getType()) &&
                            loc.getLid().equalsIgnoreCase(chronologyItem.getLid()))) {
                        //add it to the new location list
                        newLocationsList.add(loc);
                    }
                }

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putString("Chronology", gson.toJson(newLocationsList));

                editor.apply();

                // The filtered list becomes the displayed one, and a new adapter replaces the old.
                locations = newLocationsList;
                ChronologyAdapter adapter = new ChronologyAdapter(getActivity(), locations);
                locationsList.setAdapter(adapter);

                if(locations == null || locations.isEmpty()) {
                    noChronologyTV.setVisibility(View.VISIBLE);
                }
            });
            AlertDialog dialog = b.create();
            dialog.show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Clearing is offered only while a list is loaded.
        if(item.getItemId() == R.id.chronology_trash && locations != null) {

            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(getString(R.string.attention));
            b.setMessage(getString(R.string.delete_chronology_alert));
            b.setNeutralButton(getString(R.string.no), null);
            b.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int e)
                {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putString("Chronology", "");

                    editor.apply();

                    // Keeps the in-memory list in step with the cleared preference.
                    locations = null;

                    if(locationsList != null) {
                        ChronologyAdapter adapter = new ChronologyAdapter(getActivity(), locations);
                        locationsList.setAdapter(adapter);
                        locationsList.setVisibility(View.GONE);
                    }

                    if(noChronologyTV != null) {
                        noChronologyTV.setVisibility(View.VISIBLE);
                    }
                }
            });
            AlertDialog dialog = b.create();
            dialog.show();
        }

        // The super result is returned whether or not the trash item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume, including a return to this screen from the back stack.
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_chronology));
    }
}
