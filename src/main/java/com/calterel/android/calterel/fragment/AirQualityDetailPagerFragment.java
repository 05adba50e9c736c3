/*
 * Shows a swipeable pager of per-day air quality pages for one location, starting at the day index
 * passed in the arguments. onCreateView reads the Meteo object and start index, puts the toolbar
 * into back-arrow mode, attaches the pager adapter and a page listener, then calls changeTitle
 * once for the first page. Each later swipe updates the two index fields and calls changeTitle
 * again, which re-titles the toolbar, logs a screen view and moves the shared rectangle ad from
 * the old day's page to the new one.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.AirQualityDetailPagerAdapter;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.manager.AdjustEventManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.Map;

public class AirQualityDetailPagerFragment extends Fragment {
    private ViewPager daysPager;

    /**
     * Set in onCreateView from the "meteo_info" argument; changeTitle reads its daily list, so
     * changeTitle must not run before this is assigned.
     */
    private Meteo meteoInfo;

    private int selectedDayIndex;
    /**
     * -1 marks that no earlier page was shown, so the first changeTitle call skips removing a
     * footer.
     */
    private int previousSelectedDayIndex = -1;

    /**
     * Brings the toolbar, analytics and ad footer in line with selectedDayIndex, which must be a
     * valid index into meteoInfo.getDaily().
     */
    private void changeTitle() {
        Map<String, String> selectedDay = (Map<String, String>) meteoInfo.getDaily().get(selectedDayIndex);
        // The screen name carries the index, e.g. day 3 is logged as "meteo.air-quality.giorno-3".
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.air-quality.giorno-" + selectedDayIndex);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(selectedDay.get(("numero")));
        ((MainActivity) getActivity()).stopVideoBgPlayback();

        // gestione adv (per il giorno)
        MeteoRectangleAdView rectAdView = FragmentsManager.getInstance().getRectAdView();
        // With no shared ad view the title and analytics still update, but no footer moves.
        if (rectAdView != null) {
            // Example: opened on day 2 and swiped to day 3, previous is 2 and selected is 3, so
            // the footer is taken off page 2 and added to page 3.
            rectAdView.setDayIndex(selectedDayIndex);
            // rimozione
            if (previousSelectedDayIndex != -1) {
                AirQualityDetailFragment removingFrag = (AirQualityDetailFragment) ((AirQualityDetailPagerAdapter) daysPager.getAdapter()).getItem(previousSelectedDayIndex);
                if (removingFrag != null) {
                    removingFrag.removeFooter();
                }
            } // else e' il primo fragment
            // aggiunta
            AirQualityDetailFragment addingFrag = (AirQualityDetailFragment) ((AirQualityDetailPagerAdapter) daysPager.getAdapter()).getItem(selectedDayIndex);
            if (addingFrag != null) {
                addingFrag.addFooterBanner(rectAdView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdjustEventManager.trackEvent("4yjde2");

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        View rooView = inflater.inflate(R.layout.fragment_air_quality_day_pager, container, false);

        meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        // Bundle.getInt returns 0 when the key is absent, so the pager then opens on the first
        // day.
        selectedDayIndex = getArguments().getInt("selected_day_index");

        // Imposto il nome della località
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle((CharSequence) meteoInfo.getLocalita().get("nome"));

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        daysPager = (ViewPager) rooView.findViewById(R.id.day_pager);
        // The child fragment manager keeps the day pages nested under this fragment.
        daysPager.setAdapter(new AirQualityDetailPagerAdapter(getContext(), getChildFragmentManager(), meteoInfo));
        // The current item is set before the listener is attached, so no onPageSelected fires for
        // the starting page; the explicit changeTitle call below covers it.
        daysPager.setCurrentItem(selectedDayIndex);
        daysPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((MainActivity) getActivity()).setUserInteraction();
                // The old index must be saved before it is overwritten, or changeTitle could not
                // find the page whose footer it must remove.
                previousSelectedDayIndex = selectedDayIndex;
                selectedDayIndex = position;
                changeTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        changeTitle();

        return rooView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the drawer-indicator and subtitle changes made in onCreateView.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Empties the bundle without calling super, so nothing from this fragment is written into
        // the saved state.
        outState.clear();
    }
}
