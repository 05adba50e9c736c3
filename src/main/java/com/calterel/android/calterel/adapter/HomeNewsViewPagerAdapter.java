/*
 * Gives a ViewPager one HomeNewsPagerItem fragment per MeteoNews, and a null list yields zero
 * pages.
 */
package com.calterel.android.calterel.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterel.android.calterel.fragment.HomeNewsPagerItem;
import com.calterel.android.calterel.model.MeteoNews;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsViewPagerAdapter extends FragmentStatePagerAdapter {
    List<MeteoNews> meteoNewsList;

    public HomeNewsViewPagerAdapter(FragmentManager fm, ArrayList<MeteoNews> meteoNewsList) {
        super(fm);
        this.meteoNewsList = meteoNewsList;
    }

    @Override
    public int getCount() {
        return meteoNewsList != null ? meteoNewsList.size() : 0;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes three quarters of the pager width, so a quarter of the following page
        // stays visible.
        return 0.75f;
    }

    @Override
    public Fragment getItem(int i) {
        return meteoNewsList != null ? HomeNewsPagerItem.newInstance(meteoNewsList.get(i)) : null;
    }
}
