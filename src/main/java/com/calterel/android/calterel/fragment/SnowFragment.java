/*
 * Lists ski regions in a four-column grid, taken from SkiinfoManager, together with a search
 * field, a highlighted-lift list and a shared rectangle ad. The toolbar state is set in
 * onCreateView and again in onResume, so it comes back after another screen has changed it. The
 * region adapter is rebuilt on every resume. A tap on a region reaches regionClick through
 * SkiinfoRegionAdapter.SkiinfoRegionListener: it either shows a toast or replaces the content with
 * that region's locality list.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.SkiinfoRegionAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.SkiinfoManager;
import com.calterel.android.calterel.model.snow.SkiinfoRegion;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.DoneOnEditTextActionListener;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.views.HighlightedLiftListsView;

import java.util.ArrayList;

public class SnowFragment extends Fragment implements SkiinfoRegionAdapter.SkiinfoRegionListener {
    @SuppressWarnings("unused")
    private static final String TAG = "SnowFragment";
    private RecyclerView recyclerView;
    private TextView sourceLabel;

    private ViewGroup adViewContainer;

    private EditText searchLocalityEditText;
    private HighlightedLiftListsView highlightedLiftListsView;

    /**
     * A new adapter is built from SkiinfoManager's current region list each time, so every resume
     * shows the latest data.
     */
    private void setAdapter() {
        ArrayList<SkiinfoRegion> regions = SkiinfoManager.getSkiinfoRegions();
        SkiinfoRegionAdapter adapter = new SkiinfoRegionAdapter(regions, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the activity's toolbar for this top-level screen: snow title, no search button, drawer
     * indicator on, and header colour from ThemeUtils.
     */
    private void setToolbar() {
        setHasOptionsMenu(false);
        FragmentsManager.getInstance().getMainActivity().updateSearchButtonVisibility(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setTitle(getContext().getString(R.string.menu_snow));
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        ThemeUtils.setHeaderBackgroundColor(getActivity());
        // On devices where R.bool.isTablet is false, the toolbar gets the grey menu icon as its
        // navigation icon.
        if(!getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        }
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_snow, container, false);

        setToolbar();

        sourceLabel = view.findViewById(R.id.skiinfoSource);
        sourceLabel.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.regionsRecyclerView);
        // Four regions per row, with vertical divider decorations between items.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Nested scrolling is turned off so this list does not take part in nested scroll dispatch
        // with its parents.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        highlightedLiftListsView = view.findViewById(R.id.highlightedLiftsListView);
        // The child fragment manager is used, which ties whatever the lift list view manages to
        // this fragment's lifecycle.
        highlightedLiftListsView.setFragmentManager(getChildFragmentManager());


        searchLocalityEditText = view.findViewById(R.id.localitySearchName);
        // Tapping the field does not search here; it asks MainActivity to toggle its snow search
        // widget.
        searchLocalityEditText.setOnClickListener((view1)->{
            ((MainActivity)getActivity()).toggleSearchSnowViewWidget();
        });
        searchLocalityEditText.setOnEditorActionListener(new DoneOnEditTextActionListener());

        adViewContainer = (ViewGroup) view.findViewById(R.id.adViewContainer);
        // One ad view is shared between screens through FragmentsManager. A View can only have one
        // parent, so it is removed from its old parent first; addView would throw otherwise.
        if (FragmentsManager.getInstance().getRectAdView() != null) {
            ViewParent owner = FragmentsManager.getInstance().getRectAdView().getParent();
            if (owner instanceof ViewGroup) {
                ((ViewGroup) owner).removeView(FragmentsManager.getInstance().getRectAdView());
            }
            // The ad is added only when the container is empty, so it is never added twice to the
            // same container.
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

        // The snow-section screen view is reported on every resume, not only the first time the
        // fragment is shown.
        AnalyticsUtils.getInstance().sendSnowSectionScreen(getActivity());

        setAdapter();
    }

    @Override
    public void regionClick(SkiinfoRegion region) {
        // An empty locality list for the region id produces a short toast, and the user stays on
        // this screen.
        if(SkiinfoManager.getListFromRegion(region.getId()).size() == 0) {
            Toast.makeText(getContext(), getString(R.string.skiinfo_no_locality_message), Toast.LENGTH_SHORT).show();
        } else {
            SnowLocalityFragment snowLocalityFragment = SnowLocalityFragment.newInstance(region);
            // Otherwise the locality list for this region replaces the current content fragment.
            FragmentsManager.getInstance().setContentFragment(snowLocalityFragment);
        }
    }
}
