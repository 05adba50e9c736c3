/*
 * Serves exactly three pages of LegendPageFragment to a ViewPager, creating each fragment on its
 * first request and keeping it in an array afterwards. Each fragment receives its page index under
 * the "legend_image_res" argument.
 */
package com.calterel.android.calterel.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterel.android.calterel.fragment.LegendPageFragment;

import java.util.Arrays;

public class LegendPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment[] pageFragments = new Fragment[3];

    public LegendPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        Arrays.fill(pageFragments, null);
    }

    @Override
    public int getCount() {
        return pageFragments.length;
    }

    @Override
    public Fragment getItem(final int position) {
        // Positions past the three slots return null.
        if (position >= pageFragments.length) {
            return null;
        }
        // A slot that is already filled hands back the same fragment instead of building a new
        // one.
        if (pageFragments[position] != null) {
            return pageFragments[position];
        }
        LegendPageFragment fragment = new LegendPageFragment();
        Bundle args = new Bundle();
        args.putInt("legend_image_res", position);
        fragment.setArguments(args);
        pageFragments[position] = fragment;
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager stores no adapter state for these pages.
        return null;
    }
}
