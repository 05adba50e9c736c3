/*
 * Supplies a pager with one MarineDetailFragment per marine entry of a Meteo object. Each page
 * receives the whole Meteo object and its own index as arguments. Pages are created lazily on the
 * first getItem call for a position and are cached in an array whose size is fixed at
 * construction.
 */
package com.calterel.android.calterel.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterel.android.calterel.fragment.MarineDetailFragment;
import com.calterel.android.calterel.fragment.MarineDetailPagerFragment;
import com.calterel.android.calterel.model.Meteo;

public class MarineDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set only by the three-argument constructor; the other constructor leaves it null.
     */
    private MarineDetailPagerFragment dayDetailPagerFragment;
    private Fragment[] pageFragments;
    private Meteo meteoInfo;

    public MarineDetailPagerAdapter(FragmentManager fm, MarineDetailPagerFragment dayDetailPagerFragment, Meteo meteo) {
        super(fm);
        this.dayDetailPagerFragment = dayDetailPagerFragment;
        this.meteoInfo = meteo;

        // The page count is fixed from meteo.getMarine().size() at this point; later changes to
        // that list do not change getCount.
        pageFragments = new Fragment[meteo.getMarine().size()];
        for (int i = 0; i < pageFragments.length; i++)
            pageFragments[i] = null;
    }

    public MarineDetailPagerAdapter(FragmentManager fm, Meteo meteo) {
        super(fm);
        this.meteoInfo = meteo;

        pageFragments = new Fragment[meteo.getMarine().size()];
        for (int i = 0; i < pageFragments.length; i++)
            pageFragments[i] = null;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the array returns null instead of a fragment.
        if (position >= pageFragments.length)
            return null;

        Fragment fragment;
        if (pageFragments[position] == null) {
            fragment = new MarineDetailFragment();

            Bundle args = new Bundle();
            // The whole Meteo object is put in the arguments, so it must be Serializable;
            // selected_day_index tells the page which marine entry to show.
            args.putSerializable("meteo_info", meteoInfo);
            args.putInt("selected_day_index", position);

            fragment.setArguments(args);

            pageFragments[position] = fragment;
        }
        else
            fragment = pageFragments[position];

        return fragment;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getCount() {
        return pageFragments.length;
    }

}
