/*
 * Shows one news item as a card with its image and text. newInstance stores the MeteoNews in the
 * arguments under NEWS, and onCreateView reads it back from there. A tap sets the MainActivity
 * skip-interstitial flag when the host is a MainActivity, then starts NewsDetailActivity with the
 * news as an extra.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.MeteoNews;

/**
 * One news card of a horizontal news pager (home widget and news screen): image and title; a tap
 * opens the article in NewsDetailActivity.
 */
public class HomeNewsPagerItem extends Fragment {

    /**
     * This key is shared by newInstance and onCreateView.
     */
    protected static final String NEWS = "news";

    /**
     * The fragment should be created here, because onCreateView expects arguments that hold a
     * MeteoNews.
     */
    public static Fragment newInstance(MeteoNews news) {
        HomeNewsPagerItem fragment = new HomeNewsPagerItem();
        Bundle args = new Bundle();
        args.putSerializable(NEWS, news);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_news_pager_item, container, false);

        MeteoNews news = (MeteoNews) getArguments().getSerializable(NEWS);

        // In the news lists the text of an item is its title.
        ((TextView) rootView.findViewById(R.id.news_title)).setText(news.getText());
        ImageView image = rootView.findViewById(R.id.news_image);
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this).load(news.getImg()).centerCrop().into(image);

        rootView.findViewById(R.id.clickable).setOnClickListener(v -> {
            // The flag is set before startActivity, so MainActivity already has it when the detail
            // opens.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
            }
            Intent intent = new Intent(getContext(), NewsDetailActivity.class);
            // The key is "newsList", but it carries this single news object.
            intent.putExtra("newsList", news);
            startActivity(intent);
        });

        return rootView;
    }
}
