/*
 * Shows the webcams of one locality and a strip of nearby localities. create stores the Locality
 * in the arguments, and onCreateView reads it back, sends analytics, switches the shared toolbar
 * to a back-arrow screen titled with the locality, moves in the shared ad view and sets up both
 * lists. onViewCreated fetches the webcam list and the nearby list independently, caches each, and
 * fills that part of the UI on its completion. Picking a webcam opens the detail activity, and
 * picking a nearby locality opens a new instance of this fragment.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.WebcamDetailActivity;
import com.calterel.android.calterel.WebcamReportActivity;
import com.calterel.android.calterel.adapter.WebcamListAdapter;
import com.calterel.android.calterel.adapter.WebcamLocationStripAdapter;
import com.calterel.android.calterel.manager.AdjustEventManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WebcamApiManager;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.webcam.Webcam;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.List;

public class WebcamLocationFragment extends Fragment implements WebcamListAdapter.WebcamListListener, WebcamLocationStripAdapter.WebcamLocationStripListener {

    /**
     * Read from the arguments in onCreateView, which Android runs before onViewCreated, where its
     * lid is used for both requests.
     */
    private Locality webcamLocality;
    /**
     * Both lists are null until their fetch stores a result. Because they are instance fields, a
     * recreated view binds them without new API calls.
     */
    private List<Webcam> webcamList = null;
    private List<Locality> nearbyLocalityList = null;

    private RecyclerView webcamsRecyclerView;
    private RecyclerView nearbyRecyclerView;

    /**
     * The locality travels in the arguments bundle rather than a constructor, so the framework can
     * restore it when it recreates the fragment. This is also why Locality must be Serializable.
     */
    public static WebcamLocationFragment create(Locality locality){
        Bundle arguments = new Bundle();
        arguments.putSerializable("locality",locality);
        WebcamLocationFragment fragment = new WebcamLocationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The nearby section is made visible only when data exists; otherwise it keeps its layout
     * visibility. This method leaves the progress bar alone.
     */
    private void fillNearbyUI(){
        if (getContext() == null) {
            return;
        }
        if (null != nearbyLocalityList) {
            getView().findViewById(R.id.webcam_nearby_container).setVisibility(View.VISIBLE);
            WebcamLocationStripAdapter adapter = new WebcamLocationStripAdapter(nearbyLocalityList, this);
            nearbyRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Only the webcam list controls the spinner and the main container, so the nearby request can
     * finish before or after it without changing the loading state.
     */
    private void fillWebcamsUI(){
        if (getContext() == null) {
            return;
        }
        ((ProgressBar)getView().findViewById(R.id.progress)).setVisibility(View.GONE);
        getView().findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        if (null != webcamList) {
            WebcamListAdapter adapter = new WebcamListAdapter(webcamList, this);
            webcamsRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webcam_location, container, false);

        // The arguments are assumed present, so the fragment must be built through create.
        webcamLocality = (Locality) getArguments().getSerializable("locality");

        Bundle params = new Bundle();
        params.putString("webcam_location_name", webcamLocality.getName());
        AnalyticsUtils.getInstance().sendEventWithBundle("webcam_location", params);
        AdjustEventManager.trackEvent("x0srhc");

        //set fake toolbar
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        // Turns the drawer indicator off and shows a back icon. onDestroyView turns the indicator
        // back on, and the home screen's toolbar setup restores the menu icon.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getResources().getString(R.string.webcam_location_title, webcamLocality.getName()));

        // Uses the same shared-ad move as the home screen, but it runs once per view creation
        // instead of on each resume.
        ViewGroup adViewContainer = view.findViewById(R.id.adViewContainer);
        if(FragmentsManager.getInstance().getRectAdView()!=null) {
            ViewParent vp = FragmentsManager.getInstance().getRectAdView().getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(FragmentsManager.getInstance().getRectAdView());
            }
            if(adViewContainer.getChildCount()==0) {
                adViewContainer.addView(FragmentsManager.getInstance().getRectAdView());
            }
        }

        view.findViewById(R.id.webcam_report_button).setOnClickListener((v) -> {
            // The report screen opens with this locality preset.
            Intent intent = WebcamReportActivity.createLaunchIntent(this.getContext(), webcamLocality);
            startActivity(intent);
        });

        webcamsRecyclerView = view.findViewById(R.id.webcams_list_rv);
        webcamsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        nearbyRecyclerView = view.findViewById(R.id.webcam_nearby_rv);
        nearbyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the drawer indicator and clears the subtitle so the next screen starts from the
        // shared toolbar's default state.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //load the locality's webcams and the nearby localities from api, then fill the ui
        if(webcamList==null){
            // The two requests run independently, and each fills only its own part of the UI.
            WebcamApiManager.getInstance().getWebcams(webcamLocality.getLid(), new ApiCallback<List<Webcam>>() {
                @Override
                public void success(List<Webcam> object) {
                    webcamList = object;
                }

                @Override
                public void onComplete() {
                    fillWebcamsUI();
                }

                @Override
                public void failure(String error) {

                }
            });
        } else {
            fillWebcamsUI();
        }
        if(nearbyLocalityList==null){
            // Nearby localities are requested with the same lid as the webcam list.
            WebcamApiManager.getInstance().getNearbyWebcams(webcamLocality.getLid(), new ApiCallback<List<Locality>>() {
                @Override
                public void success(List<Locality> object) {
                    nearbyLocalityList = object;
                }

                @Override
                public void onComplete() {
                    fillNearbyUI();
                }

                @Override
                public void failure(String error) {

                }
            });
        } else {
            fillNearbyUI();
        }
    }

    @Override
    public void onWebcamSelected(Webcam webcam) {
        // The skip-interstitial flag is set only when the host is a MainActivity, before the
        // detail activity starts.
        if(this.getContext() instanceof MainActivity) {
            ((MainActivity) this.getContext()).setSkipLoadInterstitial(true);
        }
        Intent intent = new Intent(this.getContext(), WebcamDetailActivity.class);
        // The webcam is passed as the "webcam" extra, so Webcam must be a type that putExtra
        // accepts.
        intent.putExtra("webcam", webcam);
        startActivity(intent);
    }

    @Override
    public void onLocalitySelected(Locality locality) {
        // Opens a new instance for the nearby locality instead of reloading this one, so each
        // locality gets its own arguments and cached lists.
        WebcamLocationFragment fragment = WebcamLocationFragment.create(locality);
        FragmentsManager.getInstance().setContentFragment(fragment);
    }
}
