/*
 * Radar list screen. onCreateView sets up the toolbar and views. onStart either asks WSManager for
 * the radar list or reuses the cached images, and the WSManager callbacks feed updateLayout, which
 * binds titles into the ListView. A tap opens MeteoImageDetailFragment with the chosen image.
 * images stays null until the first successful response, so each onStart repeats the request until
 * one arrives.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoImage;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the radar images by title (the text radar). The list is fetched once per fragment
 * instance and cached in images.
 */
@SuppressWarnings("unchecked")
public class RadarListFragment extends Fragment implements WSManager.WSManagerListener, AdapterView.OnItemClickListener {

	private ListView radarList;
	private ProgressBar progressView;
	/**
	 * Null means not loaded yet; onWSResponse fills it, and onStart then reuses it instead of
	 * fetching again.
	 */
	private ArrayList<MeteoImage> images = null;
	/**
	 * True when opened from another radar screen: the toolbar shows a back arrow instead of the
	 * drawer menu.
	 */
	private boolean showWithBackButton = false;

	/**
	 * Must be called before the view is created, since onCreateView reads the flag only once,
	 * while building the toolbar.
	 */
	public void setShowWithBackButton(boolean showWithBackButton) {
		this.showWithBackButton = showWithBackButton;
	}

	/**
	 * Ignores late callbacks once detached.
	 */
	private void updateLayout() {
		if (getActivity() == null) {
			return;
		}
		// Relies on onCreateView having run, because progressView and radarList are assigned
		// there.
		progressView.setVisibility(View.GONE);

		// Each row is a one-entry map whose name key the SimpleAdapter binds to item_title; for
		// example, three images give three maps, in the same order.
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (MeteoImage image : images) {
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("name", image.getTitolo());
			list.add(values);
		}

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.simple_list_item_radar, new String[]{"name"},
				new int[]{R.id.item_title});
		radarList.setAdapter(adapter);
		radarList.setOnItemClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the search-only menu; its action_search item is handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.search_only_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AnalyticsUtils.getInstance().sendScreenView(this.getActivity(), "radar.home");

		// Needed for onCreateOptionsMenu to be called, so that the search action appears.
		setHasOptionsMenu(true);
		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(this.getString(R.string.menu_radar));
		if (showWithBackButton) {
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
			FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
		} else {
			FragmentsManager.getInstance().setDrawerMenu();
			FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
		}
		View rootView = inflater.inflate(R.layout.fragment_radar_list, container, false);

		progressView = (ProgressBar) rootView.findViewById(R.id.progress_view);
		radarList = (ListView) rootView.findViewById(R.id.radar_list);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter list is built from images in the same order.
		MeteoImage image = images.get(position);

		// The bundle keys match what MeteoImageDetailFragment reads, and from_satellite false
		// makes it report the radar detail screen.
		Fragment fragment = new MeteoImageDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("meteo_image", image);
		bundle.putBoolean("from_satellite", false);
		bundle.putInt("position", position);

		fragment.setArguments(bundle);

		FragmentsManager.getInstance().setContentFragment(fragment, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			((MainActivity) this.getActivity()).toggleSearchViewWidget();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The first start fetches; later starts, such as after the view is recreated, rebuild the
		// list from the cache without a network call.
		if (images == null) {
			new WSManager(getActivity(), this).getRadar();
		} else {
			updateLayout();
		}
	}

	@Override
	public void onWSConnectionError() {
		if (getActivity() == null) {
			return;
		}
		// Hides the spinner before MainActivity shows its connection error; images stays null, so
		// the next onStart retries.
		progressView.setVisibility(View.GONE);
		((MainActivity) getActivity()).showConnectionError();
	}

	@Override
	public void onWSError(Exception e) {
		if (getActivity() == null) {
			return;
		}
		progressView.setVisibility(View.GONE);
		Toast.makeText(getActivity(), this.getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWSResponse(Object result) {
		// Stored before updateLayout, so even a response that arrives while detached is cached for
		// the next onStart.
		this.images = (ArrayList<MeteoImage>) result;
		updateLayout();
	}
}
