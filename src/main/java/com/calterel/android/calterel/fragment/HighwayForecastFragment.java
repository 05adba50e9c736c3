/*
 * Lists the sections of one highway and opens the detail screen for a tapped section. onCreateView
 * reads the "highway" map, whose "id", "type" and "sigla" keys are used throughout, and sets up
 * the toolbar, swipe-to-refresh and header. onStart requests the forecast through WSManager unless
 * meteoInfo already holds one; pulling to refresh requests it again. onWSResponse stores the
 * Meteo, publishes it to FragmentsManager and calls updateLayout, which fills the list from
 * getTratto. The update and error callbacks check isRefreshing to tell an initial load, shown with
 * the progress spinner, from a refresh, shown by hiding the list. The favourite menu item adds the
 * highway to favourites or opens the favourites list.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HighwayTrattiAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.ActionButton;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.AutoResizeTextView;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VariantUtils;

import java.util.HashMap;

public class HighwayForecastFragment extends Fragment implements AdapterView.OnItemClickListener, WSManager.WSManagerListener {

    private ProgressBar progressView;
    private View contentContainer;
    private TextView headerLocation;
    private ListView trattiList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Null until the first response; kept across view recreation so onStart can redraw without a
     * request, and replaced by each refresh.
     */
    private Meteo meteoInfo = null;
    /**
     * Holds its values as strings; "id" and "type" are parsed to int at each use, and a
     * non-numeric value throws NumberFormatException.
     */
    private HashMap<String, String> highway;


    public HighwayForecastFragment() {
        // Required empty public constructor

    }

    private void updateLayout() {
        if (getActivity() == null) return;
        // Each branch undoes only what its own load path changed: the initial load shows the
        // spinner, while a refresh hid the list in the refresh listener.
        if (!refreshLayout.isRefreshing()) {
            progressView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setRefreshing(false);
            trattiList.setVisibility(View.VISIBLE);
        }

        // The header shows the "nome" entry of getLocalita.
        headerLocation.setText(meteoInfo.getLocalita().get("nome"));

        // A new adapter is built on every update, so a refresh replaces the whole list.
        HighwayTrattiAdapter adapter = new HighwayTrattiAdapter(getActivity(), meteoInfo.getTratto());
        trattiList.setAdapter(adapter);
        trattiList.setOnItemClickListener(this);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_alternative_actions, menu);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle("");
        ActionButton actionView = (ActionButton) menu.findItem(R.id.action_favourite).getActionView();
        actionView.setMenuData(menu, R.id.action_favourite);

        // Favourite state is keyed by both id and type; the filled icon means the highway is
        // already saved.
        int id = Integer.parseInt(highway.get("id"));
        int type = Integer.parseInt(highway.get("type"));

        if (DBUtils.isFavourites(getActivity(), id, type))
            actionView.setIcon(R.drawable.header_fav_icon_new_menu);
        else
            actionView.setIcon(R.drawable.header_fav_icon_new);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Hides the fake action-bar background and recolours it; onDestroyView makes it visible
        // again and resets the header colour.
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.GONE);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setBackgroundColor(Color.parseColor("#78757d"));
        final Toolbar toolbar = FragmentsManager.getInstance().getMainActivity().getToolbar();
        // post queues the icon change to run later on the UI thread, after the view is built; on
        // phones it shows the menu icon and re-enables the drawer indicator.
        toolbar.post(new Runnable() {
            @Override
            public void run() {

                if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                    toolbar.setNavigationIcon(R.drawable.header_menu_icon);
                    toolbar.setNavigationContentDescription("Menu");
                    FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
                }
            }
        });

        // The back button shown here is hidden again in onPause.
        if (getArguments() != null && getArguments().getBoolean("backButtonShow", false)) {
            FragmentsManager.getInstance().getMainActivity().showBackButton();
        }
        AnalyticsUtils analytics = AnalyticsUtils.getInstance();
        analytics.sendScreenView(getActivity(), "strada.home");

        View view = inflater.inflate(R.layout.fragment_highway, parent, false);

        Bundle args = getArguments();
        highway = (HashMap) args.getSerializable("highway");

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Hides the list, then requests the same id and type again; the callbacks see isRefreshing
        // true and bring the list back.
        refreshLayout.setOnRefreshListener(() -> { // Lambda OnRefreshListener
            trattiList.setVisibility(View.GONE);

            int id = Integer.parseInt(highway.get("id"));
            int type = Integer.parseInt(highway.get("type"));
            WSManager ws = new WSManager(getActivity(), HighwayForecastFragment.this);
            ws.getForecast(id, type);
        });

        progressView = (ProgressBar) view.findViewById(R.id.home_progress);
        contentContainer = view.findViewById(R.id.home_content_container);

        headerLocation = (TextView) view.findViewById(R.id.home_header_location_label);

        trattiList = (ListView) view.findViewById(R.id.home_days_list);

        AutoResizeTextView headerCode = (AutoResizeTextView) view.findViewById(R.id.highway_header_code);
        headerCode.setText(highway.get("sigla"));

        TextView subtitleCode = (TextView) view.findViewById(R.id.highway_subtitle_code);
        // For example, a "sigla" of "A1" gives the highway_subtitle text, a space, then "A1".
        subtitleCode.setText(getString(R.string.highway_subtitle) + " " + highway.get("sigla"));

        // The light variant in dark mode gets its own header background drawable.
        if(VariantUtils.isLightVersion() && ThemeUtils.isDarkModeOn(getContext()))
        {
            view.findViewById(R.id.home_header).setBackgroundResource(R.drawable.light_header_background);
        }

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the toolbar changes made in onCreateView; phones get the grey menu icon back.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        ThemeUtils.setHeaderBackgroundColor(getActivity());
        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        }
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setAlpha(1f);


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        Fragment fragment = new HighwayDetailForecastFragment();

        Bundle args = new Bundle();
        // The detail screen reads getTratto().get(i), so the row position is used as an index into
        // the list the adapter was built from.
        args.putSerializable("meteo_info", meteoInfo);
        args.putInt("selected_index", i);
        args.putString("highway_code", highway.get("sigla"));
        fragment.setArguments(args);
        FragmentsManager.getInstance().setContentFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Tapping the favourite item when the highway is not yet saved stores it and fills the
        // icon, but only if putFavourites returns true; when it is already saved, it opens the
        // favourites list in the menu fragment instead.
        if (itemId == R.id.action_favourite) {
            int id = Integer.parseInt(highway.get("id"));
            int type = Integer.parseInt(highway.get("type"));

            if (!DBUtils.isFavourites(getActivity(), id, type)) {
                boolean timeout = false;

                if (DBUtils.putFavourites(id, getActivity(), timeout, type)) {
                    MainActivity activity = (MainActivity) getActivity();
                    MainActivity.saveFavourites();
                    ActionButton actionView = (ActionButton) item.getActionView();
                    actionView.setIcon(R.drawable.header_fav_icon_new_menu);
                }
            } else {
                MenuFragment actualMenuFragment = FragmentsManager.getInstance().getActualMenuFragment();
                if (actualMenuFragment != null) {
                    actualMenuFragment.showFavouritesList();
                }
            }
        } else if (itemId == R.id.action_search) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.toggleSearchViewWidget();

        }
        // The result of the superclass call is returned in every case, including after handling
        // the two items above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The main activity can already be gone when pausing, so it is checked before hiding the
        // back button and search button.
        if (FragmentsManager.getInstance().getMainActivity() != null){
            FragmentsManager.getInstance().getMainActivity().hideBackButton();
            FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        // The search button is shown while this screen is resumed and hidden again in onPause.
        mainActivity.updateSearchButtonVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a start without a stored response sends a request; otherwise the stored Meteo is
        // redrawn.
        if(meteoInfo == null) {
            int id = Integer.parseInt(highway.get("id"));
            int type = Integer.parseInt(highway.get("type"));
            WSManager ws = new WSManager(getActivity(), this);
            ws.getForecast(id, type);
        }
        else
            updateLayout();
    }

    @Override
    public void onWSConnectionError() {
        if(getActivity() == null) return;
        // This mirrors updateLayout, but an initial failure leaves the content container hidden.
        if (!refreshLayout.isRefreshing()) {
            progressView.setVisibility(View.GONE);
        } else {
            refreshLayout.setRefreshing(false);
            trattiList.setVisibility(View.VISIBLE);
        }
        ((MainActivity)getActivity()).showConnectionError();
    }

    @Override
    public void onWSError(Exception e) {
        if(getActivity() == null) return;
        if (!refreshLayout.isRefreshing()) {
            progressView.setVisibility(View.GONE);
        } else {
            refreshLayout.setRefreshing(false);
            trattiList.setVisibility(View.VISIBLE);
        }
        // Any exception from the request leads to the same parse-error toast.
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWSResponse(Object o) {
        meteoInfo = (Meteo)o;

        // Shared through FragmentsManager before updateLayout's detach check, so it is published
        // even when the fragment has left its activity.
        FragmentsManager.getInstance().setCurrentMeteoInfo(meteoInfo);

        updateLayout();
    }
}
