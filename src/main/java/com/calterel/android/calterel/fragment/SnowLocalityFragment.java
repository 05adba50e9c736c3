/*
 * Shows the ski localities of one region, passed in through newInstance, as a filterable vertical
 * list. The region is read from the arguments in onCreateView. onResume fetches the region's
 * reports through RetrofitManager on every resume. A successful fetch installs a new
 * SkiinfoLocalityAdapter; the progress view is hidden once the call completes, whatever the
 * outcome. Text typed in the search field filters that adapter, and a tap on a locality with a
 * weather id opens its resort detail.
 */
package com.calterel.android.calterel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.SkiinfoLocalityAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.RetrofitManager;
import com.calterel.android.calterel.model.snow.Skiinfo;
import com.calterel.android.calterel.model.snow.SkiinfoRegion;
import com.calterel.android.calterel.utils.DoneOnEditTextActionListener;
import com.calterel.android.calterel.views.HighlightedLiftListsView;

import java.util.ArrayList;

public class SnowLocalityFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreateView reads the region from.
     */
    private static String REGION_ARGS_KEY = "region";

    private SkiinfoRegion skiinfoRegion;
    private RecyclerView recyclerView;
    private TextView sourceLabel;

    private ViewGroup progressBar;


    private EditText localitySearchName;
    /**
     * Stays null until the first successful fetch, and is replaced by each later one.
     */
    private SkiinfoLocalityAdapter adapter;

    private ViewGroup adViewContainer;


    private HighlightedLiftListsView highlightedLiftListView;


    /**
     * Wraps the region in the fragment arguments so the fragment can get it back from its
     * arguments when it is recreated.
     */
    public static SnowLocalityFragment newInstance(SkiinfoRegion skiinfoRegion) {
        SnowLocalityFragment fragment = new SnowLocalityFragment();

        Bundle args = new Bundle();
        args.putSerializable(REGION_ARGS_KEY, skiinfoRegion);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Installs a list adapter whose click handler opens the tapped locality's resort detail.
     */
    private void setAdapter(ArrayList<Skiinfo> skiinfoList) {
        adapter = new SkiinfoLocalityAdapter(skiinfoList, (Skiinfo skiinfo)-> {
            // The locality's meteo id is kept as a string and parsed to an int here.
            int weatherId = Integer.parseInt(skiinfo.getMeteoId());
            // An id of -1 means the tap does nothing: no navigation, and the keyboard stays as it
            // is.
            if(weatherId != -1) {
                // The resort detail gets the locality name, the weather id and the flag true.
                SnowResortDetailFragment snowDetailFragment = SnowResortDetailFragment.create(skiinfo.getSkiinfoMap().getName(), weatherId, true);
                FragmentsManager.getInstance().setContentFragment(snowDetailFragment);

                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when some view has focus, since the window token
                // comes from that focused view.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

            }

        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Switches the toolbar to a child screen: region name as title, no search button, drawer
     * indicator off and a back icon as navigation.
     */
    private void setToolbar() {
        setHasOptionsMenu(false);
        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);

        FragmentsManager.getInstance().getMainActivity().getToolbar().setTitle(skiinfoRegion.getRegionName());
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snow_locality, container, false);

        // The region is read only when arguments exist; without them skiinfoRegion stays null.
        if(getArguments() != null) {
            this.skiinfoRegion = (SkiinfoRegion)getArguments().getSerializable(REGION_ARGS_KEY);

        }

        setToolbar();


        sourceLabel = view.findViewById(R.id.skiinfoSource);
        sourceLabel.setVisibility(View.GONE);

        localitySearchName = view.findViewById(R.id.localitySearchName);
        localitySearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(adapter != null) {
                    // Typing before the first fetch succeeds does nothing, because there is no
                    // adapter to filter yet.
                    adapter.filterLocalityByName(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        localitySearchName.setOnEditorActionListener(new DoneOnEditTextActionListener());

        highlightedLiftListView = view.findViewById(R.id.highlightedLiftsListView);
        // The lift list view gets the child fragment manager plus the region id.
        highlightedLiftListView.setFragmentManager(getChildFragmentManager(), skiinfoRegion.getId());

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adViewContainer = (ViewGroup) view.findViewById(R.id.adViewContainer);
        // The shared ad view is detached from any earlier parent before being added here, because
        // a View may have only one parent.
        if (FragmentsManager.getInstance().getRectAdView() != null) {
            ViewParent owner = FragmentsManager.getInstance().getRectAdView().getParent();
            if (owner instanceof ViewGroup) {
                ((ViewGroup) owner).removeView(FragmentsManager.getInstance().getRectAdView());
            }
            if (adViewContainer.getChildCount() == 0) {
                adViewContainer.addView(FragmentsManager.getInstance().getRectAdView());
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbar();

        // Without a region there is nothing to fetch, and the progress view stays as the layout
        // defines it.
        if(this.skiinfoRegion == null) {
            return;
        }

        // The region's data is fetched again on every resume.
        new RetrofitManager().getBatchReportSkiinfo(skiinfoRegion.getId(), new ApiCallback<ArrayList<Skiinfo>>() {
            @Override
            public void success(ArrayList<Skiinfo> skiinfos) {
                setAdapter(skiinfos);
            }

            @Override
            public void failure(String message) {
                // The failure message from the callback is shown as is in a short toast.
                Toast.makeText(SnowLocalityFragment.this.getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Called after both success and failure, so the spinner goes away whatever the
                // outcome.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
