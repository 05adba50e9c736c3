/*
 * Plays a time-lapse of weather overlays on a Google or Huawei map, using whichever map SDK the
 * device offers, and adds one overlay per timeline timestamp. initTileType builds the timeline:
 * for the radar, clouds and radar+clouds types it comes from radar metadata fetched once through
 * RetrofitManager, and for the other types it is 24 hourly stamps. It then inserts a child map
 * fragment, whose onMapReady callback sets camera limits and notifies MapListener. prefetch
 * removes the old overlays and adds new ones, stacked and hidden, into the layers and
 * secondaryLayers maps keyed by timestamp string. A Timer calls changeTilePosition every 700 ms,
 * which reveals one frame and hides the previous one, while AnimationListener hears of play,
 * pause, position changes and prefetch completion.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.SupportMapFragment;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.RetrofitManager;
import com.calterel.android.calterel.model.radar.RadarBoundingBox;
import com.calterel.android.calterel.model.radar.RadarMetadata;
import com.calterel.android.calterel.model.radar.RadarTileInfo;
import com.calterel.android.calterel.services.ServicesAvailability;
import com.calterel.android.calterel.utils.GMSCachingUrlTileProvider;
import com.calterel.android.calterel.utils.HMSCachingUrlTileProvider;
import com.calterel.android.calterel.utils.TileUrlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance serves either SDK by implementing both sets of ready and camera callbacks. At most
 * one of googleMap and huaweiMap gets set, and most public methods test googleMap first and then
 * huaweiMap. Call setTileType before the view is created, because onViewCreated reads tileType
 * straight away.
 */
public class OverlayTileRadarMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, com.huawei.hms.maps.OnMapReadyCallback, HuaweiMap.OnCameraMoveStartedListener, HuaweiMap.OnCameraIdleListener {

    private static final String TAG = "OverlayTileRadarMapFrag";

    /**
     * Types 1, 8 and 9 form the radar family, which shares fetched metadata and uses tile
     * overlays; types 2 to 7 use hourly stamps and downloaded ground-overlay images. The value is
     * also passed to TileUrlUtils.getTileUrl and to the caching tile providers.
     */
    public static final int TILE_TYPE_RADAR = 1;
    public static final int TILE_TYPE_O3 = 2;
    public static final int TILE_TYPE_NO2 = 3;
    public static final int TILE_TYPE_SO2 = 4;
    public static final int TILE_TYPE_CO = 5;
    public static final int TILE_TYPE_PM10 = 6;
    public static final int TILE_TYPE_PM25 = 7;
    public static final int TILE_TYPE_CLOUDS = 8;
    public static final int TILE_TYPE_RADAR_CLOUDS = 9;
    private MapListener mapListener;
    /**
     * When true, and a latest non-forecast tile is known, prefetch adds only that one frame
     * instead of the whole timeline.
     */
    private boolean showOnlyLatestRadarTile = false;
    private GoogleMap googleMap;
    private HuaweiMap huaweiMap;
    private int tileType;
    private Timer animationTimer;
    private boolean isAnimationStarted;
    private AnimationListener animationListener;
    private RadarMetadata radarMetadata;
    /**
     * Visible transparency for primary tile overlays, set in the fetch callback as 1 minus the
     * metadata alpha, for example alpha 0.7 gives 0.3. It stays 0.0, fully opaque, until metadata
     * arrives. Ground overlays use a fixed 0.3 instead.
     */
    private float radarTransparency = 0.0f;
    /**
     * Same conversion as radarTransparency, but from the satellite alpha and applied to the
     * secondary (zIndex 10) tile overlays.
     */
    private float satelliteTransparency = 0.0f;

    /**
     * Timeline that drives the animation; each entry is also the key of its overlay in layers.
     * Radar-family entries are the tile timestamps as strings, and the other types use the
     * "yyyy-MM-dd-H" pattern.
     */
    private ArrayList<String> timestamps = new ArrayList<>();
    private ArrayList<String> secondaryTimestamps = new ArrayList<>();

    /**
     * Index of the next frame changeTilePosition will show. After the last frame it equals
     * timestamps.size(), and the next tick wraps it through getLoopRestartPosition.
     */
    private int animationPosition = 0;
    /**
     * Parallel to timestamps for the radar family: prefetch reads tileInfos.get(i) for every i
     * below timestamps.size(), so both must have the same length.
     */
    private ArrayList<RadarTileInfo> tileInfos = null;
    /**
     * Satellite tile infos from the fetch, used as the secondary layer only for radar+clouds; the
     * cached branch of initTileType does not replace them.
     */
    private ArrayList<RadarTileInfo> secondaryTileInfos = null;
    /**
     * Non-null only after a successful metadata fetch, so initTileType uses it to choose between
     * rebuilding from cached metadata and fetching again.
     */
    private ArrayList<String> radarTimestamps = null;

    /**
     * Set by the one-shot map-loaded callback; startAnimation keeps rescheduling itself until it
     * is true.
     */
    private boolean isMapFirstRenderDone = false;
    /**
     * Set when the camera starts moving from a gesture, or is re-centred with animation, while no
     * animation runs. While it is set, playStopAnimation re-shows the current frame instead of
     * starting playback; startAnimation clears it.
     */
    private boolean isStopAnimationFromUserGesture = false;

    /**
     * True until the first prefetch runs, which lets onCameraIdle trigger that first prefetch once
     * the map has settled.
     */
    private boolean firstLoad = true;
    private GeoJsonLayer geoJsonLayer;
    private float initialZoom;
    /**
     * Tracks whether the outline layer is on the map, so that onCameraIdle adds or removes it only
     * when zoom crosses 7.
     */
    private boolean isGeoJsonLayerVisible;
    /**
     * Last non-forecast entry in timeline order: for entries [past, past, forecast] it is the
     * second one. It is used for the latest-only mode and is reported to MapListener.
     */
    private RadarTileInfo latestRadarTimestamp;

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        // Location is enabled in its own try, so that a SecurityException from a missing location
        // permission does not skip the rest of the setup.
        try {
            this.googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
        }

        try {
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.setOnCameraMoveStartedListener(this);
            this.googleMap.setOnCameraIdleListener(this);
            // Fires once after the first full render, sets the flag startAnimation waits for, and
            // then unregisters itself.
            this.googleMap.setOnMapLoadedCallback(() -> {
                isMapFirstRenderDone = true;
                this.googleMap.setOnMapLoadedCallback(null);
            });

            // Only this Google path calls loadGeoJsonLayerAsync, so geoJsonLayer stays null when
            // the Huawei map is used.
            loadGeoJsonLayerAsync();

            // Radar-family limits come from the metadata bounding box and zooms; the other types
            // use the fixed, zoom-dependent box in setMapBoundsLimit.
            if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
                setMapBoundsLimitForRadar();
            } else {
                setMapBoundsLimit(true);
            }

        } catch (Exception e) {
        }

        // Placed outside the try, so the terrain map type is applied even if the setup above
        // threw.
        setTypeTerrainMap();

        // radarMetadata is still null here for non-radar types unless a radar-family type was
        // fetched earlier; timestamps is whatever initTileType has built so far.
        if (mapListener != null) {
            mapListener.onMapReady(radarMetadata);
            mapListener.onTileLayerChanged(timestamps, latestRadarTimestamp);
        }
    }

    @Override
    public void onMapReady(HuaweiMap map) {

        this.huaweiMap = map;

        try {
            this.huaweiMap.setMyLocationEnabled(true);
        } catch (Exception e) {
        }

        try {
            this.huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.huaweiMap.getUiSettings().setZoomControlsEnabled(false);
            this.huaweiMap.setOnCameraMoveStartedListener(this);
            this.huaweiMap.setOnCameraIdleListener(this);
            this.huaweiMap.setOnMapLoadedCallback(() -> {
                isMapFirstRenderDone = true;
                this.huaweiMap.setOnMapLoadedCallback(null);
            });

            // Only non-radar types request limits here, and setMapBoundsLimit itself only acts on
            // googleMap.
            if (tileType != TILE_TYPE_RADAR && tileType != TILE_TYPE_CLOUDS && tileType != TILE_TYPE_RADAR_CLOUDS) {
                setMapBoundsLimit(true);
            }

        } catch (Exception e) {
        }

        setTypeTerrainMap();

        if (mapListener != null) {
            mapListener.onMapReady(radarMetadata);
            mapListener.onTileLayerChanged(timestamps, latestRadarTimestamp);
        }
    }


    /**
     * Returns the metadata loop index when it falls inside the timeline, otherwise 0. With 10
     * timestamps, index 4 returns 4, while index 12 or -1 returns 0, as does a missing metadata or
     * loop object.
     */
    private int getLoopRestartPosition() {
        if (radarMetadata != null && radarMetadata.getTimelineLoopAt() != null) {
            int position = radarMetadata.getTimelineLoopAt().getIndex();
            if (position >= 0 && position < timestamps.size()) {
                return position;
            }
        }

        return 0;
    }

    /**
     * Requests the map from whichever child fragment exists, Google first; the result arrives in
     * the matching onMapReady overload. When neither fragment exists nothing happens.
     */
    private void initMap() {
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        } else if (hmsSupportMapFragment != null){
            hmsSupportMapFragment.getMapAsync(this);
        }
    }

    /**
     * Builds the timeline for tileType. With initMap true (first view creation) it then inserts
     * the map fragment, and onMapReady and onCameraIdle finish the setup. With false (a type
     * switch on an existing map) it refreshes outline visibility, camera limits and overlays, and
     * then notifies MapListener.
     */
    private void initTileType(boolean initMap) {
        timestamps = new ArrayList<>();

        if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
            // Radar metadata is fetched only once. Switching among the radar, clouds and
            // radar+clouds types reuses the cached metadata and rebuilds the timeline for the type.
            if (radarTimestamps != null) {
                // Clouds take the satellite infos and radar or radar+clouds take the radar infos.
                // radarMetadata is non-null here, because radarTimestamps is only set in the fetch
                // callback.
                tileInfos = tileType == TILE_TYPE_CLOUDS ? radarMetadata.getSatelliteInfos() : radarMetadata.getRadarTileInfos();
                // A new list is built rather than the old one being cleared, so the list earlier
                // handed to MapListener.onTileLayerChanged is not mutated.
                radarTimestamps = new ArrayList<>();
                for (RadarTileInfo tileInfo : tileInfos) {
                    radarTimestamps.add("" + tileInfo.getTimestamp());
                    if (!tileInfo.isForecast()) {
                        latestRadarTimestamp = tileInfo;
                    }
                }
                timestamps = radarTimestamps;

                if (initMap) {
                    insertFragmentMap();
                } else {
                    if (geoJsonLayer != null) {
                        // The outline layer is hidden above zoom 7 and shown at 7 or below;
                        // geoJsonLayer is null until its async load finishes, and then this step
                        // is skipped.
                        if (getActualMapCenter().zoom > 7) {
                            geoJsonLayer.removeLayerFromMap();
                            isGeoJsonLayerVisible = false;
                        } else {
                            geoJsonLayer.addLayerToMap();
                            isGeoJsonLayerVisible = true;
                        }
                    }

                    // Order matters: the limits are set first, then prefetch clears and rebuilds
                    // every overlay for the new timeline, and only then is the listener given the
                    // new timestamps.
                    setMapBoundsLimitForRadar();
                    prefetch();
                    mapListener.onTileLayerChanged(timestamps, latestRadarTimestamp);
                }

            } else {
                // The first radar-family selection fetches metadata, passing tileType; failure and
                // completion callbacks do nothing, so the timeline stays empty on failure.
                RetrofitManager retrofitManager = new RetrofitManager();
                retrofitManager.getRadarTiles(new ApiCallback<RadarMetadata>() {
                    @Override
                    public void success(RadarMetadata metadata) {

                        radarMetadata = metadata;
                        // Converts the server alpha into the map's transparency scale, for example
                        // alpha 0.8 gives 0.2 transparency, which means mostly visible.
                        radarTransparency = 1.0f - ((float) radarMetadata.getAlphaRadar());
                        satelliteTransparency = 1.0f - ((float) radarMetadata.getAlphaSatellite());
                        ArrayList<RadarTileInfo> radarTileInfos = radarMetadata.getRadarTileInfos();

                        // For clouds the satellite list becomes the primary timeline; the radar
                        // types keep the radar list.
                        if (tileType == TILE_TYPE_CLOUDS) {
                            radarTileInfos = metadata.getSatelliteInfos();
                        }

                        timestamps = new ArrayList<>();
                        for (RadarTileInfo tileInfo : radarTileInfos) {
                            timestamps.add("" + tileInfo.getTimestamp());
                            if (!tileInfo.isForecast()) {
                                latestRadarTimestamp = tileInfo;
                            }
                        }

                        // radarTimestamps, timestamps and tileInfos now refer to the fetched data,
                        // so later switches within the radar family take the cached branch instead
                        // of fetching.
                        radarTimestamps = timestamps;
                        tileInfos = radarTileInfos;
                        // Kept even when the type is radar or clouds, so a later switch to
                        // radar+clouds through the cached branch still has satellite frames.
                        if (metadata.getSatelliteInfos() != null) {
                            secondaryTileInfos = metadata.getSatelliteInfos();
                        }

                        if (initMap) {
                            insertFragmentMap();
                        } else {

                            if (geoJsonLayer != null) {
                                if (getActualMapCenter().zoom > 7) {
                                    geoJsonLayer.removeLayerFromMap();
                                    isGeoJsonLayerVisible = false;
                                } else {
                                    geoJsonLayer.addLayerToMap();
                                    isGeoJsonLayerVisible = true;
                                }
                            }

                            setMapBoundsLimitForRadar();
                            prefetch();
                            mapListener.onTileLayerChanged(timestamps, latestRadarTimestamp);
                        }
                    }

                    @Override
                    public void failure(String errorMessage) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, tileType);
            }

        } else {
            // Non-radar timeline: 24 hourly stamps starting two hours before now. At hour 14 they
            // run from hour 12 through hour 11 of the next day, and Calendar rolls over the date.
            Calendar calendar = Calendar.getInstance();
            // The H pattern gives the hour without padding; these strings become layer keys and
            // are passed to TileUrlUtils.getTileUrl.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-H", Locale.ITALIAN);
            calendar.add(Calendar.HOUR_OF_DAY, -2);

            for (int i = 0; i < 24; i++) {
                String timeStamp = sdf.format(calendar.getTime());
                timestamps.add(timeStamp);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }

            if (initMap) {
                insertFragmentMap();
            } else {
                // Non-radar types show the outline at any zoom, without the zoom 7 test.
                if (geoJsonLayer != null) {
                    geoJsonLayer.addLayerToMap();
                    isGeoJsonLayerVisible = true;
                }
                setMapBoundsLimit(true);
                prefetch();
                mapListener.onTileLayerChanged(timestamps, latestRadarTimestamp);
            }
        }
    }

    /**
     * Child map fragments, created lazily by insertFragmentMap and reused on later calls; at most
     * one of the two is ever created, chosen by service availability.
     */
    private SupportMapFragment hmsSupportMapFragment;
    private com.google.android.gms.maps.SupportMapFragment supportMapFragment;

    /**
     * Puts the SDK's map fragment into R.id.map, preferring Google over Huawei, and then requests
     * the map. If neither service is available no fragment exists and initMap does nothing.
     */
    private void insertFragmentMap() {
        if (ServicesAvailability.isGoogleServicesAvailable(getContext())) {
            if (supportMapFragment == null) {
                supportMapFragment = new com.google.android.gms.maps.SupportMapFragment();
            }
            try {
                // commit throws IllegalStateException when called after the host's state is saved;
                // the try keeps that from crashing the fragment.
                getChildFragmentManager().beginTransaction().replace(R.id.map, supportMapFragment).commit();
            } catch (Exception e) {
            }
        } else if (ServicesAvailability.isHuaweiServicesAvailable(getContext())) {
            if (hmsSupportMapFragment == null) {
                // The Huawei maps SDK is initialized before its first map fragment is created.
                MapsInitializer.initialize(getContext());
                hmsSupportMapFragment = new SupportMapFragment();
            }
            try {
                getChildFragmentManager().beginTransaction().replace(R.id.map, hmsSupportMapFragment).commit();
            } catch (Exception e) {
            }
        }

        initMap();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Starts the timeline build and map insertion only once the layout holding R.id.map
        // exists.
        super.onViewCreated(view, savedInstanceState);
        initTileType(true);
    }

    /**
     * Timestamp key to overlay object, which may be a Google or Huawei tile overlay or ground
     * overlay. Primary overlays sit at zIndex 20 and are hidden (transparency 1.0) until a frame
     * is shown.
     */
    private volatile ConcurrentHashMap<String, Object> layers = new ConcurrentHashMap<>();
    /**
     * Secondary radar+clouds overlays at zIndex 10, keyed by their own tile timestamps. Playback
     * looks them up by the primary timestamps, so a secondary frame appears only when its
     * timestamp equals the primary one.
     */
    private volatile ConcurrentHashMap<String, Object> secondaryLayers = new ConcurrentHashMap<>();

    /**
     * Removes every overlay from the map and then empties both maps. Without the remove calls the
     * overlays would stay drawn after their references were lost. The secondary map only ever
     * holds tile overlays, so only those are checked there.
     */
    private synchronized void clearCache() {
        for (Object layer : layers.values()) {
            if (layer != null) {
                if (layer instanceof TileOverlay) {
                    TileOverlay overlay = (TileOverlay) layer;
                    overlay.remove();
                } else if (layer instanceof GroundOverlay) {
                    GroundOverlay overlay = (GroundOverlay) layer;
                    overlay.remove();
                } else if (layer instanceof com.huawei.hms.maps.model.TileOverlay) {
                    com.huawei.hms.maps.model.TileOverlay overlay = (com.huawei.hms.maps.model.TileOverlay) layer;
                    overlay.remove();
                } else if (layer instanceof com.huawei.hms.maps.model.GroundOverlay) {
                    com.huawei.hms.maps.model.GroundOverlay overlay = (com.huawei.hms.maps.model.GroundOverlay) layer;
                    overlay.remove();
                }
            }
        }
        layers.clear();
        for (Object layer : secondaryLayers.values()) {
            if (layer instanceof TileOverlay) {
                ((TileOverlay) layer).remove();
            } else if (layer instanceof com.huawei.hms.maps.model.TileOverlay) {
                ((com.huawei.hms.maps.model.TileOverlay) layer).remove();
            }
        }
        secondaryLayers.clear();
    }

    /**
     * Parses the raw outline resource on a one-shot background thread, then posts to the main
     * thread to store the layer and add or remove it by type and zoom. The isAdded check stops it
     * from touching a fragment that has been detached meanwhile.
     */
    private void loadGeoJsonLayerAsync() {
        ExecutorService geoExecutor = Executors.newSingleThreadExecutor();
        geoExecutor.submit(() -> {
            try {
                GeoJsonLayer layer = new GeoJsonLayer(googleMap, R.raw.europe, getContext());
                // Polygons get a 3-pixel grey stroke with full alpha.
                layer.getDefaultPolygonStyle().setStrokeWidth(3);
                layer.getDefaultPolygonStyle().setStrokeColor(0xFF888888);

                // Mainthread for UI
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isAdded()) return;
                    geoJsonLayer = layer;
                    if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
                        if (getActualMapCenter().zoom > 7) {
                            geoJsonLayer.removeLayerFromMap();
                            isGeoJsonLayerVisible = false;
                        } else {
                            geoJsonLayer.addLayerToMap();
                            isGeoJsonLayerVisible = true;
                        }
                    } else {
                        geoJsonLayer.addLayerToMap();
                        isGeoJsonLayerVisible = true;
                    }
                });

            } catch (Exception e) {
            }
        });

        // shutdown lets the single submitted task finish and then lets the thread end, so no
        // executor is left idle.
        geoExecutor.shutdown();
    }

    /**
     * Executor of the running ground-overlay download loop for non-radar types; it is null when no
     * loop runs.
     */
    private ExecutorService prefetchExecutor = null;

    /**
     * Rebuilds all overlays for the current timeline: it stops playback, retires any running
     * download loop, clears old overlays, then adds new ones. Radar-family tile overlays are added
     * synchronously on the calling thread, while other types download full images on a background
     * executor and add ground overlays on the UI thread.
     */
    private void prefetch() {

        if (isAnimationStarted) {
            stopAnimation();
        }

        // Cleared here so onCameraIdle does not start another prefetch on later idle events.
        firstLoad = false;

        // shutdown() lets the task already submitted run on, but an older download loop checks
        // its executor and adds no more overlays once it is shut down.
        if (prefetchExecutor != null) {
            prefetchExecutor.shutdown();
            prefetchExecutor = null;
        }

        // Both the primary and the secondary overlays are removed here.
        clearCache();

        if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {

            // Latest-only mode adds a single frame keyed by the latest non-forecast timestamp. For
            // radar+clouds the primary provider is given the clouds type and the secondary the
            // radar type, both with the latest tile URL.
            if (showOnlyLatestRadarTile && latestRadarTimestamp != null) {
                if (googleMap != null && ServicesAvailability.isGoogleServicesAvailable(getContext())) {
                    // Added fully transparent with fade-in off, so nothing shows until changeTile,
                    // changeTilePosition or showLatestRadarTile lowers its transparency.
                    layers.put(latestRadarTimestamp.getTimestamp() + "", googleMap.addTileOverlay(new TileOverlayOptions()
                            .tileProvider(new GMSCachingUrlTileProvider(getContext(), tileType == TILE_TYPE_RADAR_CLOUDS ? TILE_TYPE_CLOUDS : tileType, latestRadarTimestamp.getUrl()))
                            .zIndex(20)
                            .transparency(1.0f)
                            .fadeIn(false)));

                    if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                        secondaryLayers.put(latestRadarTimestamp.getTimestamp() + "", googleMap.addTileOverlay(new TileOverlayOptions()
                                .tileProvider(new GMSCachingUrlTileProvider(getContext(), TILE_TYPE_RADAR, latestRadarTimestamp.getUrl()))
                                .zIndex(10)
                                .transparency(1.0f)
                                .fadeIn(false)));
                    }
                } else if (huaweiMap != null && ServicesAvailability.isHuaweiServicesAvailable(getContext())) {

                    layers.put(latestRadarTimestamp.getTimestamp() + "", huaweiMap.addTileOverlay(new com.huawei.hms.maps.model.TileOverlayOptions()
                            .tileProvider(new HMSCachingUrlTileProvider(getContext(), tileType == TILE_TYPE_RADAR_CLOUDS ? TILE_TYPE_CLOUDS : tileType, latestRadarTimestamp.getUrl()))
                            .zIndex(20)
                            .transparency(1.0f)
                            .fadeIn(false)));

                    if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                        secondaryLayers.put(latestRadarTimestamp.getTimestamp() + "", huaweiMap.addTileOverlay(new com.huawei.hms.maps.model.TileOverlayOptions()
                                .tileProvider(new HMSCachingUrlTileProvider(getContext(), TILE_TYPE_RADAR, latestRadarTimestamp.getUrl()))
                                .zIndex(10)
                                .transparency(1.0f)
                                .fadeIn(false)));
                    }
                }
            } else {
                // One primary overlay per timeline entry, read from tileInfos at the same index.
                for (int i = 0; i < timestamps.size(); i++) {

                    String timeStamp = tileInfos.get(i).getTimestamp() + "";
                    String tileUrl = tileInfos.get(i).getUrl();

                    if (googleMap != null && ServicesAvailability.isGoogleServicesAvailable(getContext())) {
                        // For radar+clouds the primary layer is built with the radar type and the
                        // clouds come from the secondary layer; other radar-family types pass
                        // their own type.
                        layers.put(timeStamp, googleMap.addTileOverlay(new TileOverlayOptions()
                                .tileProvider(new GMSCachingUrlTileProvider(getContext(), tileType == TILE_TYPE_RADAR_CLOUDS ? TILE_TYPE_RADAR : tileType, tileUrl))
                                .zIndex(20)
                                .transparency(1.0f)
                                .fadeIn(false)));

                        if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                            // Guards against a shorter satellite list: with 12 radar and 8
                            // satellite entries, frames 8 to 11 get no secondary overlay.
                            if (i < secondaryTileInfos.size()) {
                                String secondaryTimeStamp = secondaryTileInfos.get(i).getTimestamp() + "";
                                String secondaryTileUrl = secondaryTileInfos.get(i).getUrl();

                                secondaryLayers.put(secondaryTimeStamp, googleMap.addTileOverlay(new TileOverlayOptions()
                                        .tileProvider(new GMSCachingUrlTileProvider(getContext(), TILE_TYPE_CLOUDS, secondaryTileUrl))
                                        .zIndex(10)
                                        .transparency(1.0f)
                                        .fadeIn(false)));
                            }
                        }

                    } else if (huaweiMap != null && ServicesAvailability.isHuaweiServicesAvailable(getContext())) {
                        layers.put(timeStamp, huaweiMap.addTileOverlay(new com.huawei.hms.maps.model.TileOverlayOptions()
                                .tileProvider(new HMSCachingUrlTileProvider(getContext(), tileType == TILE_TYPE_RADAR_CLOUDS ? TILE_TYPE_RADAR : tileType, tileUrl))
                                .zIndex(20)
                                .transparency(1.0f)
                                .fadeIn(false)));

                        if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                            if (i < secondaryTileInfos.size()) {
                                String secondaryTimeStamp = secondaryTileInfos.get(i).getTimestamp() + "";
                                String secondaryTileUrl = secondaryTileInfos.get(i).getUrl();

                                secondaryLayers.put(secondaryTimeStamp, huaweiMap.addTileOverlay(new com.huawei.hms.maps.model.TileOverlayOptions()
                                        .tileProvider(new HMSCachingUrlTileProvider(getContext(), TILE_TYPE_CLOUDS, secondaryTileUrl))
                                        .zIndex(10)
                                        .transparency(1.0f)
                                        .fadeIn(false)));
                            }
                        }
                    }
                }
            }


            // For the radar family the listener hears of completion as soon as the overlays are
            // added, on the thread that called prefetch.
            if(animationListener != null){
                animationListener.onPrefetchFinished();
            }
        } else {
            // The new executor is recorded before submitting, so a later prefetch can shut it down
            // and stop this loop.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            prefetchExecutor = executor;
            executor.submit(() -> {
                for (int i = 0; i < timestamps.size(); i++) {

                    // A newer prefetch has shut this executor down, so this loop ends here.
                    if (executor.isShutdown()) {
                        return;
                    }

                    // getContext and getActivity return null once the fragment is detached, and
                    // both are needed below.
                    if (getContext() == null || getActivity() == null) {
                        // The fragment is detached, stop the prefetching
                        prefetchExecutor = null;
                        return;
                    }

                    String timeStamp = timestamps.get(i);

                    // SIZE_ORIGINAL asks Glide for the full-size image. The AUTOMATIC disk cache
                    // lets a repeated prefetch of the same URL come from disk.
                    FutureTarget<Bitmap> futureTarget = Glide.with(getContext())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .load(TileUrlUtils.getTileUrl(tileType, timeStamp))
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                    try {
                        // Blocks this background thread until the image is downloaded and decoded;
                        // a failure throws and skips only this frame.
                        Bitmap bitmap = futureTarget.get();
                        float transparency = 1.0f;
                        // The first frame is added at 0.3 so something is visible while the rest
                        // load; all later frames start hidden.
                        if (i == 0) {
                            transparency = 0.3f;
                        }

                        float finalTransparency = transparency;
                        getActivity().runOnUiThread(() -> {
                            // Checked again on the UI thread, because a newer prefetch may have
                            // cleared the overlays between this download and this post; without
                            // the check a stale overlay would be added to the new set.
                            if (executor.isShutdown()) return;
                            if (ServicesAvailability.isGoogleServicesAvailable(getContext())) {
                                // The image is stretched over these fixed corners; the Huawei
                                // branch below uses the same corners.
                                LatLngBounds bounds = new LatLngBounds(new LatLng(32.29294399954252, -13.728378577367142), new LatLng(62.18922133295728, 37.423965172632855));
                                GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                                        .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                                        .positionFromBounds(bounds)
                                        .transparency(finalTransparency);
                                layers.put(timeStamp, googleMap.addGroundOverlay(groundOverlayOptions));
                            } else if (ServicesAvailability.isHuaweiServicesAvailable(getContext())){
                                com.huawei.hms.maps.model.LatLngBounds bounds = new com.huawei.hms.maps.model.LatLngBounds(new com.huawei.hms.maps.model.LatLng(32.29294399954252, -13.728378577367142), new com.huawei.hms.maps.model.LatLng(62.18922133295728, 37.423965172632855));
                                com.huawei.hms.maps.model.GroundOverlayOptions groundOverlayOptions = new com.huawei.hms.maps.model.GroundOverlayOptions()
                                        .image(com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap))
                                        .positionFromBounds(bounds)
                                        .transparency(finalTransparency);
                                layers.put(timeStamp, huaweiMap.addGroundOverlay(groundOverlayOptions));
                            }
                        });

                    } catch (Exception e) {
                    }

                    Log.d(TAG, "Downloaded tile  " + timeStamp);

                    // After the sixth frame (index 5) the listener is told prefetch has finished,
                    // so playback can start while the rest download. With five or fewer
                    // timestamps, or when the loop ends early, it is never called.
                    if (i == 5) {
                        getActivity().runOnUiThread(() -> {
                            if (animationListener != null) {
                                animationListener.onPrefetchFinished();
                            }
                        });
                    }
                }
                // Clearing the reference lets the next prefetch call know that no executor is
                // running, unless a newer prefetch has already replaced it.
                if (prefetchExecutor == executor) {
                    prefetchExecutor = null;
                }
            });
        }
    }

    /**
     * With enable true it limits the Google camera target to a box chosen by the current zoom and
     * fixes zoom to 5.3–12. Above zoom 6.55 the first, larger box applies; at 6.55 or below the
     * smaller one does. onCameraIdle calls it again for non-radar types, so the box follows the
     * zoom. With enable false it removes the target box and the zoom limits.
     */
    private void setMapBoundsLimit(boolean enable) {

        if (enable) {
            if (googleMap != null) {
                LatLngBounds limitBounds;
                if (googleMap.getCameraPosition().zoom > 6.55) {
                    limitBounds = new LatLngBounds(new LatLng(36.0013470517671, -9.070175452367142), new LatLng(58.998852102626614, 30.656387047632858));
                } else {
                    limitBounds = new LatLngBounds(new LatLng(42.024068, -6.130502), new LatLng(55.222745349995925, 27.580215172632858));
                }

                googleMap.setLatLngBoundsForCameraTarget(limitBounds);

                float min = 5.3f;
                float max = 12.0f;
                googleMap.setMinZoomPreference(min);
                googleMap.setMaxZoomPreference(max);
            }
        } else {
            if (googleMap != null) {
                googleMap.setLatLngBoundsForCameraTarget(null);
                googleMap.resetMinMaxZoomPreference();
            }
        }
    }

    /**
     * Uses the metadata bounding box as the camera-target limit; when there is none, all limits
     * are removed first. The metadata minimum zoom and a maximum of 12 are then applied.
     * radarMetadata must be non-null.
     */
    private void setMapBoundsLimitForRadar() {
        if (radarMetadata.getBoundingBox() == null) {
            setMapBoundsLimit(false);
        } else {
            RadarBoundingBox boundingBox = radarMetadata.getBoundingBox();
            if (googleMap != null) {
                LatLngBounds limitBounds = new LatLngBounds(new LatLng(boundingBox.getMinLat(), boundingBox.getMinLon()), new LatLng(boundingBox.getMaxLat(), boundingBox.getMaxLon()));
                googleMap.setLatLngBoundsForCameraTarget(limitBounds);
            }
        }

        if (googleMap != null) {
            float min = (float) radarMetadata.getMinZoom();
            float max = 12.0f;
            googleMap.setMinZoomPreference(min);
            googleMap.setMaxZoomPreference(max);
            // This static is shared state that TileUrlUtils holds; the cast truncates, so a max
            // zoom of 9.7 is stored as 9. It is only written when a Google map exists.
            TileUrlUtils.TARGET_ZOOM = (int) radarMetadata.getMaxZoom();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout supplies the R.id.map container that insertFragmentMap replaces.
        return inflater.inflate(R.layout.overlay_tile_radar_map_view, container, false);
    }

    /**
     * Shows exactly one frame: every primary and secondary overlay is hidden, then the one at
     * position is revealed. Tile overlays use the metadata transparencies and ground overlays 0.3.
     * A position past the end becomes 0. animationPosition is set to that position, so a following
     * changeTilePosition shows the same frame again.
     */
    public void changeTile(int position) {
        if (timestamps != null && timestamps.size() != 0) {
            // hide all layers before showing the selected one

            for (Object layer : layers.values()) {
                if (layer instanceof TileOverlay) {
                    TileOverlay overlay = (TileOverlay) layer;
                    overlay.setTransparency(1.0f);
                } else if (layer instanceof GroundOverlay) {
                    GroundOverlay overlay = (GroundOverlay) layer;
                    overlay.setTransparency(1.0f);
                } else if (layer instanceof com.huawei.hms.maps.model.TileOverlay) {
                    com.huawei.hms.maps.model.TileOverlay overlay = (com.huawei.hms.maps.model.TileOverlay) layer;
                    overlay.setTransparency(1.0f);
                } else if (layer instanceof com.huawei.hms.maps.model.GroundOverlay) {
                    com.huawei.hms.maps.model.GroundOverlay overlay = (com.huawei.hms.maps.model.GroundOverlay) layer;
                    overlay.setTransparency(1.0f);
                }
            }

            for (Object layer : secondaryLayers.values()) {
                if (layer instanceof TileOverlay) {
                    TileOverlay overlay = (TileOverlay) layer;
                    overlay.setTransparency(1.0f);
                } else if (layer instanceof GroundOverlay) {
                    GroundOverlay overlay = (GroundOverlay) layer;
                    overlay.setTransparency(1.0f);
                } else if (layer instanceof com.huawei.hms.maps.model.TileOverlay) {
                    com.huawei.hms.maps.model.TileOverlay overlay = (com.huawei.hms.maps.model.TileOverlay) layer;
                    overlay.setTransparency(1.0f);
                } else if (layer instanceof com.huawei.hms.maps.model.GroundOverlay) {
                    com.huawei.hms.maps.model.GroundOverlay overlay = (com.huawei.hms.maps.model.GroundOverlay) layer;
                    overlay.setTransparency(1.0f);
                }
            }

            // Handles the animationPosition == size case passed from playStopAnimation after the
            // last frame.
            if (position >= timestamps.size()) {
                position = 0;
            }

            if (layers.get(timestamps.get(position)) != null) {
                Object layer = layers.get(timestamps.get(position));
                if (layer instanceof TileOverlay) {
                    TileOverlay overlay = (TileOverlay) layer;
                    overlay.setTransparency(radarTransparency);
                } else if (layer instanceof GroundOverlay) {
                    GroundOverlay overlay = (GroundOverlay) layer;
                    overlay.setTransparency(0.3f);
                } else if (layer instanceof com.huawei.hms.maps.model.TileOverlay) {
                    com.huawei.hms.maps.model.TileOverlay overlay = (com.huawei.hms.maps.model.TileOverlay) layer;
                    overlay.setTransparency(radarTransparency);
                } else if (layer instanceof com.huawei.hms.maps.model.GroundOverlay) {
                    com.huawei.hms.maps.model.GroundOverlay overlay = (com.huawei.hms.maps.model.GroundOverlay) layer;
                    overlay.setTransparency(0.3f);
                }
            }

            // The secondary layer is found by the primary timestamp, so it is shown only where
            // both timelines share that key.
            if (secondaryLayers.get(timestamps.get(position)) != null) {
                Object secondaryLayer = secondaryLayers.get(timestamps.get(position));
                if (secondaryLayer instanceof TileOverlay) {
                    TileOverlay secondaryOverlay = (TileOverlay) secondaryLayer;
                    secondaryOverlay.setTransparency(satelliteTransparency);
                } else if (secondaryLayer instanceof GroundOverlay) {
                    GroundOverlay secondaryOverlay = (GroundOverlay) secondaryLayer;
                    secondaryOverlay.setTransparency(0.3f);
                } else if (secondaryLayer instanceof com.huawei.hms.maps.model.TileOverlay) {
                    com.huawei.hms.maps.model.TileOverlay secondaryOverlay = (com.huawei.hms.maps.model.TileOverlay) secondaryLayer;
                    secondaryOverlay.setTransparency(satelliteTransparency);
                } else if (secondaryLayer instanceof com.huawei.hms.maps.model.GroundOverlay) {
                    com.huawei.hms.maps.model.GroundOverlay secondaryOverlay = (com.huawei.hms.maps.model.GroundOverlay) secondaryLayer;
                    secondaryOverlay.setTransparency(0.3f);
                }
            }

            animationPosition = position;
        }
    }

    /**
     * Called from the Timer thread and posts to the UI thread, since map objects must be changed
     * on the main thread. It reveals the frame at animationPosition, hides the frame before it,
     * reports the position and advances.
     */
    public void changeTilePosition() {
        if (timestamps != null && getActivity() != null) {
            getActivity().runOnUiThread(() -> {

                // Checked again inside the post, because the timeline can be replaced between
                // scheduling and running.
                if (timestamps != null && timestamps.size() != 0) {

                    // Wrap example: with 10 frames and loop index 3, after frame 9
                    // animationPosition is 10, so index becomes 3.
                    int index = animationPosition;
                    if (index >= timestamps.size()) {
                        index = getLoopRestartPosition();
                    }

                    // In the normal case the previous frame is index - 1, for example 4 gives 3.
                    // After a wrap it is the last frame: with animationPosition 10 and size 10 it
                    // is 9. At start, index 0 gives -1, which the next check turns into the last
                    // frame.
                    int prev = animationPosition < timestamps.size() ? index - 1 : timestamps.size() - 1;
                    if (prev < 0) {
                        prev = timestamps.size() - 1;
                    }

                    if (googleMap != null) {

                        if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
                            // The casts rely on the type split: radar-family maps hold only tile
                            // overlays, the other types only ground overlays.
                            TileOverlay overlay = (TileOverlay) layers.get(timestamps.get(index));
                            TileOverlay prevOverlay = (TileOverlay) layers.get(timestamps.get(prev));

                            if (overlay != null) {
                                overlay.setTransparency(radarTransparency);
                            }

                            if (prevOverlay != null) {
                                prevOverlay.setTransparency(1.0f);
                            }

                            if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                                TileOverlay secondaryOverlay = (TileOverlay) secondaryLayers.get(timestamps.get(index));
                                TileOverlay prevSecondaryOverlay = (TileOverlay) secondaryLayers.get(timestamps.get(prev));

                                if (secondaryOverlay != null) {
                                    secondaryOverlay.setTransparency(satelliteTransparency);
                                }

                                if (prevSecondaryOverlay != null) {
                                    prevSecondaryOverlay.setTransparency(1.0f);
                                }
                            }
                        } else {
                            GroundOverlay overlay = (GroundOverlay) layers.get(timestamps.get(index));
                            GroundOverlay prevOverlay = (GroundOverlay) layers.get(timestamps.get(prev));

                            if (overlay != null) {
                                overlay.setTransparency(0.3f);
                            }

                            if (prevOverlay != null) {
                                prevOverlay.setTransparency(1.0f);
                            }
                        }
                    } else if (huaweiMap != null) {
                        if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
                            com.huawei.hms.maps.model.TileOverlay overlay = (com.huawei.hms.maps.model.TileOverlay) layers.get(timestamps.get(index));
                            com.huawei.hms.maps.model.TileOverlay prevOverlay = (com.huawei.hms.maps.model.TileOverlay) layers.get(timestamps.get(prev));

                            if (overlay != null) {
                                overlay.setTransparency(radarTransparency);
                            }

                            if (prevOverlay != null) {
                                prevOverlay.setTransparency(1.0f);
                            }

                            if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                                com.huawei.hms.maps.model.TileOverlay secondaryOverlay = (com.huawei.hms.maps.model.TileOverlay) secondaryLayers.get(timestamps.get(index));
                                com.huawei.hms.maps.model.TileOverlay prevSecondaryOverlay = (com.huawei.hms.maps.model.TileOverlay) secondaryLayers.get(timestamps.get(prev));

                                if (secondaryOverlay != null) {
                                    secondaryOverlay.setTransparency(satelliteTransparency);
                                }

                                if (prevSecondaryOverlay != null) {
                                    prevSecondaryOverlay.setTransparency(1.0f);
                                }
                            }
                        } else {
                            com.huawei.hms.maps.model.GroundOverlay overlay = (com.huawei.hms.maps.model.GroundOverlay) layers.get(timestamps.get(index));
                            com.huawei.hms.maps.model.GroundOverlay prevOverlay = (com.huawei.hms.maps.model.GroundOverlay) layers.get(timestamps.get(prev));

                            if (overlay != null) {
                                overlay.setTransparency(0.3f);
                            }

                            if (prevOverlay != null) {
                                prevOverlay.setTransparency(1.0f);
                            }
                        }
                    }

                    if (animationListener != null) {
                        animationListener.onPositionChange(timestamps.get(index), index);
                    }

                    // It may now equal timestamps.size(); the wrap is handled on the next tick.
                    animationPosition = index + 1;
                }
            });
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {

        if (googleMap != null) {
            initialZoom = googleMap.getCameraPosition().zoom;
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                if (!isAnimationStarted) {
                    isStopAnimationFromUserGesture = true;
                    stopAnimation();
                }
            }
        } else if (huaweiMap != null){
            initialZoom = huaweiMap.getCameraPosition().zoom;
            if (reason == 1) {
                if (!isAnimationStarted) {
                    isStopAnimationFromUserGesture = true;
                    stopAnimation();
                }
            }
        }
    }

    @Override
    public void onCameraIdle() {
        if (firstLoad) {
            prefetch();
        }

        if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {

        } else {
            setMapBoundsLimit(true);
        }

        if (geoJsonLayer != null) {
            if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
                if (getActualMapCenter().zoom > 7 && isGeoJsonLayerVisible) {
                    geoJsonLayer.removeLayerFromMap();
                    isGeoJsonLayerVisible = false;
                } else if (getActualMapCenter().zoom <= 7 && !isGeoJsonLayerVisible) {
                    geoJsonLayer.addLayerToMap();
                    isGeoJsonLayerVisible = true;

                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void setEyeMenuSettings() {
        if (googleMap != null) {
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.setMyLocationEnabled(false);
        } else if (huaweiMap != null){
            huaweiMap.getUiSettings().setScrollGesturesEnabled(false);
            huaweiMap.getUiSettings().setZoomGesturesEnabled(false);
            huaweiMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
        if (ServicesAvailability.isGoogleServicesAvailable(getContext())) {
            if (googleMap != null) {
                googleMap.stopAnimation();
                googleMap.clear();
            }
            if (supportMapFragment != null) {
                supportMapFragment.onPause();
                if (supportMapFragment.getView() != null) {
                    supportMapFragment.getView().setVisibility(View.GONE);
                }
            }
        } else if (ServicesAvailability.isHuaweiServicesAvailable(getContext())) {
            if (huaweiMap != null) {
                huaweiMap.stopAnimation();
                huaweiMap.clear();
            }
            if (hmsSupportMapFragment != null) {
                hmsSupportMapFragment.onPause();
                if (hmsSupportMapFragment.getView() != null) {
                    hmsSupportMapFragment.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (supportMapFragment != null) {
            supportMapFragment.onResume();
            if (supportMapFragment.getView() != null) {
                supportMapFragment.getView().setVisibility(View.VISIBLE);
                initMap();
            }
        } else if (hmsSupportMapFragment != null) {
            hmsSupportMapFragment.onResume();
            if (hmsSupportMapFragment.getView() != null) {
                hmsSupportMapFragment.getView().setVisibility(View.VISIBLE);
                initMap();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (supportMapFragment != null) {
            supportMapFragment.onStop();
        } else if (hmsSupportMapFragment != null) {
            hmsSupportMapFragment.onStop();
        }
    }

    /**
     * Acts as a play/pause toggle. While the gesture flag is set, a press calls changeTile on the
     * current position instead of starting; startAnimation is the only place that clears the flag.
     */
    public void playStopAnimation() {

        if (!isAnimationStarted) {
            if (isStopAnimationFromUserGesture) {
                changeTile(animationPosition);
            } else {
                startAnimation();
            }
        } else {
            stopAnimation();
        }
    }

    /**
     * Reveals the latest non-forecast frame, and its secondary frame for radar+clouds, without
     * hiding the others; it acts only for the radar family.
     */
    public void showLatestRadarTile() {
        if (latestRadarTimestamp != null) {
            if (googleMap != null) {
                if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
                    TileOverlay overlay = (TileOverlay) layers.get(latestRadarTimestamp.getTimestamp() + "");
                    if (overlay != null) {
                        overlay.setTransparency(radarTransparency);
                    }
                    if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                        TileOverlay secondaryOverlay = (TileOverlay) secondaryLayers.get(latestRadarTimestamp.getTimestamp() + "");
                        if (secondaryOverlay != null) {
                            secondaryOverlay.setTransparency(satelliteTransparency);
                        }
                    }
                }
            } else if (huaweiMap != null) {
                if (tileType == TILE_TYPE_RADAR || tileType == TILE_TYPE_CLOUDS || tileType == TILE_TYPE_RADAR_CLOUDS) {
                    com.huawei.hms.maps.model.TileOverlay overlay = (com.huawei.hms.maps.model.TileOverlay) layers.get(latestRadarTimestamp.getTimestamp() + "");
                    if (overlay != null) {
                        overlay.setTransparency(radarTransparency);
                    }
                    if (tileType == TILE_TYPE_RADAR_CLOUDS) {
                        com.huawei.hms.maps.model.TileOverlay secondaryOverlay = (com.huawei.hms.maps.model.TileOverlay) secondaryLayers.get(latestRadarTimestamp.getTimestamp() + "");
                        if (secondaryOverlay != null) {
                            secondaryOverlay.setTransparency(satelliteTransparency);
                        }
                    }
                }
            }
        }
    }

    /**
     * The animationTimer check keeps a second call from starting a second timer. The first tick
     * runs at once, then one tick every ANIMATION_INTERVAL on the Timer thread, each posting
     * changeTilePosition to the UI thread.
     */
    public void startAnimation() {
        if (!isMapFirstRenderDone) {
            // Se la mappa non è ancora pronta, aspetta e riprova
            new Handler().postDelayed(() -> startAnimation(), 100);
            return;
        }
        if (animationTimer != null) {
            return;
        }
        isAnimationStarted = true;
        isStopAnimationFromUserGesture = false;
        if (animationListener != null) {
            animationListener.onPlay(animationPosition);
        }

        animationTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                changeTilePosition();
            }
        };

        animationTimer.scheduleAtFixedRate(timerTask, 0, ANIMATION_INTERVAL);
    }

    /**
     * Frame duration in milliseconds, which is about 1.4 frames per second.
     */
    private final long ANIMATION_INTERVAL = 700;

    /**
     * Synchronized with other calls to it. The listener hears onPause only when a timer was
     * actually running, with the index of the next frame to show.
     */
    public synchronized void stopAnimation() {
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
            isAnimationStarted = false;
            if (animationListener != null) {
                animationListener.onPause(animationPosition);
            }
        }
    }

    public void setOnMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    public boolean isAnimationStarted() {
        return isAnimationStarted;
    }

    public void setOnAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Sets the type without rebuilding anything; it is meant for use before the view is created.
     */
    public void setTileType(int tileType) {
        this.tileType = tileType;
    }

    /**
     * Switches the type on a live map by rebuilding the timeline and overlays without inserting a
     * new map fragment.
     */
    public void changeTileType(int tileType) {
        this.tileType = tileType;
        initTileType(false);
    }

    public void setCenterMap(float lat, float lon, float zoomLevel) {
        setCenterMap(lat, lon, zoomLevel, false, null);
    }

    /**
     * Moves the camera at once, with no animation. The optional marker uses hue 210; it is not
     * stored in layers, so clearCache leaves it, while the map clear in onPause removes it.
     */
    public void setCenterMap(float lat, float lon, float zoomLevel, boolean addMarker, String title) {

        if (googleMap != null) {

            if (addMarker) {
                googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.defaultMarker(210)).title(title));
            }

            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel);
            googleMap.moveCamera(center);
        } else if (huaweiMap != null){
            if (addMarker) {
                huaweiMap.addMarker(new com.huawei.hms.maps.model.MarkerOptions().position(new com.huawei.hms.maps.model.LatLng(lat, lon)).icon(com.huawei.hms.maps.model.BitmapDescriptorFactory.defaultMarker(210)).title(title));
            }

            com.huawei.hms.maps.CameraUpdate center = com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(new com.huawei.hms.maps.model.LatLng(lat, lon), zoomLevel);
            huaweiMap.moveCamera(center);
        }
    }

    /**
     * Sets the gesture flag itself when no animation runs, so a later play press re-shows the
     * current frame just as after a user gesture.
     */
    public void setCenterMapWithAnimation(float lat, float lon, float zoomLevel) {

        if (!isAnimationStarted) {
            isStopAnimationFromUserGesture = true;
        }

        if (googleMap != null) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel);
            googleMap.animateCamera(center);
        } else if (huaweiMap != null) {
            com.huawei.hms.maps.CameraUpdate center = com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(new com.huawei.hms.maps.model.LatLng(lat, lon), zoomLevel);
            huaweiMap.animateCamera(center);
        }
    }

    public void setTypeNormalMap() {

        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (huaweiMap != null){
            huaweiMap.setMapType(1);
        }
    }

    /**
     * Called from both onMapReady overloads, so terrain is the map type after each map setup.
     */
    public void setTypeTerrainMap() {
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (huaweiMap != null){
            huaweiMap.setMapType(3);
        }
    }

    public void setTypeSatelliteMap() {
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (huaweiMap != null){
            huaweiMap.setMapType(2);
        }
    }

    /**
     * Returns null until a map is ready. Callers in this file read .zoom without a null test, so
     * they run only once a map exists; for example the outline checks require geoJsonLayer, which
     * is set only after the Google map is ready.
     */
    public RadarMapsNewFragment.MapPosition getActualMapCenter() {
        if (googleMap != null) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            return new RadarMapsNewFragment.MapPosition(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
        } else if (huaweiMap != null){
            com.huawei.hms.maps.model.CameraPosition cameraPosition = huaweiMap.getCameraPosition();
            return new RadarMapsNewFragment.MapPosition(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
        }

        return null;
    }

    public int getTileType() {
        return tileType;
    }

    /**
     * Read only by prefetch, so the change takes effect at the next prefetch.
     */
    public void setShowOnlyLatestRadarTile(boolean showOnlyLatestRadarTile) {
        this.showOnlyLatestRadarTile = showOnlyLatestRadarTile;
    }

    /**
     * onPlay and onPause run on the thread calling start or stop. onPositionChange runs on the UI
     * thread. onPrefetchFinished runs on the prefetch caller's thread for the radar family and on
     * the UI thread after the sixth download for the other types.
     */
    public interface AnimationListener {

        void onPlay(int animationPosition);

        void onPause(int animationPosition);

        void onPositionChange(String timestamp, int position);

        void onPrefetchFinished();
    }

    /**
     * onMapReady gets the metadata, which can be null for non-radar types. onTileLayerChanged gets
     * the current timeline and latest tile after each map setup and each type switch.
     */
    public interface MapListener {
        void onMapReady(RadarMetadata radarMetadata);

        void onTileLayerChanged(ArrayList<String> timestamps, RadarTileInfo latestRadarTileInfo);
    }
}
