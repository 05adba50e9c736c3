/*
 * Lists the localities closest to the device. On resume, if nothing is loaded yet, the fragment
 * makes sure approximate location permission is held, starts LocationManager updates and polls for
 * a fix with a Timer. Once a fix arrives it requests the nearby localities from WSManager. The
 * reply fills a SimpleAdapter of string maps, and a tap opens HomeFragment for the chosen locality
 * id. onPause stops both the timer and the location updates. Because locations stays cached, a
 * later resume redraws the list without fetching again.
 */
package com.calterel.android.calterel.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoLocation;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.LocationPermissionHelper;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * "Position": the localities nearest to the device's current position (WSManager.getLocations,
 * a lookup in the local database). A tap opens the locality's forecast.
 */
public class LocationsListFragment extends Fragment implements WSManager.WSManagerListener, AdapterView.OnItemClickListener {

    private ListView locationsList;
    private ProgressBar progressView;
    /**
     * Null means "not loaded". An empty reply also resets it to null, so the next resume tries
     * again.
     */
    private List<Map<String, String>> locations = null;

    /**
     * The polling timer runs on its own background thread, which is why its results are posted
     * back with runOnUiThread.
     */
    private Timer locationRetryTimer;
    /**
     * Counts the empty polls. It is reset on each start and read only inside the timer task.
     */
    private int locationRetryCount = 0;

    /**
     * The launcher is registered in a field initializer, which is early enough for
     * registerForActivityResult. A refusal only hides the spinner and leaves the list empty.
     */
    private final ActivityResultLauncher<String[]> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                if (LocationPermissionHelper.onApproximateResult(requireActivity(), permissions)) {
                    startLocationUpdatesAndFetch();
                } else {
                    progressView.setVisibility(View.GONE);
                }
            });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "posizione");

        setHasOptionsMenu(false);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_position));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        }
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_locations_list, container, false);
        progressView = rootView.findViewById(R.id.progress_view);
        locationsList = rootView.findViewById(R.id.locations_list);
        locationsList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (locations != null) {
            updateLayout();
            return;
        }
        // With no LocationManager instance nothing is fetched and the spinner stays visible.
        if (LocationManager.getInstance() == null) {
            return;
        }
        // True means the permission is already held; otherwise the helper asks for it.
        if (LocationPermissionHelper.requestApproximateLocationOrPrompt(getContext(), locationPermissionLauncher, null)) {
            startLocationUpdatesAndFetch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the timer from calling back while the fragment is paused. Since
        // locations is still null, the next resume starts the whole lookup again.
        stopLocationFetch();
    }

    /**
     * Polls the last known fix every 500 ms and gives up after 10 empty polls (about 5 seconds).
     */
    private void startLocationUpdatesAndFetch() {
        // Cancels any earlier timer so that only one poller is running at a time.
        stopLocationFetch();

        LocationManager.getInstance().startLocationUpdates();
        locationRetryCount = 0;

        locationRetryTimer = new Timer();
        // With a delay of 0 and a period of 500, polls run at 0, 500, ... 4500 ms. The tenth empty
        // poll raises the count to 10 and ends the search.
        locationRetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Location location = LocationManager.getInstance().getCurrentLocation();
                if (location != null) {
                    // Cancelling from inside the task stops later runs, and the current run still
                    // finishes.
                    locationRetryTimer.cancel();
                    // The fragment may have been detached between polls, and then the result is
                    // dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> new WSManager(getActivity(), LocationsListFragment.this)
                                .getLocations(location.getLatitude(), location.getLongitude(), true));
                    }
                } else if (++locationRetryCount >= 10) {
                    locationRetryTimer.cancel();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> showLocationError());
                    }
                }
            }
        }, 0, 500);
    }

    /**
     * This can be called repeatedly. Setting the timer to null lets startLocationUpdatesAndFetch
     * always create a new one.
     */
    private void stopLocationFetch() {
        if (locationRetryTimer != null) {
            locationRetryTimer.cancel();
            locationRetryTimer = null;
        }
        if (LocationManager.getInstance() != null) {
            LocationManager.getInstance().stopLocationUpdates();
        }
    }

    private void showLocationError() {
        // This is reached from the timer path and from onWSError, and either may run after detach.
        if (getActivity() == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.no_location_found, Toast.LENGTH_LONG).show();
    }

    private void updateLayout() {
        progressView.setVisibility(View.GONE);
        // "typesymbol" holds the row icon's drawable id, "nome" the locality name.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), locations, R.layout.menu_search_detail_row,
                new String[]{"typesymbol", "nome"}, new int[]{R.id.menu_item_icon, R.id.menu_item_title});
        locationsList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions map one-to-one to locations because the list has no header rows.
        Map<String, String> location = locations.get(position);

        Fragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        // "id" must be numeric, since Integer.parseInt throws on a missing or non-numeric value.
        bundle.putInt("lid", Integer.parseInt(location.get("id")));
        bundle.putInt("type", 0);
        fragment.setArguments(bundle);

        FragmentsManager.getInstance().setContentFragment(fragment, true);
    }

    @Override
    public void onWSResponse(Object data) {
        // The reply can arrive after the view is gone.
        if (getActivity() == null || getView() == null) {
            return;
        }
        locations = ((MeteoLocation) data).getLocations();
        // An empty reply counts as "no location found" and keeps the fragment unloaded.
        if (locations.isEmpty()) {
            locations = null;
            showLocationError();
        } else {
            updateLayout();
        }
    }

    @Override
    public void onWSError(Exception ex) {
        // There is no guard here because showLocationError checks for the activity itself.
        showLocationError();
    }

    @Override
    public void onWSConnectionError() {
        if (getActivity() == null) {
            return;
        }
        // Only the activity is checked before the progress view is used here.
        progressView.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showConnectionError();
    }
}
