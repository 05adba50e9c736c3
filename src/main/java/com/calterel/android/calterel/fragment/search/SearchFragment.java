/*
 * Shows the search categories (Italy, world, sea, snow, roads or favourites, history) as a list
 * and opens the matching screen on tap. onCreateView builds the rows according to language, light
 * variant, widget-config mode and whether a target fragment is set. The click listener maps a
 * tapped position back to a fixed case number by undoing those same conditions, so the two must
 * change together. The "add_to_fav", "from_widget_config" and "from_menu" arguments set the
 * toolbar state and are passed on to child search screens. The target fragment is passed down too,
 * so a picked location can return through onActivityResult.
 */
package com.calterel.android.calterel.fragment.search;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.ChronologyFragment;
import com.calterel.android.calterel.fragment.SnowFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.utils.VariantUtils;
import com.calterel.android.calterel.widget.FavouriteListActivity;
import com.calterel.android.calterel.widget.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchFragment extends Fragment {

    private ListView listView;

    private SimpleAdapter categoriesListAdapter;

    /**
     * Passed on to child search screens under "add_to_fav".
     */
    private boolean addToFav = false;

    /**
     * When true, the host is SearchActivity: child screens are pushed onto its stack, and the main
     * activity's toolbar is left alone.
     */
    private boolean fromWidgetConfig = false;

    /**
     * Together with a target fragment, opens the search widget as soon as the view exists.
     */
    private boolean fromMenu = false;

    /**
     * Handles every request code alike, including 1001 from the favourites list. Missing extras
     * give id and type 0. A result goes to the target only when one is set, which must implement
     * MeteoAlertLocationSetListener; navigation then goes back to the meteo alert detail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String place_name = data.getStringExtra("place_name");
        int place_id = data.getIntExtra("place_id", 0);
        int place_type = data.getIntExtra("place_type", 0);

        // Send location information to the Callback
        if (getTargetFragment() != null) {
            ((MeteoAlertSearchFragment.MeteoAlertLocationSetListener) getTargetFragment()).onLocationSet(place_name, place_id, place_type);
            FragmentsManager.getInstance().goBackUntilMeteoAlertDetail();
        }
    }

    /**
     * Needs listView and categoriesListAdapter already assigned, so it is called at the end of
     * onCreateView.
     */
    private void setCategoriesList() {
        listView.setAdapter(categoriesListAdapter);
        listView.setOnItemClickListener(new CategoriesItemClickListener());
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_actions, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_menu, container, false);

        if (getArguments() != null) {
            addToFav = getArguments().getBoolean("add_to_fav", false);
            fromWidgetConfig = getArguments().getBoolean("from_widget_config", false);

            fromMenu = getArguments().getBoolean("from_menu", false);
            if (!fromWidgetConfig) {
                FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_search));
                // Adding a favourite shows a back arrow; otherwise the drawer menu icon is shown.
                if (addToFav) {

                    FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
                    FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

                } else {

                    FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
                    FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
                }
            }

        } else {
            if (!fromWidgetConfig) {
                FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_search));
                // Without arguments, phones get the menu icon with the drawer indicator, and
                // tablets get no navigation icon.
                if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                    FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
                    FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
                } else {
                    FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(null);
                    FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
                }
            }
        }

        // Enables onCreateOptionsMenu, which adds the search action.
        setHasOptionsMenu(true);

        // Only the "ita" language list starts with the Italy row and may show roads, which shifts
        // every later position.
        boolean isItalian = getString(R.string.languageid).equalsIgnoreCase("ita");

        ArrayList<Map<String, String>> categories = new ArrayList<>();

        if (isItalian) {
            HashMap<String, String> item = new HashMap<>();
            // SimpleAdapter binds each "icon" string to menu_item_icon; for an ImageView it parses
            // a numeric string as a drawable resource id.
            item.put("icon", "2131231837");
            item.put("title", getString(R.string.search_italy));
            categories.add(item);
        }

        HashMap<String, String> item = new HashMap<>();
        item.put("icon", "2131231842");
        item.put("title", getString(R.string.search_world));
        categories.add(item);

        item = new HashMap<>();
        item.put("icon", "2131231839");
        item.put("title", getString(R.string.search_sea));
        categories.add(item);

        if (!VariantUtils.isLightVersion()) {
            item = new HashMap<>();
            item.put("icon", "2131231841");
            item.put("title", getString(R.string.search_snow));
            categories.add(item);
        }

        // Roads needs no target and favourites needs a target, so at most one of them fills
        // position 4, and the list never exceeds six rows.
        if (isItalian && !fromWidgetConfig && getTargetFragment() == null) {
            item = new HashMap<>();
            item.put("icon", "2131231838");
            item.put("title", getString(R.string.search_roads));
            categories.add(item);
        }

        if (getTargetFragment() != null) {
            // show favourite
            item = new HashMap<>();
            item.put("icon", "2131231534");
            item.put("title", getString(R.string.favourite_title));
            categories.add(item);
        }

        item = new HashMap<>();
        item.put("icon", "2131231829");
        item.put("title", getString(R.string.menu_chronology));
        categories.add(item);

        listView = (ListView) view.findViewById(R.id.menu_list);

        categoriesListAdapter = new SimpleAdapter(getActivity(), categories, R.layout.menu_search_category_row,
                new String[]{"icon", "title"}, new int[]{R.id.menu_item_icon, R.id.menu_item_title});

        setCategoriesList();

        return view;
    }

    /**
     * The cast to MainActivity fails when the host is SearchActivity; the catch then toggles that
     * activity's widget instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search){
            try {
                if(getTargetFragment()!=null) {
                    ((MainActivity) getActivity()).toggleSearchViewWidget(getTargetFragment());
                } else {
                    ((MainActivity) getActivity()).toggleSearchViewWidget();
                }
            } catch (Exception ex){
                ((SearchActivity)getActivity()).toggleSearchViewWidget();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opened from the menu for a target, the search widget opens at once and receives the
        // target.
        if(fromMenu && getTargetFragment()!=null) {
            ((MainActivity) getActivity()).toggleSearchViewWidget(getTargetFragment());
        }
    }

    /**
     * An inner class so it can read the fragment's flags and target when mapping positions.
     */
    private class CategoriesItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {

            // Lists in other languages lack the Italy row at position 0, so every position shifts
            // up by one.
            if (!getString(R.string.languageid).equalsIgnoreCase("ita")) {
                index = index + 1;
            }

            // This version doesn't support the snow section
            if (VariantUtils.isLightVersion() && index > 2) {
                index = index + 1;
            }

            // Without the roads and favourites rows, the chronology row comes where case 4 would be.
            if (index == 4 && getTargetFragment() == null && (fromWidgetConfig || !getString(R.string.languageid).equalsIgnoreCase("ita"))) {
                index = 5;
            }

            // Trace for a non-Italian light list of World, Sea and History: tapping History at
            // position 2 becomes 3, then 4, then 5, which opens history.
            switch (index) {
                case 0:
                    // Cases 0 to 2 pass on both flags and any target, then show the screen in the
                    // main content, or push it onto SearchActivity's stack in widget-config mode.
                    Fragment searchItalyFragment = new SearchItalyFragment();
                    Bundle args_0 = new Bundle();
                    args_0.putBoolean("add_to_fav", addToFav);
                    args_0.putBoolean("from_widget_config", fromWidgetConfig);
                    searchItalyFragment.setArguments(args_0);

                    if (getTargetFragment() != null) {
                        searchItalyFragment.setTargetFragment(getTargetFragment(), 0);
                    }

                    if (!fromWidgetConfig) {
                        FragmentsManager.getInstance().setContentFragment(searchItalyFragment);
                    } else {
                        ((SearchActivity) getActivity()).addFragmentToStack(searchItalyFragment);
                    }
                    break;

                case 1:
                    Fragment searchWorldFragment = new SearchWorldFragment();
                    Bundle args_1 = new Bundle();
                    args_1.putBoolean("add_to_fav", addToFav);
                    args_1.putBoolean("from_widget_config", fromWidgetConfig);
                    searchWorldFragment.setArguments(args_1);

                    if (getTargetFragment() != null) {
                        searchWorldFragment.setTargetFragment(getTargetFragment(), 0);
                    }

                    if (!fromWidgetConfig) {
                        FragmentsManager.getInstance().setContentFragment(searchWorldFragment);
                    } else {
                        ((SearchActivity) getActivity()).addFragmentToStack(searchWorldFragment);
                    }

                    break;

                case 2:
                    Bundle args_3 = new Bundle();
                    // The sea row opens SearchWorldStatesFragment with "type" set to 1 plus the
                    // usual flags.
                    args_3.putInt("type", 1);
                    args_3.putBoolean("add_to_fav", addToFav);
                    args_3.putBoolean("from_widget_config", fromWidgetConfig);
                    Fragment searchWorldStatesFragment = new SearchWorldStatesFragment();
                    searchWorldStatesFragment.setArguments(args_3);

                    if (getTargetFragment() != null) {
                        searchWorldStatesFragment.setTargetFragment(getTargetFragment(), 0);
                    }

                    if (!fromWidgetConfig) {
                        FragmentsManager.getInstance().setContentFragment(searchWorldStatesFragment);
                    } else {
                        ((SearchActivity) getActivity()).addFragmentToStack(searchWorldStatesFragment);
                    }
                    break;

                case 3:

                    // Opens SnowFragment in the main content without passing any flags or the
                    // target fragment.
                    FragmentsManager.getInstance().setContentFragment(new SnowFragment());
                    break;

                case 4:
                    // With a target, position 4 is favourites; the activity's result, request code
                    // 1001, comes back through onActivityResult.
                    if (getTargetFragment() != null) {
                        Intent intent = new Intent(getActivity(), FavouriteListActivity.class);
                        startActivityForResult(intent, 1001);
                    } else {
                        Fragment searchHighwayFragment = new SearchHighwayFragment();
                        Bundle args_4 = new Bundle();
                        args_4.putBoolean("add_to_fav", addToFav);
                        args_4.putBoolean("from_widget_config", fromWidgetConfig);
                        searchHighwayFragment.setArguments(args_4);

                        if (getTargetFragment() != null) {
                            searchHighwayFragment.setTargetFragment(getTargetFragment(), 0);
                        }

                        if (!fromWidgetConfig) {
                            FragmentsManager.getInstance().setContentFragment(searchHighwayFragment);
                        } else {
                            ((SearchActivity) getActivity()).addFragmentToStack(searchHighwayFragment);
                        }
                    }
                    break;

                case 5:
                    // Outside widget config, this opens the history fragment in the main content.
                    if (!fromWidgetConfig) {
                        FragmentsManager.getInstance().setContentFragment(new ChronologyFragment());
                    } else {
                        // The history screen belongs to the main activity; here the search
                        // overlay lists the history and hands the choice back.
                        ((SearchActivity) getActivity()).toggleSearchViewWidget();
                    }
                    break;
            }
        }

    }
}
