/*
 * Builds a location detail screen from a serialized Meteo passed in the arguments: name,
 * administrative info, date, coordinates, altitude, current conditions, and sun and moon times.
 * Buttons open the ephemerides, radar, reports, webcam, air quality and weather archive screens,
 * either through FragmentsManager or as activities. Each button handler first checks limited mode
 * and stops there if it is active. Sun and moon times arrive asynchronously from
 * WeatherApiManager; the Meteo's effemeridi map is used instead when the request cannot be built
 * or fails. A radar child fragment is created lazily by startAnimationMapRadar, and the two public
 * animation methods start and stop it.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.EphemeridesActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LimitedModeManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.model.radar.RadarMetadata;
import com.calterel.android.calterel.model.radar.RadarTileInfo;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.MoonPhasesEnum;
import com.calterel.android.calterel.utils.MoonUtils;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.utils.VariantUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationDetailFragment extends Fragment {

    /**
     * Integer form of the "lid" key of the localita map. It is used for the favourites lookup, geo
     * info, the ephemerides request and the webcam screen.
     */
    private int currentLid;

    /**
     * Integer form of the "type" key of the localita map. Together with currentLid it decides the
     * favourite icon.
     */
    private int currentType;

    /**
     * Ephemerides from the last successful request. Its fields live on the fragment instance, so
     * updateEphemerides skips the request while this is non-null.
     */
    private EphemerideLocation ephemerideLocation;

    /**
     * Bound in updateEphemerides before any request starts, because both the success and failure
     * callbacks write to these labels.
     */
    private TextView sunLabel;

    private TextView moonLabel;

    private TextView moonPhaseLabel;

    /**
     * Read from the "meteo_info" argument in onCreateView. Every label and button handler reads
     * from it, except the report, webcam and archive handlers, which ask FragmentsManager for the
     * current Meteo.
     */
    private Meteo meteoInfo;

    /**
     * The four time strings hold either an "HH:mm" value or "-" when parsing failed. They are
     * filled only in the success callback.
     */
    private String moonSetString;

    private String moonRiseString;

    private String sunSetString;

    private String sunRiseString;

    /**
     * Stays null until startAnimationMapRadar creates it, and only when the radar gating
     * conditions hold.
     */
    private OverlayTileRadarMapFragment overlayTileRadarMapFragment;

    /**
     * Fills every label from meteoInfo and wires the buttons. It starts the ephemerides request
     * through updateEphemerides before the current-conditions block. Any exception thrown while
     * filling the current-conditions block stops the remaining condition labels from being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_location_detail, container, false);

        // getArguments() must carry a Meteo under "meteo_info"; the rest of the method depends on
        // it.
        this.meteoInfo = (Meteo) this.getArguments().getSerializable("meteo_info");

        // Integer.parseInt throws NumberFormatException when "lid" or "type" is not a decimal
        // string, so both keys must hold numeric text.
        this.currentLid = Integer.parseInt((String) this.meteoInfo.getLocalita().get("lid"));
        this.currentType = Integer.parseInt((String) this.meteoInfo.getLocalita().get("type"));

        // Check city as  favourites
        ImageView favButton = (ImageButton) layout.findViewById(R.id.fav_button);
        // Tapping the ephemerides area opens EphemeridesActivity for the moon widget. It passes
        // the location id and the whole Meteo.
        FrameLayout ephemeridesContainer = (FrameLayout) layout.findViewById(R.id.ephemeridesContainer);
        ephemeridesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when limited mode is active, so no interstitial flag is set and no
                // activity starts.
                if (blockedInLimitedMode()) return;
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);

                Intent ephemeridesIntent = new Intent(getContext(), EphemeridesActivity.class);
                ephemeridesIntent.putExtra("latestLid", currentLid);
                ephemeridesIntent.putExtra("meteo_info", meteoInfo);
                ephemeridesIntent.putExtra("widget_type", "moon");

                // getContext() is null once the fragment is detached; the intent is then built but
                // never started.
                if (getContext() != null) {
                    getContext().startActivity(ephemeridesIntent);
                }
            }
        });

        // The icon only reflects the stored favourite state for this lid and type pair. No click
        // handler is attached here.
        if (DBUtils.isFavourites(getActivity(), this.currentLid, this.currentType)) {
            favButton.setImageResource(R.drawable.header_fav_icon_new_sel);
        } else {
            favButton.setImageResource(R.drawable.header_fav_icon_new);
        }

        // The interactive radar block is shown only outside the light variant and when remote
        // config enables it. startAnimationMapRadar repeats the same check before creating the
        // map.
        if (!VariantUtils.isLightVersion() && FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarMap()) {
            layout.findViewById(R.id.containerInteractiveRadar).setVisibility(View.VISIBLE);

            layout.findViewById(R.id.interactiveMapTouch).setOnClickListener(v -> {
                if (blockedInLimitedMode()) return;
                // Coordinates may use a decimal comma, so commas become dots before parsing. For
                // example, "45,46" becomes "45.46" and then 45.46f. A missing key or non-numeric
                // text throws inside the click handler.
                float latitude = Float.parseFloat(((String) meteoInfo.getLocalita().get("lat")).replaceAll(",", "."));
                float longitude = Float.parseFloat(((String) meteoInfo.getLocalita().get("lon")).replaceAll(",", "."));
                FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(latitude, longitude, (String) meteoInfo.getLocalita().get("nome")));
            });
        }

        layout.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockedInLimitedMode()) return;

                // The current Meteo held by FragmentsManager is used here, not this fragment's
                // meteoInfo. When there is none, the tap does nothing.
                final Meteo meteo = FragmentsManager.getInstance().getCurrentMeteoInfo();
                if (meteo == null) {
                    return;
                }

                Fragment reportsFragment = new ReportsListFragment();
                Bundle b = new Bundle();
                b.putSerializable("meteo_info", meteo);
                reportsFragment.setArguments(b);

                FragmentsManager.getInstance().setContentFragment(reportsFragment, false);
            }
        });

        View webcamButton = layout.findViewById(R.id.webcam_button);
        // The webcam button is hidden only when "nid" exists and is not "IT" in any letter case. A
        // null "nid" keeps the button visible. For example, "it" shows it and "FR" hides it.
        if (meteoInfo.getLocalita().get("nid") != null && !((String) meteoInfo.getLocalita().get("nid")).equalsIgnoreCase("IT")) {
            webcamButton.setVisibility(View.GONE);
        } else {
            webcamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blockedInLimitedMode()) return;
                    final Meteo meteo = FragmentsManager.getInstance().getCurrentMeteoInfo();
                    if (meteo == null) {
                        return;
                    }
                    // The analytics label joins "città-" with the integer lid; for lid 123 it
                    // reads "città-123".
                    AnalyticsUtils.getInstance().sendEvent("occhiello", "apertura webcam", "citt\u00e0-" + currentLid);
                    Fragment webcamFragment = WebcamLocationFragment.create(new Locality(currentLid, (String) meteo.getLocalita().get("nome")));
                    FragmentsManager.getInstance().setContentFragment(webcamFragment, false);
                }
            });
        }

        View airQualityButton = layout.findViewById(R.id.air_quality_button);
        if (VariantUtils.isLightVersion()) {
            airQualityButton.setVisibility(View.GONE);
        } else {
            // -1 means no index. It stays -1 whenever the nested lookup throws, for example on an
            // empty forecast list, a missing entry, or an entry of an unexpected type.
            int airQuality = -1;


            try {
                // Reads "aria_iqa_index" from the first map of the first forecast list, meaning
                // day 0, first entry.
                airQuality = StringUtils.parseIntSafely((String) ((Map) ((List) meteoInfo.getForecast().get(0)).get(0)).get("aria_iqa_index"));
            } catch (Exception e) {

            }

            // Only a strictly positive index enables the button. Zero, negatives and the -1
            // default hide it.
            if (airQuality > 0) {
                airQualityButton.setOnClickListener(v -> {
                    if (blockedInLimitedMode()) return;
                    // The detail pager always opens on day index 0 and receives this fragment's
                    // meteoInfo.
                    Fragment aqdetail = new AirQualityDetailPagerFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("meteo_info", meteoInfo);
                    b.putInt("selected_day_index", 0);
                    aqdetail.setArguments(b);
                    FragmentsManager.getInstance().setContentFragment(aqdetail);
                });
            } else {
                airQualityButton.setVisibility(View.GONE);
            }
        }

        View weatherArchiveButton = layout.findViewById(R.id.archive_button);

        // The archive button is only kept for locations that MeteoResourceUtil treats as Italian.
        // Otherwise it is hidden.
        boolean isItalianSite = MeteoResourceUtil.isLocationItalian(meteoInfo);
        if (isItalianSite) {
            weatherArchiveButton.setOnClickListener(v -> {
                if (blockedInLimitedMode()) return;
                // The URL is built from FragmentsManager's current Meteo at tap time. A null URL
                // makes the tap do nothing.
                String weatherArchiveURL = MeteoResourceUtil.getWeatherArchiveURL(FragmentsManager.getInstance().getCurrentMeteoInfo());

                if (weatherArchiveURL == null) {
                    return;
                }

                Intent weatherArchiveIntent = new Intent(getActivity(), NewsDetailActivity.class);
                weatherArchiveIntent.putExtra("WEATHER_ARCHIVE_URL", weatherArchiveURL);
                startActivity(weatherArchiveIntent);
            });
        } else {
            weatherArchiveButton.setVisibility(View.GONE);
        }

        TextView locationLabel = (TextView) layout.findViewById(R.id.location_label);
        locationLabel.setText((CharSequence) meteoInfo.getLocalita().get("nome"));

        // Geo info is looked up by the lid as a string.
        Map locationGeoInfo = DBUtils.getLocationGeoInfo(getActivity(), this.currentLid + "");

        // The info text is built from parts that are each appended only when non-null and
        // non-empty. With "prov_sigla" "AB", "regione" "R", "nazione" "N", "cap" "12345" and
        // "abitanti" "900", it reads "AB, R, N" then a newline, then "CAP 12345, 900 abitanti".
        String locationInfo = "";

        if (locationGeoInfo.get("prov_sigla") != null && !((String) locationGeoInfo.get("prov_sigla")).isEmpty()) {
            locationInfo += (String) locationGeoInfo.get("prov_sigla") + ", ";
        }

        if (locationGeoInfo.get("regione") != null && !((String) locationGeoInfo.get("regione")).isEmpty()) {
            locationInfo += (String) locationGeoInfo.get("regione") + ", ";
        }

        if (locationGeoInfo.get("nazione") != null && !((String) locationGeoInfo.get("nazione")).isEmpty()) {
            locationInfo += (String) locationGeoInfo.get("nazione") + "\n";
        }

        if (meteoInfo.getLocalita().get("cap") != null && !((String) meteoInfo.getLocalita().get("cap")).equalsIgnoreCase("")) {
            locationInfo += "CAP " + (String) meteoInfo.getLocalita().get("cap") + ", ";
        }

        if (meteoInfo.getLocalita().get("abitanti") != null && !((String) meteoInfo.getLocalita().get("abitanti")).equalsIgnoreCase("")) {
            locationInfo += (String) meteoInfo.getLocalita().get("abitanti") + " abitanti";
        }

        TextView infoLabel = (TextView) layout.findViewById(R.id.location_info_label);
        infoLabel.setText(locationInfo);

        // All three formats use the default locale. The day and month patterns carry a trailing
        // space, so joining them gives "d MMMM yyyy", with the month name capitalised by
        // DBUtils.UpCase.
        DateFormat dfDay = new SimpleDateFormat("d ");
        DateFormat dfMonth = new SimpleDateFormat("MMMM ");
        DateFormat dfYear = new SimpleDateFormat("yyyy");
        Date now = new Date();
        String dateS = dfDay.format(now) + DBUtils.UpCase(dfMonth.format(now)) + dfYear.format(now);

        TextView dateLabel = (TextView) layout.findViewById(R.id.date_label);
        dateLabel.setText(dateS);

        // The raw "lat" and "lon" strings are shown unchanged, so a decimal comma is kept here.
        String coordinate = "Lat: " + (String) meteoInfo.getLocalita().get("lat") + "" + "º Lon: " + (String) meteoInfo.getLocalita().get("lon") + "" + "º";

        TextView coordinateLabel = (TextView) layout.findViewById(R.id.coordinate_label);
        coordinateLabel.setText(coordinate);

        // Runs after the layout is built and before the conditions block, so an exception in the
        // conditions block cannot stop the ephemerides request.
        this.updateEphemerides(layout);

        TextView altitudeLabel = (TextView) layout.findViewById(R.id.altitude_label);
        altitudeLabel.setText((String) meteoInfo.getLocalita().get("alt") + " metri s.l.m.");

        TextView situationTimeLabel = (TextView) layout.findViewById(R.id.situation_time_label);
        situationTimeLabel.setText("Situazione ore " + meteoInfo.getLastUpdate());

        TextView situationLabel = (TextView) layout.findViewById(R.id.situation_label);
        situationLabel.setText(DBUtils.UpCase(meteoInfo.getDescrizione()));

        // The situazione map supplies the icon symbol, temperature, humidity, pressure and wind.
        // Temperature and wind go through MeteoResourceUtil, which picks the display units.
        try {
            Map situationMap = meteoInfo.getSituazione();

            ImageView situationImage = (ImageView) layout.findViewById(R.id.situation_image);
            situationImage.setImageResource(MeteoResourceUtil.getWeatherIcon(getActivity(), (String) situationMap.get("simbolo")));

            TextView tempLabel = (TextView) layout.findViewById(R.id.temp_label);
            tempLabel.setText(MeteoResourceUtil.getPrefferedTemp(getActivity(), situationMap, "temperatura"));

            TextView humLabel = (TextView) layout.findViewById(R.id.hum_label);
            humLabel.setText((CharSequence) situationMap.get("umidita"));

            TextView pressureLabel = (TextView) layout.findViewById(R.id.pressure_label);
            pressureLabel.setText((CharSequence) situationMap.get("pressione"));

            TextView windLabel = (TextView) layout.findViewById(R.id.wind_label);
            windLabel.setText(MeteoResourceUtil.getPrefferedWind(getActivity(), situationMap, "wind"));
        } catch (Exception e) {

        }

        return layout;
    }


    /**
     * Returns false when limited mode is off. Otherwise it asks a MainActivity host to show the
     * CMP and returns true, so the caller's handler returns before doing anything.
     */
    private boolean blockedInLimitedMode() {
        if (!LimitedModeManager.isActive(getContext())) return false;
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).showCmpFromLimitedMode();
        return true;
    }

    /**
     * Parses the Meteo's local date, requests the ephemerides for currentLid and that date with
     * count 1, and fills the sun, moon and phase labels in the callbacks. A ParseException from
     * the local date is thrown before any request, which sends updateEphemerides to its fallback.
     */
    private void fetchEphemeridesFromWeatherApi() throws Exception {
        final SimpleDateFormat scrapeDf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        final SimpleDateFormat serviceDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        final SimpleDateFormat colonFre = new SimpleDateFormat("HH:mm", Locale.getDefault());
        final SimpleDateFormat serviceMoonDf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // getLocalDate() must match "dd/MM/yyyy HH:mm" in the default locale; otherwise parse
        // throws.
        Date meteoDate = scrapeDf.parse(meteoInfo.getLocalDate());

        WeatherApiManager.getInstance().getEphemerides(getContext(), currentLid, meteoDate, 1, new ApiCallback<EphemerideLocation>() {
            @Override
            public void success(EphemerideLocation ephemerideLocation) {
                // The result is stored before the context check, so it is cached even when the
                // view is gone.
                setEphemerideLocation(ephemerideLocation);
                if (getContext() == null) {
                    return;
                }

                if (getEphemerideLocation() == null || getEphemerideLocation().getEphemerides() == null) {
                    return;
                }

                // MoonUtils.setFullMoon is applied to the whole list before any field is read from
                // the first element.
                MoonUtils.setFullMoon(getEphemerideLocation().getEphemerides());

                try {
                    // Sun times are expected as full "yyyy-MM-dd'T'HH:mm:ss" stamps and reduced to
                    // "HH:mm". For example, "2000-01-01T06:42:00" becomes "06:42". Any parse
                    // error, including an empty list, yields "-".
                    Date sunrise = serviceDf.parse(getEphemerideLocation().getEphemerides().get(0).getSunRise());

                    if (sunrise == null) {
                        setSunRiseString("-");
                    } else {
                        setSunRiseString(colonFre.format(sunrise));
                    }
                } catch (Exception e) {
                    setSunRiseString("-");
                }

                try {
                    Date sunset = serviceDf.parse(getEphemerideLocation().getEphemerides().get(0).getSunSet());

                    if (sunset == null) {
                        setSunSetString("-");
                    } else {
                        setSunSetString(colonFre.format(sunset));
                    }
                } catch (Exception e) {
                    setSunSetString("-");
                }

                // eye_menu_item is a format string taking the rise and then the set time.
                sunLabel.setText(
                        String.format(
                                getResources().getString(R.string.eye_menu_item),
                                getSunRiseString(),
                                getSunSetString()
                        )
                );

                try {
                    // Moon times are expected as bare "HH:mm:ss". For example, "21:05:30" becomes
                    // "21:05". Unlike the sun times, they carry no date part.
                    Date moonrise = serviceMoonDf.parse(getEphemerideLocation().getEphemerides().get(0).getMoonRise());

                    if (moonrise == null) {
                        setMoonRiseString("-");
                    } else {
                        setMoonRiseString(colonFre.format(moonrise));
                    }
                } catch (Exception e) {
                    setMoonRiseString("-");
                }
                try {
                    Date moonset = serviceMoonDf.parse(getEphemerideLocation().getEphemerides().get(0).getMoonSet());

                    if (moonset == null) {
                        setMoonSetString("-");
                    } else {
                        setMoonSetString(colonFre.format(moonset));
                    }
                } catch (Exception e) {
                    setMoonSetString("-");
                }

                moonLabel.setText(
                        String.format(
                                getResources().getString(R.string.eye_menu_item),
                                getMoonRiseString(),
                                getMoonSetString()
                        )
                );

                // With no phase type the phase label is hidden. Otherwise it shows the localized
                // phase name.
                String phaseMoon = getMoonPhaseFromStrings(getEphemerideLocation().getEphemerides().get(0));

                if (phaseMoon != null) {
                    moonPhaseLabel.setText(getMoonPhaseFromStrings(getEphemerideLocation().getEphemerides().get(0)));
                } else {
                    moonPhaseLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(String error) {
                // On failure the labels are filled from the effemeridi map of meteoInfo, with rise
                // and set joined by " / ".
                if (getContext() == null) {
                    return;
                }

                sunLabel.setText((String) meteoInfo.getEffemeridi().get("sole_sorge") + " / " + (String) meteoInfo.getEffemeridi().get("sole_tramonta"));
                moonLabel.setText((String) meteoInfo.getEffemeridi().get("luna_leva") + " / " + (String) meteoInfo.getEffemeridi().get("luna_cala"));
                moonPhaseLabel.setText((CharSequence) meteoInfo.getEffemeridi().get("fase_lunare"));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Maps the element's MoonPhasesEnum to its string resource. It returns null when the type is
     * null, so the caller can hide the label.
     */
    private String getMoonPhaseFromStrings(Ephemerides ephemerides) {
        MoonPhasesEnum moonPhase = ephemerides.getMoonPhaseType();

        if (moonPhase == null) {
            return null;
        }

        return getResources().getString(moonPhase.getResId());
    }

    private void setEphemerideLocation(EphemerideLocation ephemerideLocation) {
        this.ephemerideLocation = ephemerideLocation;
    }

    private EphemerideLocation getEphemerideLocation() {
        return ephemerideLocation;
    }

    /**
     * Binds the three ephemerides labels and starts a request only while no ephemerides are stored
     * on this instance. Any exception thrown while starting the request, such as a bad local date,
     * fills the labels from meteoInfo's effemeridi map instead.
     */
    private void updateEphemerides(View mainLayout) {
        this.sunLabel = (TextView) mainLayout.findViewById(R.id.sun_label);
        this.moonLabel = (TextView) mainLayout.findViewById(R.id.moon_label);
        this.moonPhaseLabel = (TextView) mainLayout.findViewById(R.id.moon_phase_label);

        try {
            if (getEphemerideLocation() == null) {
                fetchEphemeridesFromWeatherApi();
            }
        } catch (Exception e) {
            // Fallback dalla scrape
            sunLabel.setText((String) this.meteoInfo.getEffemeridi().get("sole_sorge") + " / " + (String) this.meteoInfo.getEffemeridi().get("sole_tramonta"));
            moonLabel.setText((String) this.meteoInfo.getEffemeridi().get("luna_leva") + " / " + (String) this.meteoInfo.getEffemeridi().get("luna_cala"));
            moonPhaseLabel.setText((CharSequence) this.meteoInfo.getEffemeridi().get("fase_lunare"));
        }
    }


    /**
     * Creates the radar child fragment on first call, under the same light-variant and
     * remote-config conditions as in onCreateView, then starts its animation. When those
     * conditions fail the map stays null and the call does nothing.
     */
    public void startAnimationMapRadar() {
        if (overlayTileRadarMapFragment == null && !VariantUtils.isLightVersion() && FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarMap()) {
            initInterativeMap();
        }

        if (overlayTileRadarMapFragment != null) {
            overlayTileRadarMapFragment.startAnimation();
        }
    }

    /**
     * Does nothing until the map has been created.
     */
    public void stopAnimationMapRadar() {
        if (overlayTileRadarMapFragment != null) {
            overlayTileRadarMapFragment.stopAnimation();
        }
    }

    /**
     * Configures the radar for tile type 1 showing only the latest tile, attaches it, then
     * registers map and animation listeners. Any exception during attachment or listener setup is
     * printed and leaves the map field set.
     */
    private void initInterativeMap() {
        overlayTileRadarMapFragment = new OverlayTileRadarMapFragment();
        overlayTileRadarMapFragment.setTileType(1);
        overlayTileRadarMapFragment.setShowOnlyLatestRadarTile(true);

        try {
            // commitNow attaches the child synchronously, so the fragment is in place before its
            // listeners are set right after.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.interactiveRadarMapFragmentContainer1, overlayTileRadarMapFragment)
                    .commitNow();


            overlayTileRadarMapFragment.setOnMapListener(new OverlayTileRadarMapFragment.MapListener() {
                @Override
                public void onTileLayerChanged(ArrayList<String> tilesString, RadarTileInfo info) {

                }

                // Centers on the location at zoom 8 only when it lies within the radar bounding
                // box, or when no box is given. A location outside the box hides the whole radar
                // container and returns without applying the eye menu settings. A parse error
                // skips centering but still applies them.
                @Override
                public void onMapReady(RadarMetadata radarMetadata) {
                    // centrare la mappa solo se la localita' è all'interno del bound.
                    try {
                        if (meteoInfo.getLocalita() != null) {
                            float latitude = Float.parseFloat(((String) meteoInfo.getLocalita().get("lat")).replaceAll(",", "."));
                            float longitude = Float.parseFloat(((String) meteoInfo.getLocalita().get("lon")).replaceAll(",", "."));

                            if (radarMetadata.getBoundingBox() != null && !radarMetadata.getBoundingBox().locationIsInBound(latitude, longitude)) {
                                // getView() is used here, so this callback expects the fragment's
                                // view to exist.
                                getView().findViewById(R.id.containerInteractiveRadar).setVisibility(View.GONE);
                                // non ci sono dati radar disponibili per la localita' sotto la loc.
                                return;
                            }
                            overlayTileRadarMapFragment.setCenterMap(latitude, longitude, 8f, true, (String) meteoInfo.getLocalita().get("nome"));

                        }
                    } catch (NumberFormatException e) {

                    }

                    overlayTileRadarMapFragment.setEyeMenuSettings();
                }
            });

            overlayTileRadarMapFragment.setOnAnimationListener(new OverlayTileRadarMapFragment.AnimationListener() {
                @Override
                public void onPrefetchFinished() {
                    // Once prefetching ends, the latest radar frame is displayed.
                    overlayTileRadarMapFragment.showLatestRadarTile();
                }

                @Override
                public void onPositionChange(String timeWithHourString, int currentDataLayerPosition) {

                }

                @Override
                public void onPlay(int remainingFrames) {

                }

                @Override
                public void onPause(int remainingFrames) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These accessors hold the formatted times read back when the sun and moon labels are built in
     * the success callback.
     */
    private String getSunRiseString() {
        return sunRiseString;
    }

    private void setSunRiseString(String sunRiseString) {
        this.sunRiseString = sunRiseString;
    }

    private String getSunSetString() {
        return sunSetString;
    }

    private void setSunSetString(String sunSetString) {
        this.sunSetString = sunSetString;
    }

    private String getMoonRiseString() {
        return moonRiseString;
    }

    private void setMoonRiseString(String moonRiseString) {
        this.moonRiseString = moonRiseString;
    }

    private String getMoonSetString() {
        return moonSetString;
    }

    private void setMoonSetString(String moonSetString) {
        this.moonSetString = moonSetString;
    }

}
