/*
 * Extends the home news card. newInstance stores the category next to the inherited NEWS entry,
 * super.onCreateView builds the card view, and this class then fills in the news_category label
 * inside it and makes it visible.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.MeteoNewsCategory;

/**
 * A news card of one category's pager (NewsListFragment): the HomeNewsPagerItem card with the
 * category's name.
 */
public class NewsPagerItem extends HomeNewsPagerItem {

    /**
     * A separate key from the inherited NEWS key, so the category and the news item share one
     * bundle.
     */
    private static final String CATEGORY = "category";

    public static Fragment newInstance(MeteoNewsCategory category, MeteoNews news) {
        NewsPagerItem fragment = new NewsPagerItem();
        Bundle args = new Bundle();
        args.putSerializable(CATEGORY, category);
        args.putSerializable(NEWS, news);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass must inflate first, since the category label is looked up in the view it
        // returns.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        MeteoNewsCategory category = (MeteoNewsCategory) getArguments().getSerializable(CATEGORY);
        TextView categoryView = rootView.findViewById(R.id.news_category);
        categoryView.setText(category.getName());
        // Set to VISIBLE explicitly, so the label shows whatever visibility the inherited layout
        // gives it.
        categoryView.setVisibility(View.VISIBLE);

        return rootView;
    }
}
