/*
 * Shows weather stations on a Google map and merges nearby ones into clusters whose label and
 * colour show their temperature, or the average temperature for a cluster. onCreateView reads the
 * arguments to pick a start mode: a saved map position, a location passed from a widget, or a
 * default view. onViewCreated attaches a SupportMapFragment and asks for the map. onMapReady then
 * sets the camera and map type, and loadMapAfterReady fetches the station list once before
 * setUpClusterer builds the clusters. The renderer stores each station as JSON in its marker
 * snippet, and getInfoWindow reads it back to fill the popup. onPause clears the map and onResume
 * asks for the map again, so the markers are rebuilt from the cached list.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.weather.Centralina;
import com.calterel.android.calterel.model.weather.CentralinaProperties;
import com.calterel.android.calterel.services.ServicesAvailability;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the map-ready callback, handles the actions in RadarMapsNewFragment's listener
 * interface (map type, camera position, centering on the user) and supplies the info window view
 * for station markers.
 */
public class CentralineMapFragment extends Fragment implements OnMapReadyCallback, RadarMapsNewFragment
        .RadarFragmentActionListener, GoogleMap.InfoWindowAdapter {

    /**
     * Argument keys written by newInstance; if LATITUDE is present and "map_position" is absent,
     * the widget start mode is chosen.
     */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String LOCATION_NAME = "LOCATION_NAME";
    private static final String TAG = "CentralineMap";

    /**
     * A new instance is made on every setUpClusterer call. Being non-null also tells
     * loadMapAfterReady that the station data has already been handled, so the markers can be
     * rebuilt after a resume.
     */
    private ClusterManager<CentralinaItem> clusterManager;
    private GoogleMap googleMap;
    private SupportMapFragment supportMapFragment;
    /**
     * Set only by the API success callback. If it stays null, setUpClusterer adds no items.
     */
    private List<Centralina> centraline;
    private ArrayList<CentralinaItem> centralineItems;
    private ViewGroup progressBar;

    /**
     * Start-mode state filled in onCreateView and read once in onMapReady to place the first
     * camera.
     */
    private RadarMapsNewFragment.MapPosition startMapPosition;
    private boolean isStartWithMapPosition = false;
    private boolean isStartFromExternalWidget = false;
    private float latitudeFromWidget;
    private float longitudeFromWidget;
    private String locationNameFromWidget;

    /**
     * Set before the request starts, so each fragment instance fetches the station list only once;
     * later map-ready calls reuse the cached list.
     */
    private boolean loaded = false;

    /**
     * getMapAsync later calls onMapReady. When Play services are unavailable, supportMapFragment
     * stays null and this does nothing.
     */
    private void initMap() {
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_centraline_map, container, false);

        // "map_position" is checked first, so a bundle holding both keys uses the saved position.
        // A bundle from newInstance holds only LATITUDE, LONGITUDE and LOCATION_NAME, so it takes
        // the widget branch.
        if (getArguments() != null && getArguments().containsKey("map_position")) {
            startMapPosition = (RadarMapsNewFragment.MapPosition) getArguments().getSerializable("map_position");
            isStartWithMapPosition = true;
        } else if (getArguments() != null && getArguments().containsKey(LATITUDE)) {
            //Entrato da widget
            latitudeFromWidget = getArguments().getFloat(LATITUDE);
            longitudeFromWidget = getArguments().getFloat(LONGITUDE);
            locationNameFromWidget = getArguments().getString(LOCATION_NAME);
            isStartFromExternalWidget = true;
        }

        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "centraline");

        progressBar = rootView.findViewById(R.id.progressBar);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        insertFragmentMap();
    }

    private void insertFragmentMap() {

        // Without Play services no map fragment is attached, onMapReady never runs and the
        // progress bar stays visible.
        if (ServicesAvailability.isGoogleServicesAvailable(getContext())) {
            // The existing instance is reused, so recreating the view reattaches the same map
            // fragment instead of making a second one.
            if (supportMapFragment == null) {
                supportMapFragment = new SupportMapFragment();
            }
            try {
                getChildFragmentManager().beginTransaction().replace(R.id.map, supportMapFragment).commit();
            } catch (Exception e) {
            }
        }

        initMap();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        try {
            // This call is inside its own try because it throws when location permission has not
            // been granted. The camera and map-type setup below still run in that case.
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
        }
        try {
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            this.googleMap.getUiSettings().setMapToolbarEnabled(false);

            CameraUpdate cameraUpdate = null;
            if (isStartWithMapPosition) {
                // A saved position also restores its map type, and both come from the same
                // MapPosition.
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(startMapPosition.latitude,
                        startMapPosition.longitude), startMapPosition.zoom);
                changeMapType(startMapPosition.mapType);
            } else if (isStartFromExternalWidget) {
                // The z-index of 100 draws the widget location above markers with a lower z-index,
                // such as the station markers, which use the default.
                this.googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitudeFromWidget, longitudeFromWidget))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .title(locationNameFromWidget).zIndex(100f));

                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeFromWidget,
                        longitudeFromWidget), 11.45f);
                // 2 selects terrain, because changeMapType maps every value other than 0 and 1 to
                // terrain.
                changeMapType(2);

            } else {
                //Coordinate Roma
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(41.90278244018555, 12.496365547180176), 5.3f);
                changeMapType(2);
            }
            // Each of the three branches sets cameraUpdate, so a camera move always happens unless
            // an earlier call threw.
            this.googleMap.moveCamera(cameraUpdate);

        } catch (Exception e) {
        }

        // Runs outside the try, so the stations still load even when the camera setup failed.
        loadMapAfterReady();
    }

    /**
     * The first call starts the fetch. Later calls come from onMapReady after a resume, and they
     * rebuild the clusterer only if a previous build exists, because onPause's clear() removed its
     * markers. If the first fetch has not finished yet, its onComplete will do the build.
     */
    private void loadMapAfterReady() {
        if (loaded) {
            if (clusterManager != null) {
                setUpClusterer();
            }
            return;
        }
        loaded = true;

        // The clusterer is built in onComplete rather than in success, so it is set up and the
        // progress bar hidden whenever the request reports completion; centraline stays null if
        // success never ran.
        WeatherApiManager.getInstance().getCentraline(new ApiCallback<List<Centralina>>() {
            @Override
            public void success(List<Centralina> data) {
                centraline = data;
            }

            @Override
            public void failure(String message) {
            }

            @Override
            public void onComplete() {
                setUpClusterer();
            }
        });
    }

    @Override
    public void changeMapType(int mapType) {
        if (googleMap != null) {
            if (mapType == 0) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (mapType == 1) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        }
    }

    @Override
    public RadarMapsNewFragment.MapPosition getActualMapCameraPosition() {
        if (googleMap != null) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            return new RadarMapsNewFragment.MapPosition(cameraPosition.target.latitude, cameraPosition.target
                    .longitude, cameraPosition.zoom);
        }
        return null;
    }

    /**
     * Entry point used for the widget start; the float coordinates become the azure marker and the
     * camera target in onMapReady.
     */
    public static CentralineMapFragment newInstance(float latitude, float longitude, String name) {
        Bundle args = new Bundle();
        args.putFloat(LATITUDE, latitude);
        args.putFloat(LONGITUDE, longitude);
        args.putString(LOCATION_NAME, name);

        CentralineMapFragment centralineMapFragment = new CentralineMapFragment();
        centralineMapFragment.setArguments(args);
        return centralineMapFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the embedded map and hides its view. onResume reverses both steps.
        if (ServicesAvailability.isGoogleServicesAvailable(getContext())) {

            if (googleMap != null) {
                googleMap.stopAnimation();
                // clear() removes every marker, and onPause hides the map view. The station
                // markers are added again by loadMapAfterReady when the map becomes ready again.
                googleMap.clear();
            }
            if (supportMapFragment != null) {
                supportMapFragment.onPause();

                if (supportMapFragment.getView() != null) {
                    supportMapFragment.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clustering item for one station. Its position is computed once, in the constructor, from the
     * station geometry.
     */
    private static class CentralinaItem implements ClusterItem {
        private final LatLng position;
        private Centralina centralina;

        @Override
        public String getTitle() {
            // Title and snippet both go through getProperties(), so a station without properties
            // would fail here.
            return centralina.getProperties().getStation();
        }

        @Override
        public String getSnippet() {
            return centralina.getProperties().getSource();
        }

        @Nullable
        @Override
        public Float getZIndex() {
            // Returning null leaves the marker at the default z-index.
            return null;
        }

        public CentralinaItem(Centralina centralina) {
            this.centralina = centralina;
            position = new LatLng(centralina.getGeometry().getLatitude(), centralina.getGeometry().getLongitude());
        }

        /**
         * Static accessor the renderer uses to get the station to serialize into the marker
         * snippet; it returns the same object as getCentralina.
         */
        static Centralina centralinaOf(CentralinaItem centralinaItem) {
            return centralinaItem.centralina;
        }

        public Centralina getCentralina() {
            return centralina;
        }

        @NonNull
        @Override
        public LatLng getPosition() {
            return position;
        }
    }

    /**
     * Called after the first fetch and on each later map-ready call. A fresh manager replaces the
     * map listeners set by the previous one. It needs googleMap and the map fragment's view to be
     * non-null.
     */
    private void setUpClusterer() {
        if (getContext() == null) {
            return;
        }

        clusterManager = new ClusterManager<>(getContext(), googleMap);
        // The view-based algorithm takes the map view's size in pixels, so the view must already
        // be laid out for the sizes to be meaningful.
        NonHierarchicalViewBasedAlgorithm algorithm = new NonHierarchicalViewBasedAlgorithm<CentralinaItem>(
                supportMapFragment.getView().getWidth(), supportMapFragment.getView().getHeight());
        // Items closer than this distance at the current zoom are merged; a larger value gives
        // fewer, larger clusters.
        algorithm.setMaxDistanceBetweenClusteredItems(30);
        clusterManager.setAlgorithm(algorithm);
        CentralinaRenderer centralinaRenderer = new CentralinaRenderer();
        clusterManager.setRenderer(centralinaRenderer);

        // The map's adapter is the MarkerManager, which passes requests on to the marker
        // collection's adapter. That makes getInfoWindow below run for station markers.
        clusterManager.getMarkerCollection().setInfoWindowAdapter(this);

        // Camera idle makes the manager recluster for the new view, and clicks go to the cluster
        // and marker listeners set below.
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());

        // When the items clusters inside of each other, we want to zoom into the cluster.
        clusterManager.setOnClusterClickListener(cluster -> {
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), googleMap
                        .getCameraPosition().zoom + 1));
            } catch (Exception e) {
            }
            return true;
        });

        clusterManager.getMarkerCollection().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                // After centering on the marker, scrollBy(0, -200) moves the camera up by 200
                // pixels, which leaves the marker below the middle of the screen with room for the
                // info window above it. Returning true stops the map from re-centering on its own.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                googleMap.moveCamera(CameraUpdateFactory.scrollBy(0, -200));
                marker.showInfoWindow();
                return true;
            }
        });

        clusterManager.getMarkerCollection().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(@NonNull Marker marker) {
                marker.hideInfoWindow();
            }
        });

        if (centraline != null) {
            for (Centralina centralina : centraline) {
                // Stations without a temperature are skipped because the renderer unboxes the
                // temperature for the label and for the cluster average, and a null would throw
                // there.
                if (centralina.getProperties().getTemperature() != null) {
                    CentralinaItem centralinaItem = new CentralinaItem(centralina);
                    clusterManager.addItem(centralinaItem);
                }
            }
        }
        // Starts the first render. The progress bar is hidden here even when no items were added.
        clusterManager.cluster();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The map fragment's view exists only after the child transaction has run. When it does,
        // initMap leads to onMapReady, which adds back the markers that onPause cleared.
        if (supportMapFragment != null) {

            supportMapFragment.onResume();

            if (supportMapFragment.getView() != null) {
                supportMapFragment.getView().setVisibility(View.VISIBLE);
                initMap();
            }

        }

    }

    @Override
    public void setMapCenterOnUserLocation() {
        // The location can be null before the first fix, and then nothing happens. Otherwise the
        // camera animates to zoom 12.
        Location location = com.calterel.android.calterel.manager.LocationManager.getInstance().getCurrentLocation();
        if (location != null && googleMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()), 12f);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    @Nullable
    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        // The station comes from the JSON that the renderer wrote into the snippet. Returning null
        // makes the map fall back to getInfoContents, which also returns null, so the default
        // window is shown.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.centraline_info_window, null);

        Gson gson = new Gson();
        Centralina centralina = gson.fromJson(marker.getSnippet(), Centralina.class);
        if (centralina == null) {
            return null;
        }
        CentralinaProperties properties = centralina.getProperties();
        ((TextView) view.findViewById(R.id.centraline_title)).setText(properties.getStation());
        ((TextView) view.findViewById(R.id.centraline_coords)).setText(getString(R.string.marker_info_coords,
                centralina.getGeometry().getLatitude(), centralina.getGeometry().getLongitude()));
        ((TextView) view.findViewById(R.id.centraline_altitude))
                .setText(getString(R.string.marker_info_altitude, properties.getAltitude()));

        // Hour:minute, then day/month. The time field shows an empty date when the station has no
        // local date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM");
        String date = "";
        if (properties.getLocalDate() != null)
            date = sdf.format(properties.getLocalDate());
        ((TextView) view.findViewById(R.id.centraline_time)).setText(getString(R.string.marker_info_time, date));
        ((TextView) view.findViewById(R.id.centraline_temperature))
                .setText(getString(R.string.marker_info_temperature, properties.getTemperature()));
        ((TextView) view.findViewById(R.id.centraline_precipitations))
                .setText(getString(R.string.marker_info_precipitations, properties.getPrecipation()));

        // Daily accumulation and wind speed each have their own string for a missing value,
        // instead of formatting a null.
        TextView textViewDailyPrecipitation = view.findViewById(R.id.centraline_precipitations_daily);
        if (properties.getPrecipitationDailyAccumulation() != null) {
            textViewDailyPrecipitation.setText(getString(R.string.marker_info_precipitations_daily,
                    properties.getPrecipitationDailyAccumulation()));
        } else {
            textViewDailyPrecipitation.setText(R.string.marker_info_precipitations_daily_null);
        }

        TextView textViewWind = view.findViewById(R.id.centraline_wind_speed);
        if (properties.getWindSpeedKmH() != null) {
            textViewWind.setText(getString(R.string.marker_info_wind, properties.getWindSpeedKmH()));
        } else {
            textViewWind.setText(R.string.marker_info_wind_null);
        }


        ((TextView) view.findViewById(R.id.centraline_source)).setText(getString(R.string.marker_info_source, StringUtils
                .capitalizeFirstLetter(properties.getSource())));
        return view;
    }

    @Nullable
    @Override
    public View getInfoContents(@NonNull Marker marker) {
        return null;
    }

    /**
     * Uses a single IconGenerator with one inflated label for every icon. setItemMarker changes
     * the label, and makeIcon then copies its current look into a bitmap, so those two calls must
     * stay paired with no other label change between them.
     */
    private class CentralinaRenderer extends DefaultClusterRenderer<CentralinaItem> {

        private final IconGenerator mIconGenerator = new IconGenerator(getContext());
        private final TextView markerLabel;

        public CentralinaRenderer() {
            // Built inside setUpClusterer after clusterManager is assigned, because the superclass
            // takes that field.
            super(getContext(), googleMap, clusterManager);
            View layout = getLayoutInflater().inflate(R.layout.marker_map_centralina, null);

            // With no generator background, only the label's own drawable background appears in
            // the icon.
            mIconGenerator.setBackground(null);
            mIconGenerator.setContentView(layout);

            markerLabel = layout.findViewById(R.id.marker_centralina_label);
        }

        @Override
        protected void onBeforeClusterRendered(@NonNull Cluster<CentralinaItem> cluster,
                                               @NonNull MarkerOptions markerOptions) {
            BitmapDescriptor icon = getClusterIcon(cluster);
            if (icon != null) {
                markerOptions.icon(icon);
            }

        }

        @Override
        protected void onClusterUpdated(@NonNull Cluster<CentralinaItem> cluster, @NonNull Marker marker) {
            BitmapDescriptor icon = getClusterIcon(cluster);
            if (icon != null) {
                marker.setIcon(icon);
            }
        }

        /**
         * Example: stations at 10, 12 and 17 give 39 / 3 = 13.0, which is shown and coloured as
         * 13. Clusters only reach this method with more than one item because of
         * shouldRenderAsCluster.
         */
        private BitmapDescriptor getClusterIcon(Cluster<CentralinaItem> cluster) {

            //calculating the average of temperature
            float totalTemperature = 0;
            for (CentralinaItem centralinaItem : cluster.getItems()) {
                totalTemperature += centralinaItem.getCentralina().getProperties().getTemperature();
            }
            float averageTemperature = totalTemperature / cluster.getItems().size();

            setItemMarker(averageTemperature);

            Bitmap markerBitmap = mIconGenerator.makeIcon();

            // Returning null leaves the marker with the icon it already has or the default one.
            if (markerBitmap == null || markerBitmap.isRecycled()) {
                return null;
            }

            return BitmapDescriptorFactory.fromBitmap(markerBitmap);
        }

        @Override
        protected boolean shouldRenderAsCluster(@NonNull Cluster cluster) {
            // A single station is always drawn as its own marker, with its own temperature.
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(@NonNull CentralinaItem item,
                                                   @NonNull MarkerOptions markerOptions) {
            markerOptions.icon(getItemIcon(item));
            markerOptions.title(item.getTitle());
            //salvo la centralina nella snippet come json
            Gson gson = new Gson();
            // The whole station is stored as JSON so that getInfoWindow can rebuild every field
            // from the marker alone.
            markerOptions.snippet(gson.toJson(CentralinaItem.centralinaOf(item)));
        }

        @Override
        protected void onClusterItemUpdated(@NonNull CentralinaItem item, @NonNull Marker marker) {
            marker.setIcon(getItemIcon(item));
            marker.setTitle(item.getTitle());
            //salvo la centralina nella snippet come json
            Gson gson = new Gson();
            marker.setSnippet(gson.toJson(CentralinaItem.centralinaOf(item)));
        }

        private BitmapDescriptor getItemIcon(CentralinaItem item) {

            setItemMarker(item.getCentralina().getProperties().getTemperature());
            return BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon());
        }

        /**
         * Without a context, the label keeps its previous text and colour.
         */
        private void setItemMarker(float temperature) {
            if (getContext() == null) {
                return;
            }
            // A comma in the formatted text becomes a dot, so a locale that writes "12,5" still
            // shows "12.5".
            markerLabel.setText(getResources().getString(R.string.marker_centralina,
                    temperature).replaceAll(",", "."));

            // mutate() stops the colour change from reaching other drawables that share the same
            // background state.
            GradientDrawable drawable = (GradientDrawable) markerLabel.getBackground().mutate();
            drawable.setColor(MeteoResourceUtil.getTemperatureValueColor(temperature, false));

            // Text is black only for temperatures strictly between -16 and 32, so 31.9 gives black
            // and 32 or -16 gives white.
            if (temperature > -16 && temperature < 32) {
                markerLabel.setTextColor(Color.BLACK);
            } else {
                markerLabel.setTextColor(Color.WHITE);
            }
        }

    }
}
