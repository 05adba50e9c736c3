/*
 * Pages through the forecast days, one detail fragment per day. When a banner is supplied, up to
 * two ad pages are inserted, one just before and one just after the selected day. pageFragments
 * has one slot per pager page: ad slots are filled at construction, and day slots start null and
 * are filled and cached by getItem the first time they are asked for. Because of the ad slots,
 * getDayItemRealPosition converts a pager position into a forecast day index by subtracting the ad
 * pages that lie before it.
 */
package com.calterel.android.calterel.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.calterel.android.calterel.adv.AdMiddleSwipeFragment;
import com.calterel.android.calterel.fragment.DayDetailFragment;
import com.calterel.android.calterel.fragment.DayDetailPagerFragment;
import com.calterel.android.calterel.model.Meteo;

import java.util.ArrayList;

public class DayDetailPagerAdapter extends FragmentStatePagerAdapter {

    private Meteo meteoInfo;
    private DayDetailPagerFragment dayDetailPagerFragment;
    /**
     * Holds ad fragments and cached day fragments; null marks a day page not yet created.
     */
    private ArrayList<Object> pageFragments;
    private int type;
    /**
     * Pager positions of the ad pages, with -1 meaning no such ad.
     */
    private int prevNativeAdIndex = -1;
    private int nextNativeAdIndex = -1;

    public DayDetailPagerAdapter(FragmentManager fm, DayDetailPagerFragment dayDetailPagerFragment, Meteo meteoInfo) {
        this(fm, dayDetailPagerFragment, meteoInfo, 0);
    }

    public DayDetailPagerAdapter(FragmentManager fm, DayDetailPagerFragment dayDetailPagerFragment, Meteo meteoInfo, AdManagerAdView bannerMiddleSwipe) {
        this(fm, dayDetailPagerFragment, meteoInfo, 0, bannerMiddleSwipe);
    }

    public DayDetailPagerAdapter(FragmentManager fm, DayDetailPagerFragment dayDetailPagerFragment, Meteo meteoInfo, int type) {
        this(fm, dayDetailPagerFragment, meteoInfo, type, null);
    }

    public DayDetailPagerAdapter(FragmentManager fm, Meteo meteoInfo, int type) {
        this(fm, null, meteoInfo, type, null);
    }

    /**
     * Subtracts one for each ad page strictly before the position. With ads at 2 and 4, position 5
     * maps to day 3 and position 3 maps to day 2.
     */
    private int getDayItemRealPosition(int position) {
        int realPosition = position;
        if (prevNativeAdIndex != -1 && position > prevNativeAdIndex) {
            realPosition = position - 1;
        }

        if (nextNativeAdIndex != -1 && position > nextNativeAdIndex) {
            realPosition = realPosition - 1;
        }

        return realPosition;
    }

    /**
     * When a banner is given, dayDetailPagerFragment must be non-null, because its selected day
     * index is read here.
     */
    public DayDetailPagerAdapter(FragmentManager fm, DayDetailPagerFragment dayDetailPagerFragment, Meteo meteoInfo, int type, AdManagerAdView bannerMiddleSwipe) {
        super(fm);

        this.dayDetailPagerFragment = dayDetailPagerFragment;
        this.meteoInfo = meteoInfo;
        this.type = type;

        if (bannerMiddleSwipe != null) {
            int selectedDayIndex = dayDetailPagerFragment.getSelectedDayIndex();
            int initialLength = meteoInfo.getForecast().size();
            int length = initialLength + 1;
            pageFragments = new ArrayList<Object>(length);
            int startIndex = selectedDayIndex;

            // An ad page is placed just before the selected day only when a day lies before it.
            // For 5 days with day 2 selected, this gives [day, day, ad, day, ad, day, day], seven
            // pages, with the ads at 2 and 4.
            if (selectedDayIndex > 0) {
                length = length + 1;
                int i = 0;
                for (i = 0; i < selectedDayIndex + 1; i++) {
                    if (i == selectedDayIndex) {
                        AdMiddleSwipeFragment adFragment = new AdMiddleSwipeFragment();
                        adFragment.setAdView(bannerMiddleSwipe);
                        adFragment.setNavigationListener(dayDetailPagerFragment);
                        pageFragments.add(adFragment);
                        prevNativeAdIndex = i;
                    }
                    else {
                        pageFragments.add(null);
                    }
                }
                startIndex = selectedDayIndex + 1;
            }

            // The second ad goes right after the selected day's page at startIndex. For day 0
            // selected, the pages are [day, ad, day, day, day, day].
            for (int i = startIndex; i < length; i++) {
                if (i == startIndex + 1) {
                    AdMiddleSwipeFragment adFragemnt = new AdMiddleSwipeFragment();
                    adFragemnt.setAdView(bannerMiddleSwipe);
                    adFragemnt.setNavigationListener(dayDetailPagerFragment);
                    pageFragments.add(adFragemnt);
                    nextNativeAdIndex = i;
                }
                else {
                    pageFragments.add(null);
                }
            }

            notifyDataSetChanged();
        }
        else {
            pageFragments = new ArrayList<Object>(meteoInfo.getForecast().size());
            for (int i = 0; i < meteoInfo.getForecast().size(); i++) {
                pageFragments.add(null);
            }
        }
    }

    @Override
    public int getCount() {
        return pageFragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        // A position of -1 or past the end gives null rather than an index error.
        if (position == -1 || position >= pageFragments.size()) {
            return null;
        }

        // Ad pages and already built day pages are returned from the cache.
        if (pageFragments.get(position) != null) {
            return (Fragment) pageFragments.get(position);
        }

        DayDetailFragment fragment = new DayDetailFragment();
        // The fragment is given the forecast day index, not the pager position, so ad pages do not
        // shift which day it shows.
        int selectedDayIndex = getDayItemRealPosition(position);
        Bundle args = new Bundle();
        args.putSerializable("meteo_info", meteoInfo);
        args.putInt("selected_day_index", selectedDayIndex);
        args.putInt("type", type);
        fragment.setArguments(args);
        if (dayDetailPagerFragment != null) {
            fragment.setDayDetailPagerFragment(dayDetailPagerFragment);
        }

        pageFragments.set(position, fragment);
        return fragment;
    }

    /**
     * Returns -1 for ad pages and out-of-range positions. Calling getItem here also builds and
     * caches the day fragment if it does not exist yet.
     */
    public int getItemDayIndex(int position) {
        if (getItem(position) instanceof DayDetailFragment) {
            return getDayItemRealPosition(position);
        }
        else {
            return -1;
        }
    }

    /**
     * Returning null means the adapter keeps no saved state for its pages.
     */
    @Override
    public Parcelable saveState() { return null; }
}
