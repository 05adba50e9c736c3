/*
 * Feeds a fixed list of fragments to a pager and sizes each page so that several cards of a fixed
 * dip width fit across the screen; a null list counts as no pages.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calterel.android.calterel.utils.Dips;

import java.util.ArrayList;

public class HighlightedLiftsPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private Context context;

    public HighlightedLiftsPagerAdapter(Context context,
                                   FragmentManager manager,
                                   ArrayList<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
        this.context = context;
    }
    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get (position);
    }

    /**
     * Returns the page width as a fraction of the pager: 1 for a lone fragment, otherwise (175 dip
     * card + 12 dip margin) divided by (screen width − 12 dip), all converted with
     * Dips.dipsToFloatPixels. If that conversion gives 2 px per dip on a 1080 px portrait screen,
     * the result is 374 / (1080 − 24) ≈ 0.354, so nearly three pages show at once.
     */
    @Override
    public float getPageWidth(int position) {
        float width = 0;
        if (fragments != null && fragments.size() == 1) {
            width = 1;
        } else {
            int fragmentWidthInDip = 175;
            int margin = 12;
            final int PAGER_MARGIN = 12;
            // In landscape, heightPixels is used, which takes the shorter side as the width so the
            // fraction matches the portrait one.
            int screenWidth =
                this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? this.context.getResources().getDisplayMetrics().widthPixels
                : this.context.getResources().getDisplayMetrics().heightPixels;
            float widthInPixels = Dips.dipsToFloatPixels(PAGER_MARGIN, this.context);

            float marginInPixels = Dips.dipsToFloatPixels(margin, this.context);

            float fragmentWidth = Dips.dipsToFloatPixels(fragmentWidthInDip, this.context);
            float pageWidth = fragmentWidth + marginInPixels;

            width = pageWidth / (screenWidth - widthInPixels);

        }

        return width;
    }
}
