/*
 * Lists satellite images by title on a top-level screen. On first start it asks WSManager for the
 * satellite list. onWSResponse stores that list and updateLayout shows one row per title. Tapping
 * a row opens MeteoImageDetailFragment with the chosen image, a "from_satellite" flag and its
 * position. This screen sets up the drawer menu, a menu icon and the drawer indicator itself, and
 * its only options action toggles the search widget.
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

@SuppressWarnings("unchecked")
public class SatelliteListFragment extends Fragment implements WSManager.WSManagerListener, android.widget.AdapterView.OnItemClickListener{

	private ListView satelliteList;
	private ProgressBar progressView;
	/**
	 * Null until the first response arrives. After that, onStart rebuilds the list from it instead
	 * of fetching again.
	 */
	private ArrayList<MeteoImage> images = null;

	private void updateLayout()
	{
		// Returns early when the fragment has no activity, since a web service callback can land
		// then.
		if(getActivity() == null)
		{
			return;
		}
		progressView.setVisibility(View.GONE);

		// Rows are built in the same order as images, so a clicked position indexes images
		// directly.
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HashMap<String, String> values = null;
		for(MeteoImage image : images)
		{
			values = new HashMap<String, String>();
			values.put("name", image.getTitolo());

			list.add(values);
		}

		// Only the "name" key is bound, to item_title in each row.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.simple_list_item_radar, new String[]{"name"},
				new int[]{R.id.item_title});
		satelliteList.setAdapter(adapter);
		satelliteList.setOnItemClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.search_only_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		AnalyticsUtils.getInstance().sendScreenView (this.getActivity(), "sattelite.home");

		setHasOptionsMenu(true);
		// As a top-level screen, it restores the drawer menu, the menu icon and the drawer
		// indicator that detail screens switch off.
		FragmentsManager.getInstance().setDrawerMenu();
		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(this.getString(R.string.satellite_title));
		FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
		View rootView = inflater.inflate(R.layout.fragment_satellite, container, false);

		progressView = (ProgressBar)rootView.findViewById(R.id.progress_view);
		satelliteList = (ListView)rootView.findViewById(R.id.satellite_list);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Relies on the rows matching images index for index, as built in updateLayout.
		MeteoImage image = images.get(position);

		Fragment fragment = new MeteoImageDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("meteo_image", image);
		bundle.putBoolean("from_satellite", true);
		bundle.putInt("position", position);

		fragment.setArguments(bundle);

		FragmentsManager.getInstance().setContentFragment(fragment, false);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_search)
		{
			((MainActivity)this.getActivity()).toggleSearchViewWidget();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The first start fetches from the network, and later starts reuse the cached images.
		if(images == null)
		{
			new WSManager(getActivity(), this).getSatellite();
		}else
		{
			updateLayout();
		}
	}

	@Override
	public void onWSConnectionError()
	{
		if(getActivity() == null)
		{
			return;
		}
		progressView.setVisibility(View.GONE);
		((MainActivity)getActivity()).showConnectionError();
	}

	@Override
	public void onWSError(Exception e)
	{
		if(getActivity() == null)
		{
			return;
		}
		// Both error callbacks hide the spinner; this one also shows the parse error text.
		progressView.setVisibility(View.GONE);
		Toast.makeText(getActivity(), this.getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWSResponse(Object result)
	{
		// The unchecked cast does not check element types. A list holding other objects fails only
		// when updateLayout iterates over it as MeteoImage.
		this.images = (ArrayList<MeteoImage>)result;
		updateLayout();
	}
}
