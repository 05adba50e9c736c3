/*
 * Searches ski resorts as the user types. Each text change sends the field's full text to
 * SkiinfoManager.getListFromLocalityName and shows the results in a RecyclerView. The adapter is
 * created with the first results and reused afterwards. Tapping a result opens
 * SnowResortDetailFragment, closes the search view through MainActivity and hides the keyboard.
 * The keyboard is forced open when the view is built and hidden again in onDestroy.
 */
package com.calterel.android.calterel.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.SearchSnowLocalityAdapter;
import com.calterel.android.calterel.fragment.SnowResortDetailFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.SkiinfoManager;
import com.calterel.android.calterel.model.snow.Skiinfo;

import java.util.ArrayList;

public class SearchViewSnowWidgetFragment extends Fragment implements SearchSnowLocalityAdapter.SearchSnowLocalityListener {

    private ImageView backImageView;
    private EditText localitySearchEditText;
    private RecyclerView searchList;
    private SearchSnowLocalityAdapter adapter;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_view_simple, container, false);

        backImageView = (ImageView) v.findViewById(R.id.search_widget_back);
        // The back arrow closes the search through MainActivity, so the host must be a
        // MainActivity.
        backImageView.setOnClickListener(view ->
                ((MainActivity)getActivity()).toggleSearchSnowViewWidget()
        );

        localitySearchEditText = (EditText) v.findViewById(R.id.search_field);

        searchList = (RecyclerView) v.findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The field takes focus before the keyboard is forced open, so typed text goes straight
        // into it.
        localitySearchEditText.requestFocus();
        localitySearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit triggers a fresh lookup with the whole current text, not just the
                // changed range.
                setLocalityList(SkiinfoManager.getListFromLocalityName(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED opens the keyboard even though no explicit user request was made.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        return v;
    }



    @Override
    public void onDestroy() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view can be null; the keyboard is hidden only when there is one whose window
        // token can be used.
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        super.onDestroy();
    }

    @Override
    public void onLocalityClick(Skiinfo skiinfo) {
        // The meteo id must be numeric, otherwise parseInt throws NumberFormatException before any
        // navigation happens.
        FragmentsManager.getInstance().setContentFragment(SnowResortDetailFragment.create(skiinfo.getSkiinfoMap().getName(), Integer.parseInt(skiinfo.getMeteoId()),true));
        ((MainActivity)getActivity()).toggleSearchSnowViewWidget();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the search field's own window token.
        imm.hideSoftInputFromWindow(localitySearchEditText.getWindowToken(), 0);
    }

    public void setLocalityList(ArrayList<Skiinfo> skiinfoList) {

        // The first result list creates the adapter with this fragment as click listener, which
        // routes taps to onLocalityClick.
        if (adapter == null) {
            adapter = new SearchSnowLocalityAdapter(skiinfoList, this);
            searchList.setAdapter(adapter);

        } else {
            // Later lists replace the adapter's contents instead of creating a new adapter.
            adapter.setList(skiinfoList);
        }
    }

}
