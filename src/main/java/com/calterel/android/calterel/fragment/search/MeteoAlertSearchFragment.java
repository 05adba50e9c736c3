/*
 * Search screen for choosing a meteo alert location. The caller is stored as the target fragment,
 * so it must be a Fragment implementing MeteoAlertLocationSetListener, or the cast throws. The
 * inherited onActivityResult casts the target back to deliver the chosen place.
 */
package com.calterel.android.calterel.fragment.search;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.manager.FragmentsManager;

public class MeteoAlertSearchFragment extends SearchFragment {

    public static MeteoAlertSearchFragment newInstance(MeteoAlertLocationSetListener callback) {

        MeteoAlertSearchFragment fragment = new MeteoAlertSearchFragment();

        // Register the listener to be notified when the location is set
        fragment.setTargetFragment((Fragment) callback, 0);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After the base setup, hides the drawer indicator so the toolbar acts as back navigation.
        if (FragmentsManager.getInstance() != null)
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
    }

    public interface MeteoAlertLocationSetListener {
        /**
         * Receives the chosen place's name, id and type; id and type are 0 when the result lacks
         * them.
         */
        void onLocationSet(String placeName, int selectedPlaceId, int selectedPlaceType);
    }

}
