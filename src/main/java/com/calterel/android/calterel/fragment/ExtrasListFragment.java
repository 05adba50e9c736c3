/*
 * Lists the extras fetched through WSManager by their titles and opens a detail activity for the
 * one tapped. onStart requests the list only while extras is null; onWSResponse stores it and
 * updateLayout binds the titles to the ListView, so a later start rebinds the cached list without
 * a new request. The error callbacks hide the spinner and show either MainActivity's connection
 * error or a parse-error toast.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtrasListFragment extends Fragment implements WSManager.WSManagerListener, AdapterView.OnItemClickListener {
	private ProgressBar progressView;
	private ListView extrasList;
	/**
	 * Null until the first response arrives; onStart also uses it to choose between fetching and
	 * rebinding.
	 */
	private ArrayList<MeteoExtras> extras = null;

	/**
	 * Called once the data to show are available.
	 * It updates the list with the extras data.
	 */
	private void updateLayout() {
		// Returns when detached, because the adapter needs the activity; extras is kept, so the
		// next onStart can rebind it.
		if (getActivity() == null) {
			return;
		}
		progressView.setVisibility(View.GONE);
		// Each extra becomes a one-key map whose "name" value is its title, which the
		// SimpleAdapter binds to item_title.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (MeteoExtras per : extras) {
		    Map<String, String> item = new HashMap<String, String>();
		    item.put("name", per.getTitolo());
		    data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
		        data,
		        R.layout.simple_list_item_radar,
		        new String[] {"name"},
		        new int[] {R.id.item_title});
		extrasList.setAdapter(adapter);
		extrasList.setOnItemClickListener(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setHasOptionsMenu(false);

		FragmentsManager.getInstance().setDrawerMenu();
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle("Plus");
        View view = inflater.inflate(R.layout.fragment_extra_plus, container, false);
		progressView = view.findViewById(R.id.progress_view);
		extrasList = view.findViewById(R.id.extra_list);
        return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes extras directly, because the adapter rows were built from extras in the
		// same order.
		MeteoExtras extra = extras.get(position);
		Intent intent = new Intent(getContext(), NewsDetailActivity.class);
		// Passes the whole MeteoExtras object under the key "extra", so the detail activity must
		// read it back with that key.
		intent.putExtra("extra", extra);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (extras == null) {
			// The fragment is passed as the WSManager listener, so the result comes back through
			// onWSResponse or one of the error callbacks.
			WSManager wsManager = new WSManager(getActivity(), this);
			wsManager.getExtrasList();
		} else {
			updateLayout();
		}
	}

	@Override
	public void onWSConnectionError() {
		if (getActivity() == null) {
			return;
		}
		progressView.setVisibility(View.GONE);
		((MainActivity)getActivity()).showConnectionError();
	}

	@Override
	public void onWSError(Exception error) {
		if (getActivity() == null) {
			return;
		}
		progressView.setVisibility(View.GONE);
		Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWSResponse(Object response) {
		// Casts the response to the list that getExtrasList returns. The list is stored even when
		// detached, and updateLayout then returns early.
		extras = (ArrayList<MeteoExtras>)response;
		updateLayout();
	}
}
