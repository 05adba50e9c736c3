/*
 * Lists news categories passed in through the arguments and opens NewsListFragment for the tapped
 * one. onCreate reads the list once. onCreateView switches the toolbar to a back icon and builds
 * the adapter only if the list has entries. onItemClick relies on that adapter, so with no
 * categories the screen stays empty and taps do nothing.
 */
package com.calterel.android.calterel.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.NewsCategorySearchListAdapter;
import com.calterel.android.calterel.fragment.NewsListFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MeteoNewsCategory;

import java.util.ArrayList;

public class SearchNewsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView newsCategoriesLV;

    private ArrayList<MeteoNewsCategory> newsCategoriesList;

    private NewsCategorySearchListAdapter adapter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, or without "news_categories", the list stays null.
        if (getArguments() != null)
            newsCategoriesList = (ArrayList<MeteoNewsCategory>) getArguments().getSerializable("news_categories");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These calls need a FragmentsManager instance. Unlike the Italy search screens, there is
        // no null check here.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        View v = inflater.inflate(R.layout.fragment_search_news, container, false);
        newsCategoriesLV = (ListView) v.findViewById(R.id.news_categories_lv);

        // A null or empty list leaves both the adapter and the click listener unset.
        if (newsCategoriesList != null && !newsCategoriesList.isEmpty()) {
            adapter = new NewsCategorySearchListAdapter(getActivity(), newsCategoriesList);
            newsCategoriesLV.setAdapter(adapter);
            newsCategoriesLV.setOnItemClickListener(this);
        }


        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The guard returns early while no adapter was built. The item is read from the adapter by
        // position and cast to MeteoNewsCategory.
        if (adapter != null) {
            MeteoNewsCategory category = (MeteoNewsCategory) adapter.getItem(i);
            FragmentsManager.getInstance().setContentFragment(NewsListFragment.newInstance(category));
        }
    }
}
