/*
 * A home-screen row that shows webcams for one locality, or nearby localities when that locality
 * has none, in a paged ViewPager. inflateAndLoad inflates the layout, stores the locality data,
 * the click listener and the customize flag, then calls loadWidget. loadWidget chains two API
 * requests: the nearby-localities request is made only from the first request's onComplete, after
 * the webcam list came back null or empty. Both lists are fields written by the callbacks and read
 * later by fillWidget and the page listener, where a non-empty webcam list always wins.
 * canShowWebcamsWidget is a separate static check that callers use to decide whether to add the
 * row.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HomeDayAdapter;
import com.calterel.android.calterel.adapter.WebcamLocationPagerAdapter;
import com.calterel.android.calterel.adapter.WebcamWidgetPagerAdapter;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WebcamApiManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.WebcamWidgetData;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.webcam.Webcam;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeWebcamsWidget extends LinearLayout {
	/**
	 * Set only by inflateAndLoad; its lid drives both API requests and becomes the Locality
	 * reported on webcam clicks.
	 */
	private WebcamWidgetData webcamWidgetData;
	/**
	 * Written by the webcam request's success callback and left null on failure, which sends
	 * onComplete into the nearby lookup.
	 */
	private List<Webcam> webcamList;
	/**
	 * Requested and filled only when the webcam list is null or empty.
	 */
	private List<Locality> nearbyLocaliltyList;
	private HomeDayAdapter.HomeWidgetsListener widgetsListener;
	/**
	 * Defaults to true, so a widget built by a constructor alone keeps the customize button.
	 */
	private boolean canShowCustomizeHomeButton = true;

	public HomeWebcamsWidget(Context context) {
		super(context);
	}

	public HomeWebcamsWidget(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeWebcamsWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * fillWidget is called only when one of the two lists is non-empty, so with no webcams and no
	 * nearby localities the row is never filled.
	 */
	private void loadWidget(){
		WebcamApiManager.getInstance().getWebcams(webcamWidgetData.getLid(), new ApiCallback<List<Webcam>>() {
			@Override
			public void success(List<Webcam> response) {
				webcamList = response;
			}

			@Override
			public void failure(String errorMessage) {}

			@Override
			public void onComplete() {
				// Show widget in filled mode
				if (webcamList != null && webcamList.size() > 0)
					fillWidget();
				// Otherwise get nearby webcams and fill widget if needed
				else
					WebcamApiManager.getInstance().getNearbyWebcams(webcamWidgetData.getLid(), new ApiCallback<List<Locality>>() {
						@Override
						public void success(List<Locality> response) {
							nearbyLocaliltyList = response;
						}

						@Override
						public void failure(String errorMessage) {}

						@Override
						public void onComplete() {
							// Show widget in filled mode
							if (nearbyLocaliltyList != null && nearbyLocaliltyList.size() > 0)
								fillWidget();
						}
					});
			}
		});
	}

	/**
	 * Shows the inner container, then wires the customize button, the detail row, the pager arrows
	 * and the adapter that matches whichever list is filled.
	 */
	private void fillWidget() {
		findViewById(R.id.widget_inner_container).setVisibility(View.VISIBLE);

		View customizeHomeButton = findViewById(R.id.customize_widget_button);
		// When hidden, no click listener is attached to the button.
		if (!canShowCustomizeHomeButton)
			customizeHomeButton.setVisibility(View.GONE);
		else
			customizeHomeButton.setOnClickListener(v -> {
				// When hosted by MainActivity, the skip-interstitial flag is set before the
				// customize screen opens.
				if(getContext() instanceof MainActivity){
					((MainActivity)getContext()).setSkipLoadInterstitial(true);
				}
				getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
			});

		ViewGroup moreInformationContainer = findViewById(R.id.moreInformationContainer);

		// The detail row is shown only in webcam mode; in nearby mode it keeps its layout
		// visibility.
		if(webcamList != null && webcamList.size() > 0) {
			moreInformationContainer.setVisibility(View.VISIBLE);
			moreInformationContainer.setOnClickListener(v -> {
				AnalyticsUtils.getInstance().sendEvent("widget-webcam", "apertura-dettaglio");
				if (widgetsListener != null) {
					// Reports the widget's own locality, not a particular webcam.
					widgetsListener.onWebcamWidgetClick(new Locality(webcamWidgetData.getLid(), webcamWidgetData.getLocalityName()));
				}
			});
		}

		ImageView pagerArrowLeft = findViewById(R.id.webcam_pager_arrow_left);
		ImageView pagerArrowRight = findViewById(R.id.webcam_pager_arrow_right);
		ViewPager viewPager = findViewById(R.id.widget_webcam_view_pager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Uses the same list the adapter was built from, so arrows follow the real page
				// count; with 3 items, page 0 hides the left arrow, and page 2 shows the left
				// arrow and hides the right.
				List list = (webcamList != null && webcamList.size() > 0) ? webcamList : nearbyLocaliltyList;

				if (position > 0)
					pagerArrowLeft.setVisibility(View.VISIBLE);
				else
					pagerArrowLeft.setVisibility(View.GONE);

				if (position == list.size() - 1)
					pagerArrowRight.setVisibility(View.GONE);
				else
					pagerArrowRight.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Fill widget with webcams
		if(webcamList != null && webcamList.size() > 0) {
			viewPager.setAdapter(new WebcamWidgetPagerAdapter(getContext(), webcamList, new WebcamWidgetListener() {
				@Override
				public void onLocalitySelected(Locality locality) {
					AnalyticsUtils.getInstance().sendEvent("widget-webcam", "apertura-dettaglio");
					if (widgetsListener != null) {
						widgetsListener.onWebcamWidgetClick(new Locality(webcamWidgetData.getLid(), webcamWidgetData.getLocalityName()));
					}
				}
			}));

			// With a single webcam there is no next page, so the right arrow is hidden up front.
			if (webcamList.size() == 1)
				pagerArrowRight.setVisibility(View.GONE);
		}
		// Fill widget with nearby localities (no webcams)
		else {
			((TextView) findViewById(R.id.widget_title)).setText(R.string.webcam_nearby_title);
			// Nearby mode swaps the title, and a click reports the chosen nearby locality rather
			// than the widget's own.
			viewPager.setAdapter(new WebcamLocationPagerAdapter(getContext(), nearbyLocaliltyList, new WebcamWidgetListener() {
				@Override
				public void onLocalitySelected(Locality locality) {
					AnalyticsUtils.getInstance().sendEvent("widget-webcam", "apertura-dettaglio");
					if (widgetsListener != null) {
						widgetsListener.onWebcamWidgetClick(locality);
					}
				}
			}));
		}
	}

	/**
	 * True only when the forecast is for an Italian location, the remote webcam flag is on, and
	 * either filtering is off or lid is in the JSON id list; for a list "[101,205]", lid 205
	 * passes and lid 300 fails.
	 */
	public static boolean canShowWebcamsWidget(Context context, int lid, Meteo meteo){

		if(!MeteoResourceUtil.isLocationItalian(meteo))
			return false;

		if (FirebaseRemoteConfigManager.getInstance().isWebcamWidgetEnabled()){
			if (FirebaseRemoteConfigManager.getInstance().isWebcamFilterWidgetLocalitiesEnabled()){
				ArrayList<Integer> localitiesList = new Gson().fromJson(FirebaseRemoteConfigManager.getInstance().getWebcamFilterWidgetLocalitiesList(), new TypeToken<ArrayList<Integer>>(){}.getType());
				// A list that is missing, fails to parse to a value, or is empty rejects every
				// locality.
				return (localitiesList != null && !localitiesList.isEmpty() && localitiesList.contains(lid));
			} else
				return true;
		} else
			return false;
	}

	/**
	 * The view is inflated unattached, so the caller must add it; the fields are set before
	 * loadWidget because the callbacks read them.
	 */
	public static HomeWebcamsWidget inflateAndLoad(Context context, ViewGroup parent, WebcamWidgetData webcamWidgetData, HomeDayAdapter.HomeWidgetsListener widgetsListener, boolean canShowCustomizeHomeButton){
		HomeWebcamsWidget view = (HomeWebcamsWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_webcams_row, parent, false);
		view.webcamWidgetData = webcamWidgetData;
		view.widgetsListener = widgetsListener;

		view.canShowCustomizeHomeButton = canShowCustomizeHomeButton;
		// The width limit is applied only when the customize button may show.
		if (canShowCustomizeHomeButton)
			Dips.setMaxWidgetWidth(context, view);

		view.loadWidget();
		return view;
	}

	/**
	 * Convenience overload that keeps the customize button.
	 */
	public static HomeWebcamsWidget inflateAndLoad(Context context, ViewGroup parent, WebcamWidgetData webcamWidgetData, HomeDayAdapter.HomeWidgetsListener widgetsListener){
		return inflateAndLoad(context, parent, webcamWidgetData, widgetsListener, true);
	}

	/**
	 * Callback both pager adapters use to report a tapped locality.
	 */
	public interface WebcamWidgetListener {
		void onLocalitySelected(Locality locality);
	}
}
