/*
 * Shows one news category. newInstance stores the category in the arguments, and onCreateView
 * reads it back to title the shared toolbar. It also switches the toolbar to a back arrow with the
 * fake action bar background visible. The category is then handed to a MeteoNewsPagerAdapter,
 * which drives the ViewPager.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.MeteoNewsPagerAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MeteoNewsCategory;
import com.calterel.android.calterel.utils.AnalyticsUtils;

/**
 * The news of one category (chosen in SearchNewsFragment), one card per page.
 */
public class NewsListFragment extends Fragment {

    /**
     * Argument key written by newInstance and read by onCreateView; both must use this same
     * string.
     */
    private static final String CATEGORY = "category";

    /**
     * Use this factory rather than the bare constructor, because onCreateView casts the CATEGORY
     * argument and calls getName on it without a null check.
     */
    public static Fragment newInstance(MeteoNewsCategory category) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "news.categoria");

        setHasOptionsMenu(false);

        MeteoNewsCategory category = (MeteoNewsCategory) getArguments().getSerializable(CATEGORY);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(category.getName());
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        ViewPager pager = rootView.findViewById(R.id.pager);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pager.setAdapter(new MeteoNewsPagerAdapter(getContext(), getChildFragmentManager(), category));

        return rootView;
    }
}
