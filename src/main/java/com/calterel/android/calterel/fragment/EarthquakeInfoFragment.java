/*
 * Shows a screen with one switch that turns earthquake notifications on or off, stored as the
 * boolean "notification_earthquakes_enabled" in the default SharedPreferences. The switch starts
 * from the stored value, which is true when the key has never been written. The options menu's
 * close item returns through the activity's back handling.
 */
package com.calterel.android.calterel.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;

public class EarthquakeInfoFragment extends Fragment {

    private Switch mEnagleNotification;

    public EarthquakeInfoFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info_earthquake, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earthquake_info, container, false);

        // hide background fake actionbar
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.GONE);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle("");

        mEnagleNotification = view.findViewById(R.id.eart_info_switch_notifiche);

        // Each toggle stores the new state at once; apply writes to disk asynchronously.
        mEnagleNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                if (isChecked) {
                    prefs.edit().putBoolean("notification_earthquakes_enabled", true).apply();
                } else {
                    prefs.edit().putBoolean("notification_earthquakes_enabled", false).apply();
                }

            }
        });

        // The listener is attached before the initial value is set, so if setChecked changes the
        // switch's state, the same stored value is written back.
        boolean checked = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("notification_earthquakes_enabled", true);
        mEnagleNotification.setChecked(checked);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for every menu item, including ones it does not handle.
        if (id == R.id.menu_item_eart_info_close) {
            FragmentsManager.getInstance().getMainActivity().onBackPressed();
        }
        return true;
    }
}
