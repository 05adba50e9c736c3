/*
 * Hosts an interactive tile map that shows a radar, cloud or air quality layer with a timeline
 * seek bar and a play/pause control. The start arguments pick the initial tile type, map centre
 * and map style. onResume builds a child OverlayTileRadarMapFragment when none exists for the
 * current view, and otherwise only switches its tile type. Callbacks from that child drive the
 * controls: a layer change stores the timestamps and picks a start frame, prefetch completion
 * starts playback, and position changes refresh the timestamp label. currentTileType is the shared
 * state that layout, labels and callbacks all read, and centring on the user polls a location
 * singleton on a timer until a fix arrives.
 */
package com.calterel.android.calterel.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.RetrofitManager;
import com.calterel.android.calterel.model.radar.RadarMetadata;
import com.calterel.android.calterel.model.radar.RadarTileInfo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.LocationPermissionHelper;
import com.calterel.android.calterel.views.InteractiveRadarMapSeekBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * RadarMapsNewFragment calls this listener to change the map style, recentre on the user and read
 * the camera position. changeMapType and getActualMapCameraPosition dereference
 * overlayTileRadarMapFragment directly, so they expect onResume to have built it first.
 */
public class InteractiveRadarMapFragment extends Fragment implements RadarMapsNewFragment.RadarFragmentActionListener
{
	/**
	 * These keys are written by newInstance. The presence of LATITUDE alone marks a start from an
	 * external widget.
	 */
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String LOCATION_NAME = "LOCATION_NAME";
	private ViewGroup progressBar;
	private View playerContainer;
	private ProgressBar playerLoader;
	private ImageButton playPauseBtn;
	private InteractiveRadarMapSeekBarView seekBar;
	private TextView airTypeButtonO3;
	private TextView airTypeButtonNO2;
	private TextView airTypeButtonSO2;
	private TextView airTypeButtonCO;
	private TextView airTypeButtonPM10;
	private TextView airTypeButtonPM25;
	private View airTypeChooserContainer;
	private View radarLegendContainer;
	private View airLegendContainer;
	private OverlayTileRadarMapFragment overlayTileRadarMapFragment;
	/**
	 * Holds the frame timestamps from the latest tile layer change, indexed by seek bar progress.
	 * Radar, cloud and radar-with-cloud types hold epoch seconds, while air quality types hold
	 * "yyyy-MM-dd-H" hour strings.
	 */
	ArrayList<String> timestamps;
	private float latitudeFromWidget;
	private float longitudeFromWidget;
	private String locationNameFromWidget;
	private RadarMetadata radarMetadata;
	/**
	 * centerMapOnCurrentLocation creates this timer, and stopLocationFetch cancels it and clears
	 * it to null.
	 */
	private Timer locationRetryTimer;
	/**
	 * The field is final because the constructor assigns it, and registerForActivityResult has to
	 * be called before the fragment is created.
	 */
	private final ActivityResultLauncher<String[]> locationPermissionLauncher;
	private int locationRetryCount = 0;
	/**
	 * onCreateView sets this to true and the availability request then overwrites it. When it is
	 * false and an air quality type is shown, the player is hidden.
	 */
	private boolean canShowAirQualityPlayer;
	private boolean isStartFromExternalWidget = false;
	/**
	 * onMapReady reads this only while isStartWithMapPosition is true.
	 */
	private RadarMapsNewFragment.MapPosition startMapPosition;
	private boolean isStartWithMapPosition = false;
	// 1 = radar, 2-7 = air quality (O3, NO2, SO2, CO, PM10, PM2.5), 8 = clouds, 9 = radar with clouds
	private int currentTileType = 1;

	public InteractiveRadarMapFragment() {
		// If the helper accepts the approximate-location result, centring starts at once.
		locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
			if (LocationPermissionHelper.onApproximateResult(getActivity(), map)) {
				centerMapOnCurrentLocation();
			}
		});
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_interactive_radar_map, container, false);
		Bundle bundle = this.getArguments();
		if(bundle!=null) {
			if( bundle.containsKey(LATITUDE)) {
				latitudeFromWidget = bundle.getFloat(LATITUDE);
				longitudeFromWidget = bundle.getFloat(LONGITUDE);
				locationNameFromWidget = bundle.getString(LOCATION_NAME);
				// Only LATITUDE is checked. LONGITUDE and the name are read on the assumption that
				// they were stored together, as newInstance stores them.
				isStartFromExternalWidget = true;
			}
			// The flags are tested in order, so show_air_quality wins over show_clouds, which wins
			// over show_radar_clouds. With no flag set, the type stays 1 (radar); air quality
			// opens on type 5, the one the CO button selects.
			if(bundle.getInt("show_air_quality", 0)==1){
				currentTileType = 5;
			} else if (bundle.getInt("show_clouds", 0)==1){
				currentTileType = 8;
			} else if (bundle.getInt("show_radar_clouds", 0)==1){
				currentTileType = 9;
			}
			// A supplied position also carries the map style that onMapReady applies.
			if(bundle.containsKey("map_position") ){
				startMapPosition = (RadarMapsNewFragment.MapPosition) bundle.getSerializable("map_position");
				isStartWithMapPosition = true;
			}


		}
		progressBar = view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		seekBar = view.findViewById(R.id.seekbar);
		seekBar.setSplitTrack(false);
		// Dragging changes the tile only while the animation is stopped. During playback, the
		// animation moves the frames and onPositionChange sets the label.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (overlayTileRadarMapFragment == null) return;
				if (!overlayTileRadarMapFragment.isAnimationStarted()) {
					overlayTileRadarMapFragment.changeTile(progress);
					setTimestampTextSeekbar(seekBar.getProgress());
				}

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Touching the bar stops playback, so the progress changes that follow are applied
				// as manual frame selection.
				if (overlayTileRadarMapFragment == null) return;
				overlayTileRadarMapFragment.stopAnimation();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
		playPauseBtn = view.findViewById(R.id.playPauseButton);

		// This handler only toggles playback. The onPlay and onPause callbacks swap the button
		// icon.
		playPauseBtn.setOnClickListener(v -> {
					if (overlayTileRadarMapFragment == null) return;
					if(overlayTileRadarMapFragment.isAnimationStarted() ){
						overlayTileRadarMapFragment.stopAnimation();
					}
					else{
						overlayTileRadarMapFragment.startAnimation();
					}
				}
		);
		playerLoader = view.findViewById(R.id.playerLoader);
		playerContainer = view.findViewById(R.id.playerContainer);

		airTypeButtonO3 = view.findViewById(R.id.air_quality_type_o3);
		// Html.fromHtml renders the digit as a small subscript. The CO, PM10 and PM2.5 buttons
		// keep their layout text.
		airTypeButtonO3.setText(Html.fromHtml("O<sub><small>3</small></sub>"));
		airTypeButtonO3.setOnClickListener(v -> airQualityButtonTypeSelected(v));

		airTypeButtonNO2 = view.findViewById(R.id.air_quality_type_no2);
		airTypeButtonNO2.setText(Html.fromHtml("NO<sub><small>2</small></sub>"));
		airTypeButtonNO2.setOnClickListener(v -> airQualityButtonTypeSelected(v));

		airTypeButtonSO2 = view.findViewById(R.id.air_quality_type_so2);
		airTypeButtonSO2.setText(Html.fromHtml("SO<sub><small>2</small></sub>"));
		airTypeButtonSO2.setOnClickListener(v -> airQualityButtonTypeSelected(v));

		airTypeButtonCO = view.findViewById(R.id.air_quality_type_co);
		airTypeButtonCO.setOnClickListener(v -> airQualityButtonTypeSelected(v));

		airTypeButtonPM10 = view.findViewById(R.id.air_quality_type_pm10);
		airTypeButtonPM10.setOnClickListener(v -> airQualityButtonTypeSelected(v));

		airTypeButtonPM25 = view.findViewById(R.id.air_quality_type_pm25);
		airTypeButtonPM25.setOnClickListener(v -> airQualityButtonTypeSelected(v));

		airTypeChooserContainer = view.findViewById(R.id.air_quality_type_chooser);

		radarLegendContainer = view.findViewById(R.id.radar_legend_container);
		airLegendContainer = view.findViewById(R.id.air_quality_legend);

		// The screen view name follows the starting type. Every type other than 1 and 8, including
		// 9, is reported under the air quality name.
		if(currentTileType==1){
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "radar.home");
		} else if (currentTileType==8) {
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "radar.clouds");
		} else {
			AnalyticsUtils.getInstance().sendScreenView(getActivity(), "air-quality.map");
		}

		// This is cleared on each view creation, so the next onResume builds a fresh child map
		// inside the new view.
		overlayTileRadarMapFragment = null;

		// The default holds until the availability check answers, and a failed request leaves it
		// true.
		canShowAirQualityPlayer = true;
		String fullPath =FirebaseRemoteConfigManager.getInstance().getInteractiveAirQualityMapsCheckURL();
		RetrofitManager apiInterface = new RetrofitManager();
		apiInterface.getAirQualityMapsAvailability(fullPath, new ApiCallback<Boolean>() {
			@Override
			public void success(Boolean available)
			{
				canShowAirQualityPlayer = available;
				// Types 1, 8 and 9 keep the player visible whatever the answer is. The hide is
				// repeated here because the answer can arrive after initOverlayMap has already set
				// visibility.
				if(!canShowAirQualityPlayer  && currentTileType!= 1 && currentTileType!= 8 && currentTileType!= 9){
					playerContainer.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void failure(String error)
			{

			}

			@Override
			public void onComplete()
			{

			}
		});
		return view;
	}

	/**
	 * Starts location updates, then polls the singleton for a fix. Stopping first cancels any
	 * earlier timer, so two polls never run at the same time.
	 */
	private void centerMapOnCurrentLocation() {
		LocationManager locationManager = LocationManager.getInstance();
		if (locationManager == null) {
			return;
		}

		stopLocationFetch();

		locationManager.startLocationUpdates();

		locationRetryCount = 0;
		locationRetryTimer = new Timer();
		// Poll for a location fix every 500 ms, giving up after 10 attempts
		locationRetryTimer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				// TimerTask runs on the timer's background thread, so the map call below is posted
				// through runOnUiThread.
				Location location = LocationManager.getInstance().getCurrentLocation();

				if (location != null) {
					locationRetryTimer.cancel();

					if (getActivity() == null) return;

					getActivity().runOnUiThread(() -> {
						if (overlayTileRadarMapFragment != null) {
							// Centres the map on the fix at zoom 9, but only if the child map
							// still exists.
							overlayTileRadarMapFragment.setCenterMapWithAnimation((float) location.getLatitude(), (float) location.getLongitude(), 9.0f);
						}
					});
				} else {
					locationRetryCount++;
					// Runs fire at 0, 500, ..., 4500 ms, so without a fix the tenth miss cancels
					// polling after about 4.5 s. Location updates keep running until
					// stopLocationFetch is called, for example from onPause.
					if (locationRetryCount >= 10) {
						locationRetryTimer.cancel();
					}
				}
			}
		}, 0, 500 );
	}

	/**
	 * Formats the label for one seek bar index and ignores an index at or beyond the list size. It
	 * dereferences overlayTileRadarMapFragment once timestamps is set. Air quality hour strings
	 * are re-rendered as weekday, day and "HH:00" in Italian, and a parse failure leaves the label
	 * unchanged.
	 */
	private void setTimestampTextSeekbar(int progress){
		if(timestamps!=null && progress<timestamps.size()){
			if (overlayTileRadarMapFragment.getTileType() != 1 && overlayTileRadarMapFragment.getTileType() != 8 && overlayTileRadarMapFragment.getTileType() != 9) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-H", Locale.ITALIAN);
				Date date = null;
				try {
					date = simpleDateFormat.parse(timestamps.get(progress));
					simpleDateFormat = new SimpleDateFormat("EEE d HH:00", Locale.ITALIAN);
					String formattedTimestamp = simpleDateFormat.format(date);
					seekBar.setTimestampTxt(formattedTimestamp, progress);
				} catch (ParseException e) {

				}
			} else {
				// Radar-family entries are in seconds and Date takes milliseconds, so 90 becomes
				// 90000. The third argument flags frames later than now.
				Date date = new Date(Long.parseLong(timestamps.get(progress)) * 1000 );
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
				String formattedTimestamp = simpleDateFormat.format(date);
				seekBar.setTimestampTxt(formattedTimestamp, progress, date.after(new Date()) );
			}

		}
	}

	/**
	 * This can be called repeatedly. The timer reference is cleared after cancelling, and
	 * stopLocationUpdates is called on every call.
	 */
	private void stopLocationFetch() {
		if (locationRetryTimer != null) {
			locationRetryTimer.cancel();
			locationRetryTimer = null;
		}
		LocationManager locationManager = LocationManager.getInstance();
		if (locationManager != null) {
			locationManager.stopLocationUpdates();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing ends both polling and location updates, so no location work continues while the
		// fragment is paused.
		stopLocationFetch();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume resyncs legend and player visibility, then either creates the child map or
		// reloads the current tile type.
		initOverlayMap();
	}

	/**
	 * The widget entry point passes only a location. With no tile flags and no map position, the
	 * fragment opens as radar, and onMapReady centres it on this point with terrain style.
	 */
	public static InteractiveRadarMapFragment newInstance(float latitude, float longitude, String locationName){
		Bundle bundle = new Bundle();
		bundle.putFloat(LATITUDE, latitude);
		bundle.putFloat(LONGITUDE, longitude);
		bundle.putString(LOCATION_NAME, locationName);
		InteractiveRadarMapFragment interactiveRadarMapFragment = new InteractiveRadarMapFragment();
		interactiveRadarMapFragment.setArguments(bundle);
		return interactiveRadarMapFragment;
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Leaving the screen restores the drawer indicator and clears the action bar subtitle
		// through the main activity that FragmentsManager holds.
		FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
		FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle("");
	}
	/**
	 * Shows the air quality legend and chooser for types 2–7 and the radar legend otherwise. It
	 * then builds and attaches the child map once, or switches its layer on later calls.
	 */
	private void initOverlayMap(){
		if(currentTileType != 1 && currentTileType != 8 && currentTileType != 9){
			radarLegendContainer.setVisibility(View.GONE);
			airLegendContainer.setVisibility(View.VISIBLE);
			airTypeChooserContainer.setVisibility(View.VISIBLE);
			if(!canShowAirQualityPlayer) {
				playerContainer.setVisibility(View.INVISIBLE);
			}
		} else {
			// The radar legend appears for types 1 and 9 and is hidden for clouds (type 8).
			radarLegendContainer.setVisibility(currentTileType==1 || currentTileType == 9 ? View.VISIBLE : View.GONE);
			airLegendContainer.setVisibility(View.GONE);
			airTypeChooserContainer.setVisibility(View.GONE);
			playerContainer.setVisibility(View.VISIBLE);
		}

		if(overlayTileRadarMapFragment == null) {
			overlayTileRadarMapFragment = new OverlayTileRadarMapFragment();
			overlayTileRadarMapFragment.setTileType(currentTileType);
			overlayTileRadarMapFragment.setOnAnimationListener(new OverlayTileRadarMapFragment.AnimationListener()
			{
				@Override
				public void onPlay(int position)
				{
					if (getActivity() != null) {
						getActivity().runOnUiThread(() -> playPauseBtn.setImageResource(R.drawable.pause_player_interactive_radar));
					}
				}

				@Override
				public void onPause(int position)
				{
					if (getActivity() != null) {
						getActivity().runOnUiThread(() -> playPauseBtn.setImageResource(R.drawable.play_player_interactive_map));
					}
				}

				@Override
				public void onPositionChange(final String timestamp, int position)
				{
					if (getActivity() != null) {
						getActivity().runOnUiThread(() -> setTimestampTextSeekbar(position));
					}
				}

				@Override
				public void onPrefetchFinished()
				{
					// Radar-family types first move to the current tile position, then toggle
					// playback after 3 s. Air quality toggles at once. The no-argument Handler
					// binds to the calling thread's looper, so this callback has to arrive on a
					// looper thread.
					if(currentTileType == 1 || currentTileType == 8 || currentTileType == 9) {
						overlayTileRadarMapFragment.changeTilePosition();
						Handler seekBarHandler = new Handler();
						seekBarHandler.postDelayed(() -> overlayTileRadarMapFragment.playStopAnimation(), 3 * 1000);
					} else {
						overlayTileRadarMapFragment.playStopAnimation();
					}
					// These view updates run directly rather than through runOnUiThread, unlike
					// the other animation callbacks.
					playerLoader.setVisibility(View.GONE);
					playPauseBtn.setVisibility(View.VISIBLE);

				}
			});
			overlayTileRadarMapFragment.setOnMapListener(new OverlayTileRadarMapFragment.MapListener()
			{
				@Override
				public void onMapReady(RadarMetadata metadata)
				{
					// The metadata is kept so that onTileLayerChanged can use its timeline start
					// index.
					radarMetadata = metadata;
					// Centring follows this priority: an explicit map position with its own map
					// type, then the widget location at zoom 8 labelled with its name, then a
					// fixed default centre at zoom 5.3. The last two apply style 2, which
					// changeMapType treats as terrain.
					if(isStartWithMapPosition){
						overlayTileRadarMapFragment.setCenterMap((float) startMapPosition.latitude, (float) startMapPosition.longitude, startMapPosition.zoom);
						changeMapType(startMapPosition.mapType);
					} else if (isStartFromExternalWidget) {
						overlayTileRadarMapFragment.setCenterMap(latitudeFromWidget, longitudeFromWidget, 8.0f, true, locationNameFromWidget);
						changeMapType(2);
					} else {
						overlayTileRadarMapFragment.setCenterMap(41.870144f, 11.926971f, 5.3f);
						changeMapType(2);
					}

					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onTileLayerChanged(ArrayList<String> timestamps, RadarTileInfo tileInfo)
				{
					// A layer change can arrive after the view has been destroyed, and
					// findViewById below needs the view.
					if (getView() == null) {
						return;
					}
					InteractiveRadarMapFragment.this.timestamps = timestamps;

					if(seekBar!=null && timestamps!=null && timestamps.size()>0) {
						// The maximum is size minus one, so every progress value is a valid index;
						// 12 timestamps give progress 0–11.
						seekBar.setMax(timestamps.size()-1);
						if(currentTileType == 1 || currentTileType == 8 || currentTileType == 9) {
							int startPosition = -1;

							// The loop stops before the last entry, so a match only at the final
							// index leaves startPosition at -1.
							for(int i=0; i<timestamps.size()-1; i++){
								if( tileInfo!=null && Long.parseLong(timestamps.get(i))==tileInfo.getTimestamp()){
									startPosition=i;
									break;
								}
							}

							View forecastView = getView().findViewById(R.id.seekbar_forecast_container);
							// The forecast marker is placed under the thumb position of the
							// matching frame, and only for plain radar.
							if(startPosition!=-1 && currentTileType == 1) {
								float xPosition = seekBar.getThumbXPosition(startPosition);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) forecastView.getLayoutParams();
								params.leftMargin = (int) xPosition;
								forecastView.setLayoutParams(params);
								forecastView.setVisibility(View.VISIBLE);
							}
							// A timeline start index from the metadata overrides the match.
							// Without either, the last frame is used, so 12 entries give index 11.
							if (radarMetadata != null && radarMetadata.getTimelineStart() != null) {
								startPosition = radarMetadata.getTimelineStart().getIndex();
							}
							if (startPosition == -1) {
								startPosition = timestamps.size()-1;
							}
							setTimestampTextSeekbar(startPosition);
						} else {
							// Air quality layers are labelled from their first frame.
							setTimestampTextSeekbar(0);
						}
					}
				}
			});
			FragmentManager mapFragmentManager = getChildFragmentManager();
			// The child fragment manager ties the map's lifecycle to this fragment, and replace
			// swaps out any map already in the container.
			mapFragmentManager.beginTransaction().replace(R.id.overlayMapRadar, overlayTileRadarMapFragment).commit();
		} else {
			// On the reuse path, the loader shows and the play button hides until
			// onPrefetchFinished restores them after the new layer loads.
			progressBar.setVisibility(View.GONE);
			playPauseBtn.setImageResource(R.drawable.play_player_interactive_map);
			playerLoader.setVisibility(View.VISIBLE);
			playPauseBtn.setVisibility(View.GONE);
			overlayTileRadarMapFragment.changeTileType(currentTileType);
		}
	}

	/**
	 * Clears every button highlight before marking the tapped one, so exactly one appears
	 * selected. The buttons map to types 2–7, and initOverlayMap then applies the change.
	 */
	private void airQualityButtonTypeSelected(View airTypeSelected){
		airTypeButtonO3.setBackgroundResource(R.drawable.air_quality_map_type_button_bg);
		airTypeButtonNO2.setBackgroundResource(R.drawable.air_quality_map_type_button_bg);
		airTypeButtonSO2.setBackgroundResource(R.drawable.air_quality_map_type_button_bg);
		airTypeButtonCO.setBackgroundResource(R.drawable.air_quality_map_type_button_bg);
		airTypeButtonPM10.setBackgroundResource(R.drawable.air_quality_map_type_button_bg);
		airTypeButtonPM25.setBackgroundResource(R.drawable.air_quality_map_type_button_bg);
		airTypeSelected.setBackgroundResource(R.drawable.air_quality_map_type_button_bg_selected);

		if(airTypeSelected == airTypeButtonO3){
			currentTileType = 2;
		} else if( airTypeSelected == airTypeButtonNO2){
			currentTileType = 3;
		} else if( airTypeSelected == airTypeButtonSO2){
			currentTileType = 4;
		} else if( airTypeSelected == airTypeButtonCO){
			currentTileType = 5;
		} else if( airTypeSelected == airTypeButtonPM10){
			currentTileType = 6;
		}  else if( airTypeSelected == airTypeButtonPM25){
			currentTileType = 7;
		}
		initOverlayMap();
	}

	@Override
	public void changeMapType(int mapType)
	{
		// Style 0 is normal and 1 is satellite, and any other value, such as the 2 used by
		// onMapReady, gives terrain.
		if(mapType == 0){
			overlayTileRadarMapFragment.setTypeNormalMap();
		} else if(mapType == 1){
			overlayTileRadarMapFragment.setTypeSatelliteMap();
		} else {
			overlayTileRadarMapFragment.setTypeTerrainMap();
		}
	}

	@Override
	public void setMapCenterOnUserLocation() {
		LocationManager locationManager = LocationManager.getInstance();
		if (locationManager == null) return;

		// When the helper returns true, centring starts now. Otherwise the launcher callback in
		// the constructor starts it once the permission result arrives.
		if (LocationPermissionHelper.requestApproximateLocationOrPrompt(getContext(), locationPermissionLauncher, null)) {
			centerMapOnCurrentLocation();
		}
	}

	@Override
	public RadarMapsNewFragment.MapPosition getActualMapCameraPosition()
	{
		// Returns the centre that the child map reports, as a MapPosition.
		return overlayTileRadarMapFragment.getActualMapCenter();
	}
}
