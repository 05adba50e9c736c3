/*
 * Pages through weather alerts, one WeatherAlertDetailFragment per alert. Each page is created on
 * first request with the location name, the full alert list and its index, and is given the shared
 * listener. It is then cached in pageFragments so later requests for that index return the same
 * instance. The page count is fixed by the alert count at construction.
 */
package com.calterel.android.calterel.adapter;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterel.android.calterel.fragment.WeatherAlertDetailFragment;
import com.calterel.android.calterel.model.weather.WeatherAlert;

import java.util.ArrayList;
import java.util.Arrays;

public class WeatherAlertsPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<WeatherAlert> weatherAlerts;
    private String locationName;
    private WeatherAlertDetailFragment.WeatherAlertDetailListener listener;
    private Fragment[] pageFragments;

    public WeatherAlertsPagerAdapter(@NonNull FragmentManager fragmentManager, String locationName, ArrayList<WeatherAlert> weatherAlerts, WeatherAlertDetailFragment.WeatherAlertDetailListener listener) {
        super(fragmentManager);

        this.locationName = locationName;
        this.weatherAlerts = weatherAlerts;
        this.listener = listener;
        // The array is sized once, so later changes to weatherAlerts do not change the page count.
        this.pageFragments = new Fragment[weatherAlerts.size()];

        Arrays.fill(pageFragments, null);
    }

    @Override
    public int getCount() {
        return pageFragments.length;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no fragment states. Pages are rebuilt through
        // getItem rather than restored.
        return null;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        // A cached page is reused, so each index creates at most one fragment per adapter
        // instance.
        Fragment fragment = pageFragments[i];

        if (fragment != null) {
            return fragment;
        }

        WeatherAlertDetailFragment detailFragment = WeatherAlertDetailFragment.create(
                locationName,
                weatherAlerts,
                i
        );

        detailFragment.setListener(listener);
        pageFragments[i] = detailFragment;

        return detailFragment;
    }
}
