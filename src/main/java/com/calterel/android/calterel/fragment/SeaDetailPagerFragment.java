/*
 * Shows one forecast day per page for a location, and refetches the forecast on entry so the pager
 * matches the current one-hour or three-hour setting. onCreateView reads the passed Meteo, day
 * index and type, hides the pager behind a progress bar and asks WSManager for data. onWSResponse
 * then rebuilds the adapter at the remembered day. A menu button flips the stored force3H
 * preference and refetches, and if that request fails the error callbacks revert the flag.
 * changeTitle keeps the action bar title and background in step with the visible day.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.DayDetailPagerAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SeaDetailPagerFragment extends Fragment implements WSManager.WSManagerListener
{

	/**
	 * Starts as the forecast passed in the arguments and is replaced by each successful response.
	 */
	private Meteo meteoInfo;

	private ProgressBar progressView;
	private ViewPager daysPager;

	/**
	 * Kept current by the page listener, so a rebuilt adapter reopens the same day.
	 */
	private int selectedDayIndex;
	private int type;

	private ImageButton hourButton;
	private MenuItem hourButtonItem;

	private ImageSwitcher backgroundSwitcher;

	/**
	 * Resolution flag passed to getForecast, mirrored in the sea_detail_force_3h preference.
	 */
	private boolean force3H;
	/**
	 * Set once the menu button has triggered a refetch, so restoreAfterFailedToggle can tell a
	 * failed toggle from a failed first load.
	 */
	private boolean hourToggled;

	/**
	 * Titles the bar from the middle entry of the selected day: with 8 entries it reads index 4,
	 * with 1 entry index 0, so the day's list must not be empty. The "giorno" value is parsed as
	 * day/month/year and rewritten as the full weekday name and day number in the default locale.
	 * If parsing fails, the title becomes an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	private void changeTitle() {
		AnalyticsUtils.getInstance().sendScreenView(getActivity(), "mare.giorno-" + selectedDayIndex);

		List<Map<String, String>> references = meteoInfo.getForecast().get(selectedDayIndex);

		// PRENDO QUELLO CENTRALE
		Map<String, String> reference = references.get(references.size()/2);

		String dateStr = "";

		try {
			String strDate = reference.get("giorno");

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			Date date = dateFormat.parse(strDate);
			dateFormat.applyPattern("EEEE dd");
			dateStr = dateFormat.format(date);
		}
		catch (ParseException e) {}

		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(dateStr);

		SharedPreferences prefs_app = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// A custom advert image loaded in onCreateView owns the background, so the per-day symbol
		// background is applied only without one.
		if (!MeteoResourceUtil.hasCustomAdv(meteoInfo)) {
			// The drawable name is the fixed prefix plus the entry's "simbolo" value; with the
			// preference off, the switcher is emptied.
			if (prefs_app.getBoolean("show_weather_bg", true))
				backgroundSwitcher.setImageResource(getResources().getIdentifier("sfondow" + reference.get("simbolo"), "drawable", getActivity().getPackageName()));
			else backgroundSwitcher.setImageDrawable(null);
		}

		showHourButton(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.day_detail_actions, menu);

		hourButtonItem = menu.findItem(R.id.action_hour);

		// The button lives in the item's action view, so its clicks arrive here rather than
		// through onOptionsItemSelected.
		hourButton = (ImageButton)MenuItemCompat.getActionView(hourButtonItem).findViewById(R.id.hour_button);
		// Hides the background and pager until new data arrives. The flipped flag is saved before
		// the request so later visits use it, and the error callbacks undo it if the request
		// fails.
		hourButton.setOnClickListener(v -> {
			backgroundSwitcher.setImageDrawable(null);

			progressView.setVisibility(View.VISIBLE);
			daysPager.setVisibility(View.GONE);

			force3H = !force3H;
			hourToggled = true;

			//SAVE PREFERENCE
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sea_detail_force_3h", force3H).apply();

			hourButton.setImageResource((force3H) ? R.drawable.meteo_3h : R.drawable.meteo_1h);

			// The location id is held as a string in the localita map and must parse as an int.
			int lid = Integer.parseInt((String) meteoInfo.getLocalita().get("lid"));
			WSManager manager = new WSManager(getActivity(), this);
			manager.getForecast(lid, type, true, force3H);
		});

		// Sets the icon for the stored value on each menu inflation, since the listener updates it
		// only on clicks.
		hourButton.setImageResource((force3H) ? R.drawable.meteo_3h : R.drawable.meteo_1h);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Swaps the drawer indicator for a back icon while this screen is shown; onDestroyView
		// turns the indicator back on.
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);

		FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_sea_detail, container, false);

		meteoInfo = (Meteo)getArguments().getSerializable("meteo_info");
		selectedDayIndex = getArguments().getInt("selected_day_index");
		type = getArguments().getInt("type");

		SharedPreferences prefs_app= PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to true, so three-hour data is requested until the user toggles.
		force3H = prefs_app.getBoolean("sea_detail_force_3h", true);

		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle((CharSequence) meteoInfo.getLocalita().get("nome"));
		
		// CONTROLLO LA PREFERENCE
		prefs_app = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// FORMATTA IL TITOLO PERSONALIZZATO DI TEMP E VENTO
		TextView subtitle_temp = (TextView)view.findViewById(R.id.day_subtitle_temp); 
		// Only "f", in either case, selects the _f heading; any other value uses the plain one.
		if (prefs_app.getString("temp_unit", "c").equalsIgnoreCase("f")) {
			subtitle_temp.setText(getString(R.string.day_subtitle_temp_f));	
		}
		else {
			subtitle_temp.setText(getString(R.string.day_subtitle_temp));
		}
		
		TextView subtitle_wind = (TextView)view.findViewById(R.id.day_subtitle_wind); 
		if (prefs_app.getString("sea_wind_unit", "kn").equalsIgnoreCase("kn")) {
			subtitle_wind.setText(getString(R.string.day_subtitle_wind_kn));	
		}
		else {
			subtitle_wind.setText(getString(R.string.day_subtitle_wind));
		}

		progressView = (ProgressBar)view.findViewById(R.id.day_detail_progress);
		backgroundSwitcher = (ImageSwitcher) view.findViewById(R.id.background_weather);
		// The factory must be set before changeTitle calls setImageResource, because the switcher
		// builds its image views through it.
		backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {      
		        public View makeView() {
		            ImageView imageView = new ImageView(getActivity());
		            imageView.setBackgroundResource(android.R.color.transparent);
		            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		            return imageView;
		        }
		    });

		daysPager = (ViewPager)view.findViewById(R.id.day_pager);
		// Built from the passed forecast so setCurrentItem can place the page, though the pager
		// stays hidden until the fetch returns.
		daysPager.setAdapter(new DayDetailPagerAdapter(getChildFragmentManager(), meteoInfo, type));

		daysPager.setCurrentItem(selectedDayIndex);

		progressView.setVisibility(View.VISIBLE);
		daysPager.setVisibility(View.GONE);
		// Cleared so that a failed first load does not flip the preference.
		hourToggled = false;

		int lid = Integer.parseInt((String) meteoInfo.getLocalita().get("lid"));
		WSManager manager = new WSManager(getActivity(), this);
		manager.getForecast(lid, type, true, force3H);

		if (MeteoResourceUtil.hasCustomAdv(meteoInfo)) {
			String advUrl = MeteoResourceUtil.getCustomAdvUrl(getActivity(), meteoInfo);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.resetViewBeforeLoading(true)
					.delayBeforeLoading(0)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// Loads into the switcher's current view, which changeTitle then leaves alone because
			// hasCustomAdv is true.
			ImageLoader.getInstance().displayImage(advUrl, ((ImageView) backgroundSwitcher.getCurrentView()), options);
		}

		changeTitle();

		daysPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				selectedDayIndex = position;

				changeTitle();
			}			

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Undoes the chrome changes from onCreateView so the next screen starts with the drawer
		// indicator and no subtitle.
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle("");
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu) {
		// Before onCreateOptionsMenu has run, showHourButton returns without effect.
		showHourButton(true);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// Empties the bundle, so nothing is saved here; onCreateView reads only the fragment's
		// arguments.
		outState.clear();
	}

	@Override
	public void onWSConnectionError() {
		// A callback arriving after the fragment has left its activity is ignored.
		if (getActivity() == null) return;

		progressView.setVisibility(View.GONE);

		FragmentsManager.getInstance().getMainActivity().showConnectionError();
		restoreAfterFailedToggle();
	}

	@Override
	public void onWSError(Exception e) {
		if (getActivity() == null) return;

		progressView.setVisibility(View.GONE);

		Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
		restoreAfterFailedToggle();
	}

	/**
	 * Undoes a toggle whose refetch failed, acting only when a toggle happened and the pager is
	 * still hidden. It flips force3H back, saves it, resets the icon and shows the pager with the
	 * previous adapter. After a successful load the pager is visible, so a later error leaves the
	 * flag alone.
	 */
	private void restoreAfterFailedToggle() {
		if (!hourToggled || daysPager.getVisibility() == View.VISIBLE) return;

		force3H = !force3H;
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sea_detail_force_3h", force3H).apply();
		if (hourButton != null) hourButton.setImageResource((force3H) ? R.drawable.meteo_3h : R.drawable.meteo_1h);
		daysPager.setVisibility(View.VISIBLE);
		changeTitle();
	}

	@Override
	public void onWSResponse(Object data) {
		if (getActivity() == null) return;

		meteoInfo = (Meteo)data;

		progressView.setVisibility(View.GONE);
		// A new adapter is built because the old one was created from the previous Meteo.
		daysPager.setAdapter(new DayDetailPagerAdapter(getChildFragmentManager(), meteoInfo, type));
		daysPager.setCurrentItem(selectedDayIndex);
		daysPager.setVisibility(View.VISIBLE);

		changeTitle();
	}

	public void showHourButton(boolean show) {
		// hourButton is set only in onCreateOptionsMenu, so calls made before the menu exists are
		// ignored.
		if (hourButton == null) return;

		hourButtonItem.setVisible(show);
	}
}
