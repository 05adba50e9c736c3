package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterel.android.calterel.fragment.AirQualityDetailFragment;
import com.calterel.android.calterel.model.Meteo;

/**
 * One AirQualityDetailFragment per forecast day; fragments are built lazily and cached, so getItem
 * returns the page that is shown.
 */
public class AirQualityDetailPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final Fragment[] pageFragments;
    private final Meteo meteoInfo;

    public AirQualityDetailPagerAdapter(Context context, FragmentManager fm, Meteo meteo) {
        super(fm);
        this.context = context;
        this.meteoInfo = meteo;
        // One page per forecast day; the count is fixed when the adapter is built.
        pageFragments = new Fragment[meteo.getForecast().size()];
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the cache return null instead of throwing.
        if (position >= pageFragments.length)
            return null;

        if (pageFragments[position] == null) {
            Fragment fragment = new AirQualityDetailFragment();

            Bundle args = new Bundle();
            // Each page gets the whole forecast and picks its day by index.
            args.putSerializable("meteo_info", meteoInfo);
            args.putInt("selected_day_index", position);
            fragment.setArguments(args);

            pageFragments[position] = fragment;
        }

        return pageFragments[position];
    }

    /**
     * No page state is saved, so the cached fragments are not restored by the pager.
     */
    @Override
    public Parcelable saveState() {
        // Nothing is saved, so fragments from an earlier instance are not brought back and pages
        // are built again.
        return null;
    }

    @Override
    public int getCount() {
        return pageFragments.length;
    }
}
