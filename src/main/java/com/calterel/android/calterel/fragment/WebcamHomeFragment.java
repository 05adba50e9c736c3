/*
 * Builds the webcam home screen. onCreateView inflates the layout, sends analytics, sets up the
 * shared main-activity toolbar, and wires the recycler views, pager arrows, search field and
 * report button. onResume moves the shared rectangle ad view into this screen and resets the
 * toolbar. It also fetches the highlighted webcams through WebcamApiManager only while none are
 * cached. setAdapter then hides the progress bar and binds the top pager, three horizontal strips
 * and a region grid read from a raw JSON resource. Locality and region taps replace the content
 * fragment through FragmentsManager.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.WebcamReportActivity;
import com.calterel.android.calterel.adapter.WebcamLocationPagerAdapter;
import com.calterel.android.calterel.adapter.WebcamLocationStripAdapter;
import com.calterel.android.calterel.adapter.WebcamRegionAdapter;
import com.calterel.android.calterel.manager.AdjustEventManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WebcamApiManager;
import com.calterel.android.calterel.model.webcam.HighlightedWebcams;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.webcam.Region;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.DoneOnEditTextActionListener;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.views.HomeWebcamsWidget;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * This fragment is the listener passed to every adapter it creates, so the pager, the strips and
 * the region grid all report taps back through the callback methods below.
 */
public class WebcamHomeFragment extends Fragment implements WebcamRegionAdapter.RegionListener, WebcamLocationStripAdapter.WebcamLocationStripListener, HomeWebcamsWidget.WebcamWidgetListener {


    private static final String TAG = "WebcamHomeFragment";
    /**
     * Cached API result, null until a successful fetch. It is an instance field, so it outlives
     * view recreation, and onResume calls the API only while it is still null.
     */
    private HighlightedWebcams highlightedWebcams;
    /**
     * These view references are assigned in onCreateView. setAdapter and the pager listener use
     * them, so they must not run before the view exists.
     */
    private RecyclerView citiesRecyclerView;
    private RecyclerView snowRecyclerView;
    private RecyclerView marineRecyclerView;
    private RecyclerView regionRecyclerView;
    private ViewPager topViewPager;
    private ImageView pagerArrowLeft;
    private ImageView pagerArrowRight;
    private ViewGroup adViewContainer;
    private EditText searchLocalityEditText;


    public WebcamHomeFragment() {

    }

    /**
     * Opens and parses the bundled regions JSON on every call. The TypeToken gives Gson the full
     * generic type, so elements come back as Region objects rather than generic maps.
     */
    private ArrayList<Region> getRegions(){
        InputStream rawData = getResources().openRawResource(R.raw.webcam_regions);
        InputStreamReader reader = new InputStreamReader(rawData);
        Type deserializedType = new TypeToken<ArrayList<Region>>(){}.getType();
        Gson gson = new Gson();
        ArrayList<Region> localHighlightedWebcams = gson.fromJson(reader, deserializedType);

        return localHighlightedWebcams;
    }

    /**
     * The early return covers an API callback that arrives after the fragment has lost its
     * context. The spinner is hidden and the content shown even when there is no data, so a fetch
     * that never stored a result ends with an empty container instead of endless loading.
     */
    private void setAdapter(){
        if (getContext() == null) {
            return;
        }
        ((ProgressBar)getView().findViewById(R.id.progress)).setVisibility(View.GONE);
        getView().findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        // Every call builds fresh adapters, whether the data is cached or new, and regions are
        // re-read from the raw resource each time.
        if (null != highlightedWebcams) {
            WebcamLocationPagerAdapter topLocationsPagerAdapter = new WebcamLocationPagerAdapter(getContext(), highlightedWebcams.getTop(), this);
            topViewPager.setAdapter(topLocationsPagerAdapter);

            WebcamLocationStripAdapter citiesLocationStripAdapter = new WebcamLocationStripAdapter(highlightedWebcams.getCities(), this);
            citiesRecyclerView.setAdapter(citiesLocationStripAdapter);

            WebcamLocationStripAdapter snowLocationStripAdapter = new WebcamLocationStripAdapter(highlightedWebcams.getSnow(), this);
            snowRecyclerView.setAdapter(snowLocationStripAdapter);

            WebcamLocationStripAdapter marineLocationStripAdapter = new WebcamLocationStripAdapter(highlightedWebcams.getMarine(), this);
            marineRecyclerView.setAdapter(marineLocationStripAdapter);

            ArrayList<Region> regions = getRegions();
            WebcamRegionAdapter regionAdapter = new WebcamRegionAdapter(regions, this);
            regionRecyclerView.setAdapter(regionAdapter);
        }
    }

    /**
     * Puts the activity's shared toolbar into top-level mode: no options menu, search button
     * hidden, webcam title, menu icon and drawer indicator on. It runs again on every resume
     * because WebcamLocationFragment turns the drawer indicator off and sets a back icon on this
     * same toolbar.
     */
    private void setToolbar(){
        setHasOptionsMenu(false);
        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setTitle(getContext().getString(R.string.menu_webcam));
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        ThemeUtils.setHeaderBackgroundColor(getActivity());
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_webcam_home, container, false);
        // Analytics are sent here, so they fire once per view creation rather than on every
        // resume.
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "webcam.home.new");
        AnalyticsUtils.getInstance().sendEventWithBundle("webcam_home", null);
        AdjustEventManager.trackEvent("6zkyhe");
        setToolbar();

        regionRecyclerView = fragmentView.findViewById(R.id.regionsRecyclerView);
        // Four-column grid. Nested scrolling is disabled so the grid does not scroll on its own
        // inside the page.
        regionRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        regionRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        ViewCompat.setNestedScrollingEnabled(regionRecyclerView, false);

        //set on searchlocality click
        searchLocalityEditText = fragmentView.findViewById(R.id.localitySearchName);
        // A tap does not search in place; it asks the host to toggle its webcam search widget,
        // which requires the host activity to be a MainActivity.
        searchLocalityEditText.setOnClickListener(v -> ((MainActivity)getActivity()).toggleSearchWebcamViewWidget());
        searchLocalityEditText.setOnEditorActionListener(new DoneOnEditTextActionListener());

        topViewPager = fragmentView.findViewById(R.id.webcam_highlighted_view_pager);
        pagerArrowLeft = fragmentView.findViewById(R.id.webcam_pager_arrow_left);
        pagerArrowRight = fragmentView.findViewById(R.id.webcam_pager_arrow_right);
        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (highlightedWebcams != null && highlightedWebcams.getTop() != null){
                    if (position > 0){
                        pagerArrowLeft.setVisibility(View.VISIBLE);
                    } else {
                        pagerArrowLeft.setVisibility(View.GONE);
                    }
                    if (position == highlightedWebcams.getTop().size()-1){
                        pagerArrowRight.setVisibility(View.GONE);
                    } else {
                        pagerArrowRight.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        citiesRecyclerView  = fragmentView.findViewById(R.id.webcam_cities_rv);
        citiesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        snowRecyclerView  = fragmentView.findViewById(R.id.webcam_snow_rv);
        snowRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        marineRecyclerView = fragmentView.findViewById(R.id.webcam_marine_rv);
        marineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        fragmentView.findViewById(R.id.webcam_report_button).setOnClickListener((v) -> {
            // A null locality opens the report screen with no locality preset, unlike the location
            // screen, which passes its own.
            Intent intent = WebcamReportActivity.createLaunchIntent(this.getContext(), null);
            startActivity(intent);
        });

        adViewContainer = fragmentView.findViewById(R.id.adViewContainer);
        return fragmentView;
    }

    /**
     * Replaces the content with the chosen locality's webcam screen.
     */
    @Override
    public void onLocalitySelected(Locality locality){
        WebcamLocationFragment fragment = WebcamLocationFragment.create(locality);
        FragmentsManager.getInstance().setContentFragment(fragment);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The rectangle ad is a single view shared between screens. A view can have only one
        // parent, so it is first removed from its current parent. It is added only when this
        // container is empty, so repeated resumes never add it twice.
        if(FragmentsManager.getInstance().getRectAdView()!=null) {
            ViewParent vp = FragmentsManager.getInstance().getRectAdView().getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(FragmentsManager.getInstance().getRectAdView());
            }
            if(adViewContainer.getChildCount()==0) {
                adViewContainer.addView(FragmentsManager.getInstance().getRectAdView());
            }
        }
        setToolbar();

        //load the highlighted webcam values from api, then fill the ui
        if(highlightedWebcams==null){
            // The UI is filled in onComplete rather than in success. setAdapter therefore runs
            // even when no result was stored, and then it only swaps the spinner for the empty
            // container.
            WebcamApiManager.getInstance().getHighlightedWebcams(new ApiCallback<HighlightedWebcams>() {
                @Override
                public void success(HighlightedWebcams object) {
                    highlightedWebcams = object;
                }

                @Override
                public void onComplete() {
                    setAdapter();
                }

                // A failure leaves the field null, so the next onResume requests the data again.
                @Override
                public void failure(String error) {

                }
            });
        } else {
            // Cached data from an earlier fetch is rebound without another API call.
            setAdapter();
        }
    }

    /**
     * Replaces the content with the tapped region's screen.
     */
    @Override
    public void regionClick(Region region) {
        WebcamRegionFragment fragment = WebcamRegionFragment.create(region);
        FragmentsManager.getInstance().setContentFragment(fragment);
    }
}
