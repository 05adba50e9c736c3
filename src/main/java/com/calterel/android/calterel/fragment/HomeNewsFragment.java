/*
 * Shows the news screen. On its first start the fragment asks WSManager for the news categories
 * and keeps the reply in categories. updateLayout turns that reply into one flat list for
 * HomeNewsListAdapter: the category with id "0" comes first, then the news items of every other
 * visible category. The cached categories are reused on a later start and are also handed to the
 * search screen. Every web-service callback returns early once the fragment has lost its activity
 * or view.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HomeNewsListAdapter;
import com.calterel.android.calterel.fragment.search.SearchNewsFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoNewsCategory;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The news screen (WS listNews): the latest news (category "0") as a pager of cards, then the news
 * of the other visible categories as rows. The search action lists the categories.
 */
@SuppressWarnings("unchecked")
public class HomeNewsFragment extends Fragment implements WSManager.WSManagerListener {

    /**
     * Set in onCreateView and used by updateLayout and the error callbacks.
     */
    private RecyclerView newsList;
    private ProgressBar progressView;
    /**
     * Null until the first successful response. It tells onStart whether to load, and tells the
     * search action whether it can open.
     */
    private ArrayList<MeteoNewsCategory> categories = null;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_only_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "news.home");

        // Without this call onCreateOptionsMenu is never called, so the search action would not
        // appear.
        setHasOptionsMenu(true);

        // These calls configure the activity's shared toolbar. Only phones get the grey menu icon.
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_news));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        }
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home_news, container, false);
        progressView = rootView.findViewById(R.id.progress_view);
        newsList = rootView.findViewById(R.id.news_list);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loaded once per instance; coming back shows the same news.
        if (categories == null) {
            // The request runs asynchronously, and its result comes back through one of the three
            // WSManagerListener callbacks.
            new WSManager(getActivity(), this).getNews();
        } else {
            updateLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The search item does nothing until the categories have loaded. The super result is
        // returned in either case.
        if (item.getItemId() == R.id.action_search && categories != null) {
            Fragment fragment = new SearchNewsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("news_categories", categories);
            fragment.setArguments(bundle);
            FragmentsManager.getInstance().setContentFragment(fragment);
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateLayout() {
        progressView.setVisibility(View.GONE);

        // The list mixes the MeteoNewsCategory entry for id "0" with the elements of each other
        // category's getNewsList, so the adapter receives both kinds of item.
        List<Object> items = new ArrayList<>();
        // This first pass puts category "0" at the top wherever it sits in categories. For
        // example, [A(5), 0, B(3)] with A and B visible gives [category 0, A's news..., B's
        // news...].
        for (MeteoNewsCategory category : categories) {
            if (category.getId().equals("0")) {
                items.add(category);
            }
        }
        for (MeteoNewsCategory category : categories) {
            // Category "0" is skipped here even when it is visible. Any other category needs
            // visible == 1 and a non-null list, and an empty list adds nothing.
            if (!category.getId().equals("0") && category.getVisible() == 1 && category.getNewsList() != null) {
                items.addAll(category.getNewsList());
            }
        }

        // A new adapter is built on each call. The child fragment manager ties any fragments the
        // adapter creates to this fragment.
        newsList.setAdapter(new HomeNewsListAdapter(getContext(), getChildFragmentManager(), items));
    }

    @Override
    public void onWSResponse(Object data) {
        // The reply can arrive after the view has been destroyed, and updateLayout would then
        // touch views that no longer exist.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // This cast is unchecked, which is why the class carries @SuppressWarnings.
        categories = (ArrayList<MeteoNewsCategory>) data;
        updateLayout();
    }

    @Override
    public void onWSError(Exception ex) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // categories stays null after an error, so the next onStart requests the news again.
        progressView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWSConnectionError() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showConnectionError();
    }
}
