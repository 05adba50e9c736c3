/*
 * Supplies one HomeNewsPagerItem fragment per MeteoNews to a ViewPager and sizes each page as a
 * fraction of the content area, so several fixed-width cards fit side by side. The fraction
 * depends on the content width reported by the FragmentsManager singleton and on whether the pager
 * sits in a header, which uses a smaller inset.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterel.android.calterel.fragment.HomeNewsPagerItem;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.utils.Dips;

import java.util.List;

public class HomeNewsPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private boolean isInHeader;
    private List<MeteoNews> newsList;

    public HomeNewsPagerAdapter(Context context, FragmentManager fm, List<MeteoNews> newsList, boolean isInHeader) {
        super(fm);
        this.context = context;
        this.newsList = newsList;
        this.isInHeader = isInHeader;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return HomeNewsPagerItem.newInstance(newsList.get(position));
    }

    @Override
    public float getPageWidth(int position) {
        int S = FragmentsManager.getInstance().getContentFragmentWidth();
        float displayW = Dips.dipsToFloatPixels(isInHeader ? 10.f : 32.f, context);
        float ditemW = Dips.dipsToFloatPixels(220.f, context) + Dips.dipsToFloatPixels(12.f, context);

        // Page width is card width over usable width: with S = 1000 px, a 10 px inset and a 232 px
        // card it gives 232 / 990 ≈ 0.23, so about four cards fit across the pager.
        return ditemW / (S - displayW);
    }
}
