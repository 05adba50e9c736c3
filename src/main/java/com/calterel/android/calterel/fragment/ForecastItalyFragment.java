/*
 * Shows weather forecast symbols on a Google Maps or Huawei map and lets the user choose one of
 * four days. The map's zoom is mapped to one of four levels. Each time the camera stops, the
 * locations for that level that are visible and not yet loaded are fetched in one batch, and a
 * marker is drawn for each result. Locations for levels 0 to 2 come from Remote Config JSON. At
 * the deepest level, locations near the camera target are asked from the web service first. Shared
 * lists hold the markers already drawn and the requests still running, and a level change clears
 * both.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MarkerOptions;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoLocation;
import com.calterel.android.calterel.services.ServicesAvailability;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single fragment serves both map SDKs. Every map call checks googleMap first and then
 * huaweiMap, so only the map that has been delivered to onMapReady is used.
 */
public class ForecastItalyFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, com.huawei.hms.maps.OnMapReadyCallback, HuaweiMap.OnCameraIdleListener, RadarMapsNewFragment.RadarFragmentActionListener {

    private static final String TAG = "ForecastItaly";

    /**
     * Zoom thresholds, from closest to widest. ZOOM_LEVEL_1 is the maximum zoom and ZOOM_LEVEL_5
     * the minimum zoom allowed on the map. onCameraIdle uses the values in between to split the
     * range into levels 0 to 3.
     */
    private static float ZOOM_LEVEL_1 = 12;
    private static float ZOOM_LEVEL_2 = 10.5f;
    private static float ZOOM_LEVEL_3 = 8.5f;
    private static float ZOOM_LEVEL_4 = 6.7f;
    private static float ZOOM_LEVEL_5 = 5.3f;

    /**
     * At most one of googleMap and huaweiMap is expected to be set, depending on which map
     * fragment insertFragmentMap created.
     */
    private GoogleMap googleMap;
    private HuaweiMap huaweiMap;
    private ViewGroup progressBar;
    private TextView dayButton0;
    private TextView dayButton1;
    private TextView dayButton2;
    private TextView dayButton3;
    private com.google.android.gms.maps.SupportMapFragment supportMapFragment;
    private SupportMapFragment hmsSupportMapFragment;
    /**
     * Icon bitmaps keyed by forecast symbol code as a string, for example "7" or "107". Markers
     * look up their icon here by the symbol stored for the selected day.
     */
    private HashMap<String, Bitmap> markersImages;

    /**
     * Starts at -1 so that the first onCameraIdle always counts as a level change and sets the
     * scroll bounds.
     */
    private int currentZoomLevel = -1;
    /**
     * Index 0 to 3 into each LocationMarker's forecastSymbols array. It picks which day's icon a
     * marker shows.
     */
    private int currentSelectedDay = 0;

    /**
     * The narrower bounds limit the camera target at zoom level 0. The wider ones apply at every
     * deeper level and when centring on the user.
     */
    private com.google.android.gms.maps.model.LatLngBounds startMapBounds;
    private com.google.android.gms.maps.model.LatLngBounds zoomedMapBounds;
    private LatLngBounds hmsStartMapBounds;
    private LatLngBounds hmsZoomedMapBounds;

    /**
     * Candidate locations for zoom levels 0, 1 and 2, filled once by initLocations. The isLoaded
     * flag on each entry records whether it is already requested or drawn.
     */
    private ArrayList<LocationMarker> highLevelLocations;
    private ArrayList<LocationMarker> mediumLevelLocations;
    private ArrayList<LocationMarker> lowLevelLocations;
    /**
     * Locations found near the camera at level 3. The list is used only to skip duplicates by lid
     * and is cleared on each level change and each day change.
     */
    private ArrayList<LocationMarker> lowestLevelLocations;
    /**
     * Batch requests still running. onCameraIdle stops and drops them all when the level changes,
     * and a request removes itself once its response is handled.
     */
    private ArrayList<BaseForecastRequest> currentForecastRequest;

    /* Lista dei marker con i pronostici sulla mappa, divisi per livello di zoom */
    private ArrayList<Object>[] visibleMarkers;

    /**
     * Set together in onCreateView when a "map_position" argument is present. Both onMapReady
     * callbacks then start there instead of at the default centre and zoom.
     */
    private boolean isStartWithMapPosition = false;
    private RadarMapsNewFragment.MapPosition startMapPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forecast_italy, container, false);

        /* Recuperiamo la posizione di avvio */
        if(getArguments() != null && getArguments().containsKey("map_position")) {
            // The argument is cast straight to MapPosition. It must have been stored as that
            // Serializable type.
            startMapPosition = (RadarMapsNewFragment.MapPosition) getArguments().getSerializable("map_position");
            isStartWithMapPosition = true;
        }

        /* Analytics */
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "forecast.italy");

        this.progressBar = view.findViewById(R.id.progressBar);

        /* Impostiamo il listener del button di oggi */
        dayButton0 = view.findViewById(R.id.forecast_day_button_0);
        // Button 0 keeps the label from the layout and is not given the unselected background
        // here, unlike buttons 1 to 3.
        dayButton0.setOnClickListener(view1 -> dayButtonSelected(view1));

        /* Generiamo dinamicamente l'etichetta per i giorni della settimana */
        Calendar cal = Calendar.getInstance();

        dayButton1 = view.findViewById(R.id.forecast_day_button_1);
        dayButton1.setBackground(ThemeUtils.getForecastItalyButtonDrawable(getContext()));
        // The calendar is advanced one day before each label, so buttons 1, 2 and 3 show tomorrow,
        // the day after and three days ahead.
        cal.add(Calendar.DATE, 1);
        dayButton1.setText(formatDayLabel(cal.getTime()));
        dayButton1.setOnClickListener(view1 -> dayButtonSelected(view1));

        dayButton2 = view.findViewById(R.id.forecast_day_button_2);
        dayButton2.setBackground(ThemeUtils.getForecastItalyButtonDrawable(getContext()));
        cal.add(Calendar.DATE, 1);
        dayButton2.setText(formatDayLabel(cal.getTime()));
        dayButton2.setOnClickListener(view1 -> dayButtonSelected(view1));

        dayButton3 = view.findViewById(R.id.forecast_day_button_3);
        dayButton3.setBackground(ThemeUtils.getForecastItalyButtonDrawable(getContext()));
        cal.add(Calendar.DATE, 1);
        dayButton3.setText(formatDayLabel(cal.getTime()));
        dayButton3.setOnClickListener(view1 -> dayButtonSelected(view1));

        return view;
    }

    /**
     * Formatta la data in formato "EEEE d" rendendo la prima lettera maiuscola
     * @param date la data da formattare
     * @return una stringa che rappresenta l'etichetta del giorno
     */
    private String formatDayLabel(Date date) {
        // Uses the default locale, so the day name comes out in the device language. For example,
        // an Italian locale gives "lunedì 3", which becomes "Lunedì 3" after the first character
        // is upper-cased.
        SimpleDateFormat format = new SimpleDateFormat("EEEE d");
        String dateString = format.format(date);
        return dateString.substring(0,1).toUpperCase() + dateString.substring(1);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Also called again whenever getMapAsync is repeated, for example from onResume.
        this.googleMap = googleMap;

        // Resets all location lists and marker lists before the map is configured. onPause clears
        // the map, and this callback runs again after resume, so the lists must start empty to
        // match the bare map.
        loadMapAfterReady();

        // Enabling the my-location layer throws a SecurityException when location permission is
        // missing. It has its own try block so that the rest of the setup still runs.
        try {

            this.googleMap.setMyLocationEnabled(true);
        } catch ( Exception exception ) {}
        // Every step up to moveCamera shares one catch. If one call throws, the steps after it are
        // skipped, but the progress bar below is still hidden.
        try {
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.setOnCameraIdleListener(this);
            // Clamps zoom to the 5.3 to 12 range, so onCameraIdle normally sees only values
            // between ZOOM_LEVEL_5 and ZOOM_LEVEL_1.
            this.googleMap.setMaxZoomPreference(ZOOM_LEVEL_1);
            this.googleMap.setMinZoomPreference(ZOOM_LEVEL_5);

            // These bounds are assigned only here, so setting them in onCameraIdle relies on this
            // callback having run first.
            startMapBounds = new com.google.android.gms.maps.model.LatLngBounds(
                    new LatLng(38.998008, 8.84085),
                    new LatLng(44.522621, 16.3951)
            );

            zoomedMapBounds = new com.google.android.gms.maps.model.LatLngBounds(
                    new LatLng(35.449304, 5.335301),
                    new LatLng(48.007071, 19.123668)
            );

            /* Definiamo la posizione di avvio */
            CameraUpdate cameraUpdate;
            // A saved position also restores its map type, through the same codes that
            // changeMapType accepts.
            if (isStartWithMapPosition) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(startMapPosition.latitude, startMapPosition.longitude), startMapPosition.zoom);
                changeMapType(startMapPosition.mapType);
            } else {
                // The default start point is shown at the widest allowed zoom, which falls in zoom
                // level 0.
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(41.90278244018555, 12.496365547180176), ZOOM_LEVEL_5);
            }
            // moveCamera changes the view without animation. The camera-idle callback that follows
            // triggers the first forecast load.
            this.googleMap.moveCamera(cameraUpdate);

        } catch ( Exception exception ) {}

        // Hidden only after the map is ready, so the spinner stays up until onMapReady has run.
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Imposta il tipo di mappa (GoogleMap o HuaweiMap)
     */
    @Override
    public void changeMapType(int type) {
        // Type codes: 0 means normal, 1 means satellite, and any other value means terrain.
        // Nothing happens if neither map is ready yet.
        if (googleMap != null) {
            if(type == 0) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if(type == 1) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else{
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        } else if (huaweiMap != null) {
            if(type == 0) {
                // The same three type codes are converted to the numeric map-type constants that
                // HuaweiMap expects.
                huaweiMap.setMapType(1);
            } else if(type == 1) {
                huaweiMap.setMapType(2);
            } else{
                huaweiMap.setMapType(3);
            }
        }
    }

    @Override
    public RadarMapsNewFragment.MapPosition getActualMapCameraPosition() {
        // Reads the live camera target and zoom so another fragment can open at the same view. The
        // three-argument MapPosition carries no map type.
        if (googleMap != null) {
            CameraPosition mapCameraPosition = googleMap.getCameraPosition();
            return new RadarMapsNewFragment.MapPosition(mapCameraPosition.target.latitude, mapCameraPosition.target.longitude, mapCameraPosition.zoom);
        } else if (huaweiMap != null) {
            com.huawei.hms.maps.model.CameraPosition mapCameraPosition = huaweiMap.getCameraPosition();
            return new RadarMapsNewFragment.MapPosition(mapCameraPosition.target.latitude, mapCameraPosition.target.longitude, mapCameraPosition.zoom);
        }
        // Callers get null when no map has been delivered yet.
        return null;
    }

    /**
     * Il metodo chiamato per caricare i dati della mappa
     */
    private void loadMapAfterReady() {

        /* Reinizializziamo le liste delle locations e delle richieste */
        highLevelLocations = new ArrayList<>();
        mediumLevelLocations = new ArrayList<>();
        lowLevelLocations = new ArrayList<>();
        lowestLevelLocations = new ArrayList<>();
        currentForecastRequest = new ArrayList<>();

        // One marker list per zoom level, index 0 to 3. The element type is Object because the
        // lists hold either Google or Huawei Marker instances.
        visibleMarkers = new ArrayList[4];
        for (int i = 0; i < 4; i++) {
            visibleMarkers[i] = new ArrayList<>();
        }

        /* Carichiamo le posizioni */
        initLocations();

        /* Carichiamo l'immagine per ogni simbolo */
        markersImages = new HashMap<>();

        /* Range simboli previsioni meteo standard da 1 a 24 */
        for (int i = 1; i < 25; i++) {
            // Icons for symbol codes 1 to 24 are decoded from resources at the requested 40 by 40
            // size, once for each map setup.
            markersImages.put(""+i, Dips.decodeSampledBitmapFromResource(getResources(), MeteoResourceUtil.getWeatherIcon(getContext(), ""+i), 40, 40));
        }

        /* Ripetiamo per i simboli da 101 a 124 */
        for (int i = 101; i < 125; i++) {
            // Codes 101 to 124 get the same treatment, so the map holds 48 icons in total.
            markersImages.put(""+i, Dips.decodeSampledBitmapFromResource(getResources(), MeteoResourceUtil.getWeatherIcon(getContext(), ""+i), 40, 40));
        }

    }

    /**
     * Carica le posizioni per i vari livelli di zoom della mappa.
     */
    private void initLocations() {

        /* Andiamo a caricare i dati a partire dalla configurazione di firebase remote config */
        String locations = FirebaseRemoteConfigManager.getInstance().getForecastItalyLocationsMap();

        /* Trasformiamo la configurazione in un oggetto JSON */
        try {
            // If the JSON fails to parse or lacks "high" or "medium", the exception ends this
            // block. Any entries already added stay, and the rest of the lists stay empty.
            JSONObject jsonObject = new JSONObject(locations);

            /* Carichiamo le posizioni ad alto livello */
            JSONArray array = jsonObject.getJSONArray("high");
            // Each entry must have "lid", "nome", "lat" and "lon". A malformed entry throws and
            // stops loading all entries after it in this block.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                highLevelLocations.add(new LocationMarker(obj));
            }

            /* Carichiamo le posizioni a medio livello */
            JSONArray array2 = jsonObject.getJSONArray("medium");
            for (int i = 0; i < array2.length(); i++) {
                JSONObject obj = array2.getJSONObject(i);
                mediumLevelLocations.add(new LocationMarker(obj));
            }

        } catch (JSONException e) {}

        /* Carichiamo le posizioni a basso livello */
        String locationsLow = FirebaseRemoteConfigManager.getInstance().getForecastItalyLocationsMapLow();
        // The low-level list comes from a separate config value with its own try block, so a parse
        // failure above does not prevent it from loading.
        try {
            JSONObject jsonObject = new JSONObject(locationsLow);
            JSONArray array2 = jsonObject.getJSONArray("low");
            for (int i = 0; i < array2.length(); i++) {
                JSONObject obj = array2.getJSONObject(i);
                lowLevelLocations.add(new LocationMarker(obj));
            }
        } catch (JSONException e) {}
    }

    /**
     * Metodo privato per la gestione del click su uno dei button del giorno d'interesse
     */
    private void dayButtonSelected(View view) {

        /* assegno un drawable ai miei Textview */
        dayButton0.setBackground(ThemeUtils.getForecastItalyButtonDrawable(getContext()));
        // Every button is first reset to the unselected style. Only the clicked one then gets the
        // selected background and white text.
        dayButton0.setTextColor(ThemeUtils.getTextBaseColor(getContext()));
        dayButton1.setBackground(ThemeUtils.getForecastItalyButtonDrawable(getContext()));
        dayButton1.setTextColor(ThemeUtils.getTextBaseColor(getContext()));
        dayButton2.setBackground(ThemeUtils.getForecastItalyButtonDrawable(getContext()));
        dayButton2.setTextColor(ThemeUtils.getTextBaseColor(getContext()));
        dayButton3.setBackground(ThemeUtils.getForecastItalyButtonDrawable(getContext()));
        dayButton3.setTextColor(ThemeUtils.getTextBaseColor(getContext()));

        /* Determino il button cliccato */
        TextView buttonCliocked = null;
        // Buttons are matched by identity. Any view that is not button 0, 1 or 2 is treated as day
        // 3.
        if (view == dayButton0) {
            currentSelectedDay = 0;
            buttonCliocked = dayButton0;
        } else if (view == dayButton1) {
            currentSelectedDay = 1;
            buttonCliocked = dayButton1;
        } else if (view == dayButton2) {
            currentSelectedDay = 2;
            buttonCliocked = dayButton2;
        } else {
            currentSelectedDay = 3;
            buttonCliocked = dayButton3;
        }

        /* assegno il drawable alla view cliccata */
        buttonCliocked.setBackgroundResource(R.drawable.forecast_italy_button_selected);
        buttonCliocked.setTextColor(Color.WHITE);

        /* Ricarichiamo le icone in mappa con quelle relative al giorno d'interesse */
        for (int i = 0; i < 4; i++) {
            // Redraws every visible marker so its icon reflects the new currentSelectedDay. The
            // LocationMarker is read back from the marker's tag.
            for (int j = 0; j < visibleMarkers[i].size(); j++) {
                if (googleMap != null) {
                    /* Recuperiamo il marker e la location associata e rimuoviamo il marker */
                    Marker marker = (Marker) visibleMarkers[i].get(j);
                    LocationMarker location = (LocationMarker) marker.getTag();
                    marker.remove();
                    // Removing at j and inserting the new marker at j keeps the list size and
                    // order, so the loop index still points at the next marker.
                    visibleMarkers[i].remove(j);

                    /* Ripristiniamo i marker sulla mappa */
                    if (location != null) {
                        // addMarkerOnMap reads forecastSymbols[currentSelectedDay], so
                        // currentSelectedDay must already be set at this point.
                        visibleMarkers[i].add(j, location.addMarkerOnMap());
                    }
                } else if (huaweiMap != null) {
                    /* Recuperiamo il marker e la location associata e rimuoviamo il marker */
                    com.huawei.hms.maps.model.Marker marker = (com.huawei.hms.maps.model.Marker) visibleMarkers[i].get(j);
                    LocationMarker location = (LocationMarker) marker.getTag();
                    marker.remove();
                    visibleMarkers[i].remove(j);

                    /* Ripristiniamo i marker sulla mappa */
                    if (location != null) {
                        visibleMarkers[i].add(j, location.addHMSMarkerOnMap());
                    }
                }
            }
        }

        /* Forziamo il ricaricamento dalla lista del livello piu basso */
        lowestLevelLocations.clear();

    }

    /**
     * Chiama la funzione {@link #loadForecastsForLocations(ArrayList)} che rappresenta il punto
     * di partenza delle richieste al webservice
     */
    private void loadForecast() {
        // At level 3 there is no preset list. Nearby locations are fetched from the web service
        // first, and their forecasts are requested when that response arrives.
        if (currentZoomLevel == 3) {
            LocationsRequest request = new LocationsRequest();
            request.startRequest();
        } else {
            /* Recuperiamo la lista in funzione del livello selezionato nella mappa */
            ArrayList<LocationMarker> locationList;
            // Level 0 uses the "high" list, level 1 the "medium" list, and level 2 the "low" list.
            if (currentZoomLevel == 0) {
                locationList = highLevelLocations;
            } else if (currentZoomLevel == 1) {
                locationList = mediumLevelLocations;
            } else {
                locationList = lowLevelLocations;
            }

            /* Creiamo l'array di locations da effettuare in richiesta */
            ArrayList<LocationMarker> requestedLocationList = new ArrayList<>();

            /* Se abbiamo google maps recuperiamo la posizione della mappa */
            if (googleMap != null) {
                /* Recuperiamo la regione visibile nella mappa */
                com.google.android.gms.maps.model.LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                /* Recuperare le locations contenute all'interno del bound */
                for (LocationMarker location : locationList) {
                    // Only locations inside the visible region that are not already loaded are
                    // requested. For example, a location already drawn at this level is skipped on
                    // the next pan.
                    if (bounds.contains(LocationMarker.getLatLng(location)) && !LocationMarker.isLoaded(location)) {
                        requestedLocationList.add(location);
                    }
                }
            } else if (huaweiMap != null) {
                /* Recuperiamo la regione visibile nella mappa */
                LatLngBounds bounds = huaweiMap.getProjection().getVisibleRegion().latLngBounds;

                /* Recuperare le locations contenute all'interno del bound (HMS) */
                for (LocationMarker location : locationList) {
                    if (bounds.contains(LocationMarker.getHmsLatLng(location)) && !LocationMarker.isLoaded(location)) {
                        requestedLocationList.add(location);
                    }
                }
            }

            /* Se non abbiamo nessun elemento restituiamo */
            if (requestedLocationList.size() == 0) {
                // When nothing new is visible, no request is made.
                return;
            }

            /* Richiediamo i pronostici per le location list passate */
            loadForecastsForLocations(requestedLocationList);
        }
    }

    /* Scomposta per riutilizzare il metodo nella richiesta di locations */
    private void loadForecastsForLocations(ArrayList<LocationMarker> requestedLocationList) {
        /* Ordiniamo in modo crescente */
        Collections.sort(requestedLocationList);

        /* Creiamo la richiesta per le locations passate */
        BatchForecastRequest request = new BatchForecastRequest(requestedLocationList, currentZoomLevel);
        // The request is registered before it starts, so a level change can stop it while its
        // response is still pending.
        currentForecastRequest.add(request);
        request.startRequest();
    }

    /**
     * Fetches locations around the camera target for zoom level 3. The results carry only a lid
     * and a name, so their coordinates come later from the forecast response.
     */
    private class LocationsRequest implements WSManager.WSManagerListener {
        @Override
        public void onWSResponse(Object response) {
            // Errors are ignored. If the result is empty, nothing is added and no forecast is
            // requested.
            MeteoLocation obj = (MeteoLocation) response;
            if (obj.getLocations().size() > 0) {
                ArrayList<LocationMarker> locationList = new ArrayList<>();
                for (Map<String, String> weatherLocation : obj.getLocations()) {
                    LocationMarker location = new LocationMarker();
                    // The "id" value must be a numeric string, otherwise parseInt throws.
                    LocationMarker.setLid(location, Integer.parseInt(weatherLocation.get("id")));
                    LocationMarker.setName(location, weatherLocation.get("nome"));

                    // contains compares by lid through LocationMarker.equals. A location already
                    // fetched since the last clear is left out of this batch.
                    if (!lowestLevelLocations.contains(location)) {
                        locationList.add(location);
                    }
                }

                // New locations are recorded before their forecasts are requested. A later idle at
                // the same level then skips them while the batch is still running.
                lowestLevelLocations.addAll(locationList);

                // The batch takes currentZoomLevel as it is when this response arrives, which is 3
                // unless the level changed meanwhile.
                loadForecastsForLocations(locationList);
            }
        }

        /**
         * Connection and service errors are ignored. The next camera idle at level 3 makes a new
         * request.
         */
        @Override
        public void onWSConnectionError() {
        }

        @Override
        public void onWSError(Exception e) {
        }

        /**
         * Uses the camera target, not the visible region, as the search point.
         */
        void startRequest() {
            if (googleMap != null) {
                LatLng point = googleMap.getCameraPosition().target;
                new WSManager(getContext(), this).getLocations(point.latitude, point.longitude, true);
            } else if (huaweiMap != null) {
                com.huawei.hms.maps.model.LatLng point = huaweiMap.getCameraPosition().target;
                new WSManager(getContext(), this).getLocations(point.latitude, point.longitude, true);
            }
        }
    }

    /**
     * Requests the current situation and daily forecasts for a group of locations in one call. It
     * fills in each location's four symbols and draws its marker in the list for the zoom level
     * where the request started.
     */
    private class BatchForecastRequest extends BaseForecastRequest implements WSManager.WSManagerListener {
        private ArrayList<LocationMarker> locationList;

        /**
         * requestedZoomLevel is fixed at creation, which decides which visibleMarkers list
         * receives the markers.
         */
        BatchForecastRequest(ArrayList<LocationMarker> locationList, int zoomLevel) {
            this.locationList = locationList;
            this.requestedZoomLevel = zoomLevel;
        }

        @Override
        public void onWSResponse(Object response) {
            // A stopped request drops its response. onCameraIdle has already cleared the list of
            // running requests and reset the loaded flags.
            if (isStopped) return;

            // Each forecast is matched to locations by lid. This takes one pass over the locations
            // for each forecast, so n forecasts and m locations cost n times m checks.
            List<Meteo> meteoList = (List<Meteo>) response;
            for (Meteo obj : meteoList) {
                for (LocationMarker location : locationList) {
                    try {
                        // Any exception while handling a match, such as a missing key, a bad
                        // number or a short daily list, is caught for that location only. The
                        // other locations are still drawn.
                        if (LocationMarker.getLid(location) == Integer.parseInt((String) obj.getLocalita().get("lid"))) {

                            /* Recuperiamo i dati di oggi */
                            Map situation = obj.getSituazione();
                            // Slot 0 holds today's symbol from the current situation. Slots 1 to 3
                            // hold daily entries 1 to 3, so daily entry 0 is not used.
                            LocationMarker.getForecastSymbols(location)[0] = (String) situation.get("simbolo");

                            /* Recuperiamo i dati del resto delle giornate */
                            List<Map<String, String>> daily = obj.getDaily();
                            LocationMarker.getForecastSymbols(location)[1] = daily.get(1).get("simbolo");
                            LocationMarker.getForecastSymbols(location)[2] = daily.get(2).get("simbolo");
                            LocationMarker.getForecastSymbols(location)[3] = daily.get(3).get("simbolo");

                            // Only locations created from a level-3 lookup lack coordinates. They
                            // take them from the response, with a comma decimal separator turned
                            // into a dot, so "45,07" becomes 45.07.
                            if (LocationMarker.getLatLng(location) == null) {
                                LocationMarker.setLatLng(location, new LatLng(Double.parseDouble(((String) obj.getLocalita().get("lat")).replace(",", ".")), Double.parseDouble(((String) obj.getLocalita().get("lon")).replace(",", "."))));
                                double lat = Double.parseDouble(((String) obj.getLocalita().get("lat")).replace(",", "."));
                                double lon = Double.parseDouble(((String) obj.getLocalita().get("lon")).replace(",", "."));

                                LocationMarker.setHmsLatLng(location, new com.huawei.hms.maps.model.LatLng(lat, lon));
                            }

                                // The marker is added to the list for the level when the request
                                // started, so onCameraIdle can remove it when the user zooms out
                                // past that level.
                                if (googleMap != null) {
                                    visibleMarkers[requestedZoomLevel].add(location.addMarkerOnMap());
                                } else if (huaweiMap != null) {
                                    visibleMarkers[requestedZoomLevel].add(location.addHMSMarkerOnMap());
                                }

                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Reached only when the response is not stopped. A stopped request was already removed
            // when onCameraIdle cleared the list.
            currentForecastRequest.remove(this);
        }

        @Override
        public void onWSConnectionError() {
            // Clearing isLoaded on failure lets the next camera idle request these locations
            // again.
            for (LocationMarker location : locationList) {
                LocationMarker.setLoaded(location, false);
            }
        }

        @Override
        public void onWSError(Exception e) {
            // Same as the connection-error case: the locations become eligible for a new request.
            for (LocationMarker location : locationList) {
                LocationMarker.setLoaded(location, false);
            }
        }

        @Override
        void startRequest() {
            // Flags are set before the call goes out, so an idle event while it is pending does
            // not request the same locations twice.
            ArrayList<Integer> lidList = new ArrayList<>();
            for (LocationMarker location : locationList) {
                lidList.add(LocationMarker.getLid(location));
                LocationMarker.setLoaded(location, true);
            }
            // One web service call carries every lid in this batch, in the order sorted by
            // loadForecastsForLocations.
            new WSManager(getContext(), this).getSituationsDaily(lidList, 0);
        }

        @Override
        void stopRequest() {
            // The response may still arrive later. The flag makes onWSResponse ignore it, and the
            // reset loaded flags let the locations be requested again.
            isStopped = true;
            for (LocationMarker location : locationList) {
                LocationMarker.setLoaded(location, false);
            }
        }
    }

    /**
     * Common handle for running requests, so onCameraIdle can stop them without knowing their
     * concrete type.
     */
    private abstract class BaseForecastRequest implements WSManager.WSManagerListener {
        boolean isStopped = false;
        int requestedZoomLevel;

        abstract void startRequest();
        abstract void stopRequest();
    }

    /**
     * A forecast location with its id, name, coordinates for both map SDKs, a loaded flag, and one
     * symbol code for each of the four days. Equality and ordering use only the lid.
     */
    private class LocationMarker implements Comparable<LocationMarker> {
        private int lid;
        private String name;
        private LatLng latLng = null;
        private com.huawei.hms.maps.model.LatLng hmsLatLng = null;
        private boolean isLoaded = false;

        /**
         * Index 0 is today and 1 to 3 are the following days, matching currentSelectedDay. Entries
         * stay null until a forecast response fills them.
         */
        private String[] forecastSymbols = new String[4];

        LocationMarker() { }

        /**
         * Used for the Remote Config lists. Both coordinate objects are built here, so these
         * locations can be drawn on either map.
         */
        LocationMarker(JSONObject locationJSON) throws JSONException {
            this.lid = locationJSON.getInt("lid");
            this.name = locationJSON.getString("nome");
            /* Le coordinate vengono ridotte a float prima di creare i punti */
            float lat = (float) locationJSON.getDouble("lat");
            float lon = (float) locationJSON.getDouble("lon");
            this.latLng = new LatLng(lat, lon);
            this.hmsLatLng = new com.huawei.hms.maps.model.LatLng(lat, lon);
        }

        /**
         * The static accessors take the instance as an argument and read or write its fields
         * directly. They have no side effects.
         */
        static int getLid(LocationMarker marker) {
            return marker.lid;
        }

        static String[] getForecastSymbols(LocationMarker marker) {
            return marker.forecastSymbols;
        }

        static void setLatLng(LocationMarker marker, LatLng latLng) {
            marker.latLng = latLng;
        }

        static LatLng getLatLng(LocationMarker marker) {
            return marker.latLng;
        }

        static void setHmsLatLng(LocationMarker marker, com.huawei.hms.maps.model.LatLng latLng) {
            marker.hmsLatLng = latLng;
        }

        static com.huawei.hms.maps.model.LatLng getHmsLatLng(LocationMarker marker) {
            return marker.hmsLatLng;
        }

        static void setLoaded(LocationMarker marker, boolean value) {
            marker.isLoaded = value;
        }

        static boolean isLoaded(LocationMarker marker) {
            return marker.isLoaded;
        }

        static void setLid(LocationMarker marker, int value) {
            marker.lid = value;
        }

        static void setName(LocationMarker marker, String value) {
            marker.name = value;
        }

        Marker addMarkerOnMap() {
            // The icon depends on the day selected when the marker is drawn. A later day change
            // redraws the marker through dayButtonSelected.
            Bitmap symbolBitmap = markersImages.get(forecastSymbols[currentSelectedDay]);
            Marker marker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .position(latLng)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(symbolBitmap))
                    .title(name)
                    .anchor(0.5f, 0.5f)
                    .alpha(0.8f));
            // The tag links a marker back to its location. Both dayButtonSelected and onCameraIdle
            // read it to redraw the marker or to reset its loaded flag.
            marker.setTag(this);
            return marker;
        }

        com.huawei.hms.maps.model.Marker addHMSMarkerOnMap() {
            // The Huawei version of addMarkerOnMap. It uses hmsLatLng and the same icon lookup,
            // anchor centring and alpha.
            Bitmap symbolBitmap = markersImages.get(forecastSymbols[currentSelectedDay]);
            com.huawei.hms.maps.model.Marker marker = huaweiMap.addMarker(new MarkerOptions()
                    .position(hmsLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(symbolBitmap))
                    .title(name)
                    .anchorMarker(0.5f, 0.5f)
                    .alpha(0.8f));
            marker.setTag(this);
            return marker;
        }

        /**
         * Two markers are equal when their lids match, whatever their names or coordinates.
         * contains in LocationsRequest relies on this.
         */
        @Override
        public boolean equals(@Nullable Object o) {
            if (o instanceof LocationMarker) {
                return this.lid == ((LocationMarker) o).lid;
            }
            return false;
        }

        @Override
        public int compareTo(LocationMarker o) {
            // Ascending order by lid. For example, lids 12, 5 and 9 sort to 5, 9, 12.
            return this.lid - o.lid;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map fragment is resumed and shown again, then getMapAsync runs once more. onMapReady
        // then rebuilds the state that onPause cleared.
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
    public void onPause() {
        super.onPause();
        // Chooses the branch by service availability, not by which map is set. When both services
        // are present, the Google branch runs, which matches insertFragmentMap.
        if (ServicesAvailability.isGoogleServicesAvailable(getContext())) {
            if (googleMap != null) {
                googleMap.stopAnimation();
                // Removes all markers from the map. The lists are rebuilt on the next onMapReady
                // after resume.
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
    public void onCameraIdle() {
        // Falls back to the widest zoom when no map is set, which maps to level 0.
        float zoom = ZOOM_LEVEL_5;
        if (googleMap != null) {
            zoom = googleMap.getCameraPosition().zoom;
        } else if (huaweiMap != null) {
            zoom = huaweiMap.getCameraPosition().zoom;
        }

        int newZoomLevel;
        // Bands: 5.3 up to but not including 6.7 is level 0, 6.7 up to but not including 8.5 is
        // level 1, and 8.5 to 10.5 inclusive is level 2. Anything else, such as 11 or 12, is level
        // 3.
        if (zoom >= ZOOM_LEVEL_5 && zoom < ZOOM_LEVEL_4) {
            newZoomLevel = 0;
        } else if (zoom >= ZOOM_LEVEL_4 && zoom < ZOOM_LEVEL_3) {
            newZoomLevel = 1;
        } else if (zoom >= ZOOM_LEVEL_3 && zoom <= ZOOM_LEVEL_2) {
            newZoomLevel = 2;
        } else {
            newZoomLevel = 3;
        }

        // The work below runs only when the level changes. Panning within a level keeps the
        // existing markers and only loads new ones.
        if (newZoomLevel != currentZoomLevel) {
            /* Stoppiamo le richieste in corso */
            for (BaseForecastRequest request : currentForecastRequest) {
                // Stops every pending batch so that late responses cannot draw markers for a level
                // that no longer applies.
                request.stopRequest();
            }
            currentForecastRequest.clear();
            currentZoomLevel = newZoomLevel;

            /* limitiamo lo scroll della mappa entro una determinata zona in base al livello di zoom */
            if (currentZoomLevel == 0) {
                // Level 0 keeps the camera target inside the narrower start bounds. Every deeper
                // level allows the wider bounds.
                if (googleMap != null) {
                    googleMap.setLatLngBoundsForCameraTarget(startMapBounds);
                } else if (huaweiMap != null) {
                    huaweiMap.setLatLngBoundsForCameraTarget(hmsStartMapBounds);
                }
            } else {
                if (googleMap != null) {
                    googleMap.setLatLngBoundsForCameraTarget(zoomedMapBounds);
                } else if (huaweiMap != null) {
                    huaweiMap.setLatLngBoundsForCameraTarget(hmsZoomedMapBounds);
                }
            }

            /* Dobbiamo eliminare tutte le location gestite con zoom maggiore */
            for (int i = newZoomLevel + 1; i < 4; i++) {
                // Removes the markers of all levels deeper than the new one and clears their
                // loaded flags. For example, going from level 2 to level 0 removes levels 1 to 3,
                // while going from level 0 to level 2 removes only level 3 and keeps level 0
                // markers on screen.
                for (Object object : visibleMarkers[i]) {
                    if (googleMap != null) {
                        Marker marker = (Marker) object;
                        LocationMarker location = (LocationMarker) marker.getTag();
                        if (location != null) {
                            // Resetting the flag makes the location eligible again when the user
                            // zooms back into its level.
                            location.isLoaded = false;
                        }
                        marker.remove();
                    } else if (huaweiMap != null) {
                        com.huawei.hms.maps.model.Marker marker = (com.huawei.hms.maps.model.Marker) object;
                        LocationMarker location = (LocationMarker) marker.getTag();
                        if (location != null) {
                            location.isLoaded = false;
                        }
                        marker.remove();
                    }
                }
                // Cleared after the loop so the list is not changed while it is being iterated.
                visibleMarkers[i].clear();
            }

            /* Ogni volta che cambiamo livello svuotiamo la lista piu bassa */
            lowestLevelLocations.clear();
        }

        /* Ad ogni interazione richediamo i dati per la mappa */
        loadForecast();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Inizializzo la mappa */
        insertFragmentMap();
    }

    private void insertFragmentMap() {
        // Google's map is preferred when both services are available. If neither is available, no
        // map fragment is created and initMap does nothing.
        if (ServicesAvailability.isGoogleServicesAvailable(getContext())) {
            if (supportMapFragment == null) supportMapFragment = new com.google.android.gms.maps.SupportMapFragment();
            try {
                // An existing map fragment is reused. An exception from the transaction, such as a
                // commit after the state was saved, is ignored.
                getChildFragmentManager().beginTransaction().replace(R.id.map, supportMapFragment).commit();
            } catch (Exception e) {
            }
        } else if (ServicesAvailability.isHuaweiServicesAvailable(getContext())) {
            if (hmsSupportMapFragment == null) hmsSupportMapFragment = new SupportMapFragment();
            try {
                getChildFragmentManager().beginTransaction().replace(R.id.map, hmsSupportMapFragment).commit();
            } catch (Exception e) {
            }
        }

        // getMapAsync is requested right away. onMapReady runs once the child fragment has a map.
        initMap();
    }

    private void initMap(){
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        } else if (hmsSupportMapFragment != null) {
            hmsSupportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void setMapCenterOnUserLocation() {
        // Does nothing when the location manager has no current fix.
        Location location = LocationManager.getInstance().getCurrentLocation();
        if (location == null)
            return;

        if (googleMap != null) {
            // The wider bounds are set before animating so that the user's position can be reached
            // even when the current level is 0.
            googleMap.setLatLngBoundsForCameraTarget(zoomedMapBounds);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), ZOOM_LEVEL_1);
            // Animating to zoom 12 leads to a camera-idle event at level 3, which fetches the
            // locations near the user.
            googleMap.animateCamera(cameraUpdate);
        } else if (huaweiMap != null) {
            huaweiMap.setLatLngBoundsForCameraTarget(hmsZoomedMapBounds);
            com.huawei.hms.maps.CameraUpdate cameraUpdate = com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(
                    new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude()), ZOOM_LEVEL_1);
            huaweiMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onMapReady(HuaweiMap hMap) {

        // The Huawei version of onMapReady. It follows the same order: reset state, then enable
        // the location layer in its own try, then configure the map and move the camera.
        this.huaweiMap = hMap;
        loadMapAfterReady();

        // The location layer may throw when permission is missing. A separate try keeps the rest
        // of the setup running.
        try {

            this.huaweiMap.setMyLocationEnabled(true);
        } catch ( Exception exception ) {}
        try {
            this.huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.huaweiMap.getUiSettings().setMapToolbarEnabled(false);
            this.huaweiMap.getUiSettings().setZoomControlsEnabled(false);
            this.huaweiMap.setOnCameraIdleListener(this);
            this.huaweiMap.setMaxZoomPreference(ZOOM_LEVEL_1);
            this.huaweiMap.setMinZoomPreference(ZOOM_LEVEL_5);

            // The same coordinates as the Google bounds, built as Huawei LatLngBounds for
            // onCameraIdle and setMapCenterOnUserLocation.
            hmsStartMapBounds = new LatLngBounds(
                    new com.huawei.hms.maps.model.LatLng(38.998008, 8.84085),
                    new com.huawei.hms.maps.model.LatLng(44.522621, 16.3951)
            );

            hmsZoomedMapBounds = new LatLngBounds(
                    new com.huawei.hms.maps.model.LatLng(35.449304, 5.335301),
                    new com.huawei.hms.maps.model.LatLng(48.007071, 19.123668)
            );

            /*Definiamo la posizione di avvio*/
            com.huawei.hms.maps.CameraUpdate cameraUpdate;
            if (isStartWithMapPosition) {
                cameraUpdate = com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(new com.huawei.hms.maps.model.LatLng(startMapPosition.latitude, startMapPosition.longitude), startMapPosition.zoom);
                changeMapType(startMapPosition.mapType);
            } else {
                cameraUpdate = com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(new com.huawei.hms.maps.model.LatLng(41.90278244018555, 12.496365547180176), ZOOM_LEVEL_5);
            }

            this.huaweiMap.moveCamera(cameraUpdate);
        } catch ( Exception exception ) { }

        // Hidden even if configuration threw, so the spinner never stays on screen after the map
        // is delivered.
        progressBar.setVisibility(View.GONE);
    }


}
