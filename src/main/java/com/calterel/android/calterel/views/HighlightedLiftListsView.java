/*
 * Shows highlighted lift lists as pages of a ViewPager and hides itself when there is nothing to
 * show. Each constructor inflates the inner layout and keeps its pager, but the pager stays empty
 * until setFragmentManager fetches the lists from SkiinfoManager, either all of them or those of
 * one region, and wraps each list in its own fragment page.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HighlightedLiftsPagerAdapter;
import com.calterel.android.calterel.fragment.HighlightedLiftsFragment;
import com.calterel.android.calterel.manager.SkiinfoManager;
import com.calterel.android.calterel.model.HighlightedLifts;

import java.util.ArrayList;

public class HighlightedLiftListsView extends LinearLayout {

    private ViewPager viewPager;

    public HighlightedLiftListsView(Context context) {
        super(context);
        init(context);
    }

    public HighlightedLiftListsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HighlightedLiftListsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added explicitly, so the inflated layout sits
        // inside this LinearLayout as one extra level.
        View view = inflater.inflate(R.layout.highlighted_lifts_list_view, this, false);

        viewPager = view.findViewById(R.id.viewPager);

        this.addView(view);
    }

    /**
     * Passes a null region, which selects the unfiltered list.
     */
    public void setFragmentManager(FragmentManager fragmentManager){
        setFragmentManager(fragmentManager, null);
    }

    public void setFragmentManager(FragmentManager fragmentManager, String regionName){
        // isEmpty is called directly on the result, so both SkiinfoManager calls must return a
        // non-null list.
        ArrayList<HighlightedLifts> highlightedLifts = regionName == null ? SkiinfoManager.getHighlightedLifts() : SkiinfoManager.getHighlightedLiftsByRegionName(regionName);

        if(!highlightedLifts.isEmpty()){
            setVisibility(View.VISIBLE);

            ArrayList<Fragment> fragments = new ArrayList<>();
            for(HighlightedLifts hl : highlightedLifts){
                fragments.add(HighlightedLiftsFragment.newInstance(hl));
            }
            // A new adapter is built on each call, so calling again replaces the pages instead of
            // adding to them.
            viewPager.setAdapter(new HighlightedLiftsPagerAdapter(getContext(), fragmentManager, fragments));
        }else{
            // GONE also frees the space the view would take in its parent.
            setVisibility(View.GONE);
        }
    }
}
