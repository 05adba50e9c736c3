/*
 * Shows a location's current situation in a header above a list of days, and opens a detail pager
 * when a day is tapped. onStart fetches the forecast through WSManager when none is held yet.
 * onWSResponse stores the result, shares it through FragmentsManager and calls updateLayout to
 * fill the views. Pull-to-refresh reruns the same request, and the error callbacks unwind
 * whichever loading state was active. Type 4 switches the adapter, the analytics screen and the
 * detail fragment; every other type uses the sea variants.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.SeaAdapter;
import com.calterel.android.calterel.adapter.SnowAdapter;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.ActionButton;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VariantUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeaSnowFragment extends Fragment implements AdapterView.OnItemClickListener, WSManager.WSManagerListener
{

	/**
	 * Null until the first response; it outlives view recreation, so onStart redraws from it
	 * instead of refetching.
	 */
	private Meteo meteoInfo;

	private ImageView headerWeatherIcon;
	private TextView headerLocation;
	private TextView headerTime;
	private TextView headerTemp;
	private TextView headerSituation;
	private ListView daysList;
	private ImageView weatherBG;
	private View contentContainer;
	private ProgressBar progressView;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Read from the "lid" and "type" arguments and used for requests and favourite lookups.
	 */
	private int currentLid;
	private int currentType;

	public SeaSnowFragment() {
		meteoInfo = null;
	}

	/**
	 * Needs a non-null meteoInfo and the views from onCreateView. Which indicator it dismisses
	 * depends on how loading started: a pull-to-refresh hid only the list, while a first load
	 * showed the progress bar in place of the content container.
	 */
	private void updateLayout() {
		if (getActivity() == null) return;

		if (!refreshLayout.isRefreshing()) {
			progressView.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
		} else {
			refreshLayout.setRefreshing(false);
			daysList.setVisibility(View.VISIBLE);
		}

		SharedPreferences prefs_app = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A custom advert URL takes precedence over the symbol background and is loaded
		// asynchronously by ImageLoader with disk caching.
		if (MeteoResourceUtil.hasCustomAdv(meteoInfo)) {
			String advUrl = MeteoResourceUtil.getCustomAdvUrl(getActivity(), meteoInfo);

			DisplayImageOptions options = new DisplayImageOptions.Builder().
					cacheOnDisk(true)
					.resetViewBeforeLoading(true)
					.delayBeforeLoading(0)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			ImageLoader.getInstance().displayImage(advUrl, weatherBG, options);
		}
		else {
			// The symbol background needs both the preference (default true) and a situation map;
			// otherwise the image is cleared.
			if (prefs_app.getBoolean("show_weather_bg", true) && meteoInfo.getSituazione() != null) {
				// Reads the symbol only when a situation is present; otherwise the background is
				// cleared below.
				int imageId = getResources().getIdentifier("sfondow" + meteoInfo.getSituazione().get("simbolo"), "drawable", getActivity().getPackageName());
				weatherBG.setImageResource(imageId);

				Animation fade_in_c = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				weatherBG.startAnimation(fade_in_c);
			}
			else weatherBG.setImageDrawable(null);
		}

		// Without a situation map, the icon keeps whatever it showed before.
		if (meteoInfo.getSituazione() != null)
			headerWeatherIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(getActivity(), (String) meteoInfo.getSituazione().get("simbolo")));

		headerLocation.setText((CharSequence) meteoInfo.getLocalita().get("nome"));
		headerSituation.setText(meteoInfo.getDescrizione());

		headerTime.setText(meteoInfo.getLastUpdate());
		headerTemp.setText(MeteoResourceUtil.getPrefferedTemp(getActivity(), meteoInfo.getSituazione(), "temperatura"));


		// Type 4 rows come from SnowAdapter, and every other type uses SeaAdapter, which also
		// receives the type; these row layouts set the offsets used in onItemClick.
		if(currentType == 4){
            SnowAdapter adapter = new SnowAdapter(getActivity(), meteoInfo);
            daysList.setAdapter(adapter);

        }else{
            SeaAdapter adapter = new SeaAdapter(getActivity(), meteoInfo, currentType);
            daysList.setAdapter(adapter);

        }


		// Reattached with each new adapter so taps reach onItemClick.
		daysList.setOnItemClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the title and gives the fake bar background a fixed colour for this screen.
		inflater.inflate(R.menu.home_alternative_actions, menu);

		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle("");
		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setBackgroundColor(Color.parseColor("#78757d"));

		MenuItem favItem = menu.findItem(R.id.action_favourite);
		ActionButton ActionView = (ActionButton) favItem.getActionView();
		ActionView.setMenuData(menu, R.id.action_favourite);
		// The icon shows whether this lid and type pair is stored as a favourite.
		if (DBUtils.isFavourites(getActivity(), currentLid, currentType)) {
			ActionView.setIcon(R.drawable.header_fav_icon_new_menu);
		}
		else{
			ActionView.setIcon(R.drawable.header_fav_icon_new);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.GONE);

		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

		Toolbar toolBar = FragmentsManager.getInstance().getMainActivity().getToolbar();

		// The posted task runs on a later pass of the toolbar's message queue, after this method
		// returns; tablets keep their current navigation icon.
		toolBar.post(() -> {

			if(!getContext().getResources().getBoolean(R.bool.isTablet))
			{
				toolBar.setNavigationIcon(R.drawable.header_menu_icon);

				toolBar.setNavigationContentDescription("Menu");

				FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
			}
		});

		View view = inflater.inflate(R.layout.fragment_sea, container, false);

		Bundle args = getArguments();
		// A missing lid falls back to the configured default location, and a missing type to 0.
		currentLid = args.getInt("lid", AppConfiguration.DEFAULT_LOCATION_ID);
		currentType = args.getInt("type", 0);

		if(currentType == 4){
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "neve.home");
		}else{
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "mare.home");
		}

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// Hides only the list while the spinner runs; updateLayout or the error callbacks show it
		// again.
		refreshLayout.setOnRefreshListener(() -> {
			daysList.setVisibility(View.GONE);
			WSManager manager = new WSManager(getActivity(), SeaSnowFragment.this);
			manager.getForecast(currentLid, currentType);
		});

		progressView = (ProgressBar)view.findViewById(R.id.home_progress);
		contentContainer = view.findViewById(R.id.home_content_container);
		weatherBG = (ImageView) view.findViewById(R.id.background_weather);
		headerWeatherIcon = (ImageView)view.findViewById(R.id.home_header_weather_icon);
		headerLocation = (TextView)view.findViewById(R.id.home_header_location_label);
		headerTime = (TextView)view.findViewById(R.id.home_header_time_label);
		headerTemp = (TextView)view.findViewById(R.id.home_header_temp_label);
		headerSituation = (TextView)view.findViewById(R.id.home_header_weather_label);
		daysList = (ListView)view.findViewById(R.id.days_list);

		// The light header background is used only when both the variant check and dark mode are
		// true.
		if(VariantUtils.isLightVersion() && ThemeUtils.isDarkModeOn(getContext()))
		{
			view.findViewById(R.id.home_header).setBackgroundResource(R.drawable.light_header_background);
		}

		return view;
	}

	@Override
	@SuppressLint("NewApi")
	public void onDestroyView() {
		super.onDestroyView();

		// Restores the shared toolbar state this screen changed: fake background shown at full
		// opacity, theme header colour and, on phones, a grey menu icon.
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

		ThemeUtils.setHeaderBackgroundColor(getActivity());
		if(!getContext().getResources().getBoolean(R.bool.isTablet))
		{
			FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
		}

		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setAlpha(1.0f);

	}

	/**
	 * Turns a list position into a forecast day index by removing the adapter's leading rows: 4
	 * for type 3 and 3 for all others. For type 3, position 5 opens day 1; for type 0, position 3
	 * opens day 0. The whole Meteo is passed so the pager can place its page before refetching.
	 */
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id)
	{
        if(currentType == 4){
            Fragment detail = new SnowDetailPagerFragment();

            Bundle args = new Bundle();
            args.putSerializable("meteo_info", meteoInfo);
            args.putInt("selected_day_index", position - 3);
            args.putInt("type", currentType);

            detail.setArguments(args);
			FragmentsManager.getInstance().setContentFragment(detail);
        }else{
            Fragment detail = new SeaDetailPagerFragment();

            Bundle args = new Bundle();
            args.putSerializable("meteo_info", meteoInfo);
			args.putInt("selected_day_index", (currentType == 3) ? position - 4 : position - 3);
            args.putInt("type", currentType);

            detail.setArguments(args);
			FragmentsManager.getInstance().setContentFragment(detail);
        }

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Adds the location when it is not yet a favourite. saveFavourites runs only if
			// putFavourites reports success, but the icon switches either way. When it is already
			// a favourite, the tap opens the favourites list in the menu fragment, if one exists,
			// instead of removing it.
			case R.id.action_favourite:
				if (!DBUtils.isFavourites(getActivity(), currentLid, currentType))
				{
					if (DBUtils.putFavourites(currentLid, getActivity(), false, currentType))
					{
						MainActivity mainActivity = (MainActivity)getActivity();
						mainActivity.saveFavourites();
					}

					ActionButton ActionView = (ActionButton) item.getActionView();
					ActionView.setIcon(R.drawable.header_fav_icon_new_menu);
				}
				else
				{
					MenuFragment menuFragment = FragmentsManager.getInstance().getActualMenuFragment();
					if (menuFragment != null) {
						menuFragment.showFavouritesList();
					}
				}
				break;
			case R.id.action_search:
				((MainActivity)getActivity()).toggleSearchViewWidget();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		
    	// A forecast already held is redrawn into the current views without a new request.
    	if (meteoInfo == null) {
			WSManager manager = new WSManager(getActivity(), this);
			manager.getForecast(currentLid, currentType);
    	}
    	else updateLayout();
	}

	@Override
	public void onWSConnectionError() {
		if (getActivity() == null) return;

		// Mirrors updateLayout: after a first load it hides the progress bar, and after a refresh
		// it stops the spinner and shows the list again.
		if (!refreshLayout.isRefreshing())
			progressView.setVisibility(View.GONE);
		else {
			refreshLayout.setRefreshing(false);
			daysList.setVisibility(View.VISIBLE);
		}

		((MainActivity)getActivity()).showConnectionError();
	}

	@Override
	public void onWSError(Exception e) {
		// Unwinds loading the same way as onWSConnectionError, then shows the parse-error toast.
		if (getActivity() == null) return;

		if (!refreshLayout.isRefreshing())
			progressView.setVisibility(View.GONE);
		else {
			refreshLayout.setRefreshing(false);
			daysList.setVisibility(View.VISIBLE);
		}

		Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWSResponse(Object data) {
		// Has no activity check of its own: updateLayout returns early when the fragment is
		// detached, but meteoInfo and the shared copy are still updated.
		meteoInfo = (Meteo)data;

		// Shares the latest forecast through the FragmentsManager singleton.
		FragmentsManager.getInstance().setCurrentMeteoInfo(meteoInfo);

		updateLayout();
	}
}
