/*
 * Shows one region, passed in the arguments, as a list of its provinces, each a titled row with a
 * horizontal strip of webcam localities. onResume reads the provinces from the local database,
 * then getNextProvinceWebcams fetches localities one province at a time, each request starting
 * from the previous one's onComplete. When the index passes the end, the list is stored and
 * setAdapter builds the rows. The loadingProvinces flag and the stored list stop a second fetch on
 * later resumes, which only redraw. onResume also moves the shared rectangle ad view into this
 * fragment, and setToolbar sets the main activity's toolbar to a back-arrow screen titled with the
 * region name.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.WebcamLocationStripAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WebcamApiManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.webcam.LocalitiesList;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.webcam.Region;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.views.HomeWebcamsWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebcamRegionFragment extends Fragment implements WebcamLocationStripAdapter.WebcamLocationStripListener, HomeWebcamsWidget.WebcamWidgetListener {

    private static final String TAG = "WebcamRegionFragment";

    /**
     * Read from the arguments in onCreateView; setToolbar and onResume both dereference it, so it
     * must be set before either runs.
     */
    private Region selectedRegion;

    private EditText searchLocalityEditText;

    private ViewGroup adViewContainer;

    /**
     * Stays null until every province's request has completed; once non-null, onResume redraws
     * from it without fetching again.
     */
    private List<ProvinceWrapper> provincesLocalitiesList;

    /**
     * True while the request chain is running, so a resume during loading neither starts a second
     * chain nor draws a partial list.
     */
    private boolean loadingProvinces;

    /**
     * Stores the region under "region", the key onCreateView reads back.
     */
    public static WebcamRegionFragment create(Region region) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("region", region);

        WebcamRegionFragment fragment = new WebcamRegionFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_webcam_region, container, false);

        selectedRegion = (Region) getArguments().getSerializable("region");

        // The screen name uses the lowercased region id, so an id of "ABC" is sent as
        // "webcam.region.abc".
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "webcam.region." + selectedRegion.getId().toLowerCase());

        // Runs after the argument read because the toolbar title is built from selectedRegion.
        setToolbar();

        adViewContainer = view.findViewById(R.id.adViewContainer);

        return view;
    }

    /**
     * Requests run strictly one after another, and recursion only advances inside onComplete. For
     * three provinces, index 0, 1 and 2 each issue a request, and the call with index 3 finishes
     * the chain. An empty list finishes at once and draws no rows.
     */
    private void getNextProvinceWebcams(final List<ProvinceWrapper> provincesList, final int provinceIndex) {

        if (provinceIndex >= provincesList.size()) {
            provincesLocalitiesList = provincesList;
            loadingProvinces = false;
            setAdapter();
            return;
        }

        // The wrapper is captured as final so each callback fills the entry for its own province.
        final ProvinceWrapper wrapper = provincesList.get(provinceIndex);
        WebcamApiManager.getInstance().getLocalitiesForProvince(wrapper.provinceID, new ApiCallback<LocalitiesList>() {
            @Override
            public void success(LocalitiesList result) {

                wrapper.localityList = result;
            }

            @Override
            public void failure(String error) {

                // A failed request still yields a row with an empty strip, and the chain goes on
                // to the next province.
                wrapper.localityList = new ArrayList<>();
            }

            @Override
            public void onComplete() {

                // Progress depends on onComplete following success or failure; if it is never
                // called, loadingProvinces stays true and the progress bar stays up.
                getNextProvinceWebcams(provincesList, provinceIndex + 1);
            }
        });
    }

    private void setAdapter() {

        // The chain can finish after the fragment is detached; the list is already stored, so the
        // next onResume draws it.
        if (getContext() == null) {
            return;
        }

        ProgressBar progressBar = getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        View mainContainer = getView().findViewById(R.id.main_container);
        mainContainer.setVisibility(View.VISIBLE);

        if (provincesLocalitiesList != null) {
            LinearLayout provincesContainer = getView().findViewById(R.id.webcam_provinces_container);
            // Clears old rows so that redrawing on each resume does not duplicate provinces.
            provincesContainer.removeAllViews();
            for (ProvinceWrapper wrapper : provincesLocalitiesList) {
                LinearLayout provinceLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.row_webcam_province, provincesContainer, false);

                TextView provinceNameTextView = provinceLayout.findViewById(R.id.webcam_province_name);
                provinceNameTextView.setText(wrapper.provinceName);

                RecyclerView localitiesRecyclerView = provinceLayout.findViewById(R.id.webcam_cities_rv);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                localitiesRecyclerView.setLayoutManager(layoutManager);

                // Passing this fragment as the listener routes taps on a locality to
                // onLocalitySelected.
                WebcamLocationStripAdapter adapter = new WebcamLocationStripAdapter(wrapper.localityList, this);
                localitiesRecyclerView.setAdapter(adapter);

                provincesContainer.addView(provinceLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Called from onCreateView and again on every resume, so coming back from another screen
     * restores this screen's toolbar state.
     */
    private void setToolbar() {

        setHasOptionsMenu(false);
        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);

        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getResources().getString(R.string.webcam_location_title, selectedRegion.getName()));
    }

    @Override
    public void onLocalitySelected(Locality selectedLocality) {

        WebcamLocationFragment fragment = WebcamLocationFragment.create(selectedLocality);

        FragmentsManager.getInstance().setContentFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad view is one shared instance, and a View can have only one parent, so it is
        // detached from wherever it sits, including this container, before being added.
        if (FragmentsManager.getInstance().getRectAdView() != null) {
            ViewParent parent = FragmentsManager.getInstance().getRectAdView().getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(FragmentsManager.getInstance().getRectAdView());
            }

            if (adViewContainer.getChildCount() == 0) {
                adViewContainer.addView(FragmentsManager.getInstance().getRectAdView());
            }
        }

        setToolbar();

        // The first resume starts the load, later resumes redraw the stored list, and while
        // loading nothing is done.
        if (provincesLocalitiesList == null && !loadingProvinces) {
            List<Map<String, String>> localProvincesList = DBUtils.getProvince(getContext(), selectedRegion.getId(), 0);
            List<ProvinceWrapper> provincesWrapperList = new ArrayList<>();
            for (Map<String, String> localProvinceJsonObject : localProvincesList) {
                ProvinceWrapper wrapper = new ProvinceWrapper();
                // Each database row supplies the province id under "pid" and its display name
                // under "nome".
                wrapper.provinceID = localProvinceJsonObject.get("pid");
                wrapper.provinceName = localProvinceJsonObject.get("nome");

                provincesWrapperList.add(wrapper);
            }
            // The flag is set before the call because an empty list finishes synchronously and
            // clears it inside getNextProvinceWebcams.
            loadingProvinces = true;
            getNextProvinceWebcams(provincesWrapperList, 0);
        } else if (provincesLocalitiesList != null) {
            setAdapter();
        }
    }

    /**
     * Pairs a province's id and name with its fetched localities; localityList is null until that
     * province's request completes.
     */
    private static class ProvinceWrapper {

        String provinceName;

        String provinceID;

        List<Locality> localityList;
    }
}
