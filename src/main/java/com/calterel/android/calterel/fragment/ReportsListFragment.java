/*
 * Lists the weather reports for one location, whose Meteo arrives as the "meteo_info" argument. On
 * first start the fragment asks WSManager for the reports by the location's numeric "lid".
 * onWSResponse stores the resulting Meteo, and updateLayout builds a list of rows from it. Tapping
 * a row opens ReportDetailFragment with the whole Meteo and the tapped position. The options menu
 * can refresh, which clears the stored reports and fetches again. It can also open
 * SendReportActivity to send a new report for this location.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.SendReportActivity;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportsListFragment extends Fragment implements WSManager.WSManagerListener, android.widget.AdapterView.OnItemClickListener{

	private ListView reportsList;
	private ProgressBar progressView;
	/**
	 * Null means not loaded yet. onStart fetches when it is null and otherwise rebuilds the list
	 * from it, and refresh sets it back to null.
	 */
	private Meteo reports = null;

	/**
	 * Supplies the screen title ("nome"), the id for fetching ("lid"), and the extras for the
	 * send-report screen.
	 */
	private Meteo meteoInfo;

	private void updateLayout()
	{
		// Web service callbacks can call this when the fragment has no activity, and in that case
		// nothing is touched.
		if(getActivity() == null)
		{
			return;
		}
		progressView.setVisibility(View.GONE);

		ImageView bgWeather = (ImageView)getView().findViewById(R.id.background_weather);
		bgWeather.setImageDrawable(null);

		View emptyMsg = (View)getView().findViewById(R.id.empty_report_label);

		if(reports.getReports().size() == 0)
		{
			emptyMsg.setVisibility(View.VISIBLE);
		}else
		{
			emptyMsg.setVisibility(View.GONE);
		}

		// Each report is copied into a map whose keys match the adapter's from-array. The list
		// uses the "fotosmall" thumbnail, while the detail screen uses "foto". Rows keep the order
		// of getReports(), so a tapped position is also a valid report index.
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> report = null;
		HashMap<String, String> values = null;
		for(int i = 0; i < reports.getReports().size(); i++)
		{
			report = reports.getReports().get(i);

			values = new HashMap<String, String>();
			values.put("hour", report.get("ora"));
			values.put("reporter", report.get("reporter"));
			values.put("temp", report.get("temperatura"));
			values.put("w_icon", report.get("simbolo"));
			values.put("foto", report.get("fotosmall"));

			list.add(values);
		}

		// Keys and view ids pair by index: "hour" to report_hour, "reporter" to report_name,
		// "temp" to report_temp, "w_icon" to report_w_icon and "foto" to report_image.
		SimpleAdapter adapter = new SimpleAdapter
				(
						getActivity(),
						list,
						R.layout.reports_list_item,
						new String[]{"hour", "reporter", "temp", "w_icon", "foto"},
						new int[]{R.id.report_hour, R.id.report_name, R.id.report_temp, R.id.report_w_icon, R.id.report_image}
				);

		adapter.setViewBinder(new SimpleAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation)
			{
				// Returning false hands text views back to SimpleAdapter's default text binding.
				if(!(view instanceof ImageView))
				{
					return false;
				}

				// The photo is loaded from its URL with ImageLoader, and the symbol code is mapped
				// to an icon resource. Returning true tells SimpleAdapter the view is already
				// bound.
				if(view.getId() == R.id.report_image)
				{
					ImageLoader.getInstance().displayImage((String)data, (ImageView)view);
				}else if(view.getId() == R.id.report_w_icon)
				{
					((ImageView)view).setImageResource(MeteoResourceUtil.getWeatherIcon(getActivity(), (String)data));
					return true;
				}else
				{
					return false;
				}

				return true;
			}
		});

		reportsList.setAdapter(adapter);
		reportsList.setOnItemClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.reports_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without this call, onCreateOptionsMenu would not be called and the refresh and report
		// actions would not appear.
		setHasOptionsMenu(true);

		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
		// Hides the drawer indicator and shows a back icon; onDestroyView turns the indicator back
		// on.
		FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

		AnalyticsUtils.getInstance().sendScreenView (this.getActivity(), "segnalazioni.elenco");
		View rootView = inflater.inflate(R.layout.fragment_reports, container, false);

		// The location map in "meteo_info" must hold "nome" for the title and a numeric "lid" for
		// fetching.
		meteoInfo = (Meteo)getArguments().getSerializable("meteo_info");

		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(meteoInfo.getLocalita().get("nome"));

		progressView = (ProgressBar)rootView.findViewById(R.id.progress_view);
		reportsList = (ListView)rootView.findViewById(R.id.reports_list);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Fragment fragment = new ReportDetailFragment();
		Bundle bundle = new Bundle();
		// The detail screen gets the whole Meteo, not a single row, and indexes getReports() with
		// "pos".
		bundle.putSerializable("meteo", reports);
		bundle.putInt("pos", position);
		fragment.setArguments(bundle);

		FragmentsManager.getInstance().setContentFragment(fragment, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if(itemId == R.id.action_refresh)
		{
			// Clears the stored data and the list and shows the spinner until onWSResponse or an
			// error callback arrives. A non-numeric "lid" throws NumberFormatException here.
			reports = null;
			reportsList.setAdapter(null);
			progressView.setVisibility(View.VISIBLE);
			new WSManager(getActivity(), this).getReports(Integer.parseInt(meteoInfo.getLocalita().get("lid")));
		}else if(itemId == R.id.action_report)
		{
			// The action does nothing unless both the location and the situation maps are present.
			if(meteoInfo != null && meteoInfo.getLocalita() != null && meteoInfo.getSituazione() != null)
			{
				((MainActivity)getActivity()).setSkipLoadInterstitial(true);

				Intent sendReport = new Intent(getActivity(), SendReportActivity.class);
				sendReport.putExtra("city", meteoInfo.getLocalita().get("nome"));
				sendReport.putExtra("bg_id", meteoInfo.getSituazione().get("simbolo"));
				startActivityForResult(sendReport, 1001);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStart()
	{
		super.onStart();

		// Later starts, such as coming back from the detail screen, reuse the loaded reports
		// instead of fetching again.
		if(reports == null)
		{
			new WSManager(getActivity(), this).getReports(Integer.parseInt(meteoInfo.getLocalita().get("lid")));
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
		// Hides the spinner and leaves the connection error message to the activity.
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
		progressView.setVisibility(View.GONE);
		Toast.makeText(getActivity(), this.getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onWSResponse(Object result)
	{
		// The result must be a Meteo; any other type throws ClassCastException.
		reports = (Meteo)result;
		updateLayout();
	}
}
