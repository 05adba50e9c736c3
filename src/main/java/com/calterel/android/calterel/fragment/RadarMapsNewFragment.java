/*
 * Hosts a set of map tabs (radar, clouds, radar and clouds together, centraline, air quality and
 * forecasts) and shows one child fragment at a time in a container, building a new child each time
 * a tab button is pressed. onCreateView wires the buttons and a map-type chooser. onViewCreated
 * then picks the first tab from the arguments and calls fragmentButtonSelected, which restyles the
 * buttons, builds the child with its arguments and swaps it in. The current child is kept in
 * actualFragment through RadarFragmentActionListener, which the host uses to read the camera for
 * the next child, to change the map type and to center on the user. currentMapType is shared state
 * that is copied into every position handed on.
 */
package com.calterel.android.calterel.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.AdjustEventManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.utils.ActionButton;
import com.calterel.android.calterel.utils.ThemeUtils;

import java.io.Serializable;

public class RadarMapsNewFragment extends Fragment
{
    /**
     * Argument keys that onViewCreated reads only with containsKey, so the presence of a key alone
     * chooses the starting tab and the stored boolean value is never read.
     */
    public final static String SHOW_AIR_QUALITY = "show_air_quality";
    public final static String SHOW_FORECASTS = "show_forecasts";
    public final static String SHOW_CENTRALINE = "show_centraline";

    public static final float START_ZOOM_LEVEL = 5.3F;
    public static final float START_ZOOM_LEVEL_FROM_WIDGET_CENTRALINE = 11.45F;
    public static final float START_ZOOM_LEVEL_FROM_WIDGET_RADAR = 8.0F;

    /**
     * Which child is shown: 0 radar, 1 clouds, 2 radar and clouds together, 3 centraline, 4 air
     * quality, 5 forecasts. It starts at 0 by Java default, and fragmentButtonSelected relies on
     * that when the first call comes from the radar button.
     */
    private int currentSelectedFragmentIndex;

    private TextView airQualityButton;
    private TextView centralineButton;
    private TextView weatherItalyButton;
    private TextView radarButton;
    private TextView cloudsButton;
    private View otherRadarButton;
    /**
     * Target visibility of otherRadarButton. It flips as soon as an animation starts, not when it
     * ends, so it already reads false while a fade-out is still running.
     */
    private boolean otherRadarButtonVisible;

    private static final String TAG = RadarMapsNewFragment.class.getSimpleName();

    /**
     * Map type handed to the children: 0 default, 1 satellite, 2 terrain, as set by the chooser
     * handlers in onCreateView. It starts on terrain and carries over between tabs because it is
     * copied into each MapPosition.
     */
    private int currentMapType = 2;
    /**
     * Argument key under which a new child receives the previous child's MapPosition.
     */
    public final static String MAP_POSITION = "map_position";

    private ViewGroup terrainContainer;
    private ImageView defaultTypeMapImage;
    private ImageView satelliteTypeMapImage;
    private ImageView terrainTypeMapImage;
    private View overlay;

    /**
     * Child currently in the container, seen through its listener interface. It is null until the
     * first fragmentButtonSelected call, so that first call has no MapPosition to pass on.
     */
    private RadarFragmentActionListener actualFragment = null;

    /**
     * Works in three steps: it resets all five tab buttons to the theme's unselected look, works
     * out the new index from the pressed button and the current index, then highlights the result
     * and replaces the child. Radar and clouds act as toggles that combine. For example, with
     * clouds shown (1), pressing radar gives 2 with both buttons lit, and pressing radar again
     * gives 1. Any button that is not matched, including weatherItalyButton, falls through to
     * index 5.
     */
    private void fragmentButtonSelected(View selectedButton)
    {
        radarButton.setBackground(ThemeUtils.getRadarButtonDrawable(getContext()));
        radarButton.setTextColor(ThemeUtils.getTextBaseColor(getContext()));

        cloudsButton.setBackground(ThemeUtils.getRadarButtonDrawable(getContext()));
        cloudsButton.setTextColor(ThemeUtils.getTextBaseColor(getContext()));

        airQualityButton.setBackground(ThemeUtils.getRadarButtonDrawable(getContext()));
        airQualityButton.setTextColor(ThemeUtils.getTextBaseColor(getContext()));

        weatherItalyButton.setBackground(ThemeUtils.getRadarButtonDrawable(getContext()));
        weatherItalyButton.setTextColor(ThemeUtils.getTextBaseColor(getContext()));

        centralineButton.setBackground(ThemeUtils.getRadarButtonDrawable(getContext()));
        centralineButton.setTextColor(ThemeUtils.getTextBaseColor(getContext()));

        // Stays null only for index 2, where the block below lights both radar and clouds instead
        // of using it.
        TextView realSelectedButton=null;

        if (selectedButton==radarButton)
        {
            if (currentSelectedFragmentIndex==1)
            {
                currentSelectedFragmentIndex=2;//we have cloud fragment=>radar and clouds
                realSelectedButton=null;

            }
            else if (currentSelectedFragmentIndex==2)
            {
                currentSelectedFragmentIndex=1; //we have radar and clouds =>cloud fragment
                realSelectedButton = cloudsButton;

            }
            else
            {
                // Reached from any index other than 1 or 2. That includes the initial 0 on first
                // load and 3 to 5 when coming from another tab.
                currentSelectedFragmentIndex=0;
                realSelectedButton = radarButton; //radar

            }

        }
        else if (selectedButton==cloudsButton)
        {
            if (currentSelectedFragmentIndex==0)
            {
                currentSelectedFragmentIndex=2;//we have radar fragment=>radar and clouds
                realSelectedButton=null;
            }
            else if (currentSelectedFragmentIndex==2)
            {
                currentSelectedFragmentIndex=0; //we have radar and clouds =>radar
                realSelectedButton = radarButton;
            }
            else
            {
                // Reached from 1, 3, 4 or 5. From 1 it rebuilds the clouds-only child.
                currentSelectedFragmentIndex=1; //clouds
                realSelectedButton = cloudsButton;
            }
        }

        else if (selectedButton==centralineButton)
        {
            currentSelectedFragmentIndex=3; //centraline
            realSelectedButton = centralineButton;

        }

        else if (selectedButton==airQualityButton)
        {
            currentSelectedFragmentIndex=4; //air quality
            realSelectedButton = airQualityButton;

        }
        else
        {
            currentSelectedFragmentIndex=5; //forecasts
            realSelectedButton = weatherItalyButton;

        }

        if (currentSelectedFragmentIndex==2) //radar and clouds mode
        {
            radarButton.setBackgroundResource(R.drawable.forecast_italy_button_selected);
            radarButton.setTextColor(Color.WHITE);

            cloudsButton.setBackgroundResource(R.drawable.forecast_italy_button_selected);
            cloudsButton.setTextColor(Color.WHITE);
        }
        else
        {
            realSelectedButton.setBackgroundResource(R.drawable.forecast_italy_button_selected);
            realSelectedButton.setTextColor(Color.WHITE);

        }


        // Each branch below sets both to the same new child: once as a Fragment for the
        // transaction and once as the listener kept in actualFragment.
        Fragment fragment = null;
        RadarFragmentActionListener actionListener=null;

        if (currentSelectedFragmentIndex==0)
        {
            InteractiveRadarMapFragment interactiveRadarMapFragment;

            // Location arguments exist only when the host was built by newInstance or
            // newCentralineInstance, and they are handed to the child's own factory.
            if (getArguments()!=null && getArguments().containsKey("LATITUDE"))
            {
                interactiveRadarMapFragment = InteractiveRadarMapFragment.newInstance(getArguments().getFloat("LATITUDE"), getArguments().getFloat("LONGITUDE"), getArguments().getString("LOCATION_NAME"));
            }
            else
            {
                interactiveRadarMapFragment = new InteractiveRadarMapFragment();
            }

            fragment=interactiveRadarMapFragment;
            actionListener=interactiveRadarMapFragment;

            // Once a child exists, its camera is carried over together with the current map type.
            // The new Bundle replaces the arguments the child's factory set, so location arguments
            // reach the child only on the first load.
            if (actualFragment!=null)
            {
                Bundle fragmentArguments = new Bundle();

                MapPosition actualMapPosition = actualFragment.getActualMapCameraPosition();

                // If the previous child reports no position, the new child gets an empty Bundle.
                if (actualMapPosition!=null)
                {
                    actualMapPosition.mapType = currentMapType;
                    fragmentArguments.putSerializable(MAP_POSITION, actualMapPosition);
                }

                fragment.setArguments(fragmentArguments);
            }

        }
        else if (currentSelectedFragmentIndex==1)
        {
            InteractiveRadarMapFragment interactiveRadarMapFragment = new InteractiveRadarMapFragment();
            fragment = interactiveRadarMapFragment;
            actionListener=interactiveRadarMapFragment;

            Bundle interactiveRadarBundle = new Bundle();
            // Marks clouds-only mode for the child. Unlike indexes 0 and 3, this Bundle is always
            // set, even without a previous child, and it never carries location arguments.
            interactiveRadarBundle.putInt("show_clouds", 1);

            if (actualFragment!=null)
            {
                MapPosition actualMapPosition = actualFragment.getActualMapCameraPosition();

                if (actualMapPosition!=null)
                {
                    actualMapPosition.mapType = currentMapType;
                    interactiveRadarBundle.putSerializable(MAP_POSITION, actualMapPosition);
                }
            }

            fragment.setArguments(interactiveRadarBundle);
        }

        else if (currentSelectedFragmentIndex==2)
        {
            InteractiveRadarMapFragment interactiveRadarMapFragment = new InteractiveRadarMapFragment();
            fragment = interactiveRadarMapFragment;
            actionListener=interactiveRadarMapFragment;

            Bundle interactiveRadarBundle = new Bundle();
            // Same pattern as clouds-only, but with the combined radar-and-clouds flag.
            interactiveRadarBundle.putInt("show_radar_clouds", 1);

            if (actualFragment!=null)
            {
                MapPosition actualMapPosition = actualFragment.getActualMapCameraPosition();

                if (actualMapPosition!=null)
                {
                    actualMapPosition.mapType = currentMapType;
                    interactiveRadarBundle.putSerializable(MAP_POSITION, actualMapPosition);
                }

            }

            fragment.setArguments(interactiveRadarBundle);

        }
        else if (currentSelectedFragmentIndex==3)
        {
            CentralineMapFragment centralineMapFragment;

            if (getArguments()!=null && getArguments().containsKey("LATITUDE"))
            {
                centralineMapFragment = CentralineMapFragment.newInstance(getArguments().getFloat("LATITUDE"), getArguments().getFloat("LONGITUDE"), getArguments().getString("LOCATION_NAME"));

            }
            else
            {
                centralineMapFragment = new CentralineMapFragment();

            }

            fragment = centralineMapFragment;
            actionListener=centralineMapFragment;

            if (actualFragment!=null)
            {
                Bundle fragmentArguments = new Bundle();

                MapPosition actualMapPosition = actualFragment.getActualMapCameraPosition();

                if (actualMapPosition!=null)
                {
                    actualMapPosition.mapType = currentMapType;
                    fragmentArguments.putSerializable(MAP_POSITION, actualMapPosition);
                }

                fragment.setArguments(fragmentArguments);
            }

        }

        else if (currentSelectedFragmentIndex==4)
        {
            InteractiveRadarMapFragment interactiveRadarMapFragment = new InteractiveRadarMapFragment();
            fragment = interactiveRadarMapFragment;
            actionListener=interactiveRadarMapFragment;

            Bundle interactiveRadarBundle = new Bundle();
            // Uses the literal key rather than the SHOW_AIR_QUALITY constant, though the text is
            // the same, so the child gets show_air_quality=1.
            interactiveRadarBundle.putInt("show_air_quality", 1);

            if (actualFragment!=null)
            {
                MapPosition actualMapPosition = actualFragment.getActualMapCameraPosition();

                if (actualMapPosition!=null)
                {
                    actualMapPosition.mapType = currentMapType;
                    interactiveRadarBundle.putSerializable(MAP_POSITION, actualMapPosition);
                }

            }
            else if (getArguments()!=null && getArguments().containsKey("LATITUDE"))
            {
                // Coordinates are forwarded only when there is no previous child. Opening straight
                // into air quality through newInstance(..., true) therefore starts at that place,
                // while later switches keep the current camera.
                interactiveRadarBundle.putFloat("LATITUDE", getArguments().getFloat("LATITUDE"));
                interactiveRadarBundle.putFloat("LONGITUDE", getArguments().getFloat("LONGITUDE"));

            }

            fragment.setArguments(interactiveRadarBundle);
        }

        else if (currentSelectedFragmentIndex==5)
        {
            // The forecasts child ignores location arguments and receives only a carried-over
            // camera.
            ForecastItalyFragment forecastItalyFragment = new ForecastItalyFragment();
            fragment = forecastItalyFragment;
            actionListener=forecastItalyFragment;

            if (actualFragment!=null)
            {
                Bundle fragmentArguments = new Bundle();

                MapPosition actualMapPosition = actualFragment.getActualMapCameraPosition();

                if (actualMapPosition!=null)
                {
                    actualMapPosition.mapType = currentMapType;
                    fragmentArguments.putSerializable(MAP_POSITION, actualMapPosition);
                }

                fragment.setArguments(fragmentArguments);
            }
        }

        if (fragment!=null)
        {
            // Swaps the child in the container. commit schedules the transaction rather than
            // running it at once, but actualFragment points at the new child right away, so later
            // listener calls reach it.
            getChildFragmentManager().beginTransaction().replace(R.id.fragments_container, fragment).commit();
            actualFragment=actionListener;
        }

    }

    /**
     * Builds a host that opens on the centraline tab at the given point. The id is stored under
     * LOCATION_NAME and later passed as the location name to CentralineMapFragment.newInstance.
     */
    public static RadarMapsNewFragment newCentralineInstance(float centralineLatitude, float centralineLongitude, String centralineId)
    {
        Bundle args = new Bundle();
        args.putFloat("LATITUDE", centralineLatitude);
        args.putFloat("LONGITUDE", centralineLongitude);
        args.putString("LOCATION_NAME", centralineId);
        args.putBoolean(SHOW_CENTRALINE, true);

        RadarMapsNewFragment fragment = new RadarMapsNewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Location entry without the air quality flag, so the host starts on radar.
     */
    public static RadarMapsNewFragment newInstance(float latitude, float longitude, String locationName)
    {
        return newInstance(latitude, longitude, locationName, false);
    }

    /**
     * Adds SHOW_AIR_QUALITY only when requested, because onViewCreated tests for the key rather
     * than its value: storing false would still select air quality.
     */
    public static RadarMapsNewFragment newInstance(float latitude, float longitude, String locationName, boolean showAirQuality)
    {
        Bundle args = new Bundle();
        args.putFloat("LATITUDE", latitude);
        args.putFloat("LONGITUDE", longitude);
        args.putString("LOCATION_NAME", locationName);

        if (showAirQuality)
        {
            args.putBoolean(SHOW_AIR_QUALITY, true);
        }


        RadarMapsNewFragment fragment = new RadarMapsNewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fades otherRadarButton in or out over 300 ms. Showing sets VISIBLE first so the fade can be
     * seen, while hiding sets GONE only in onAnimationEnd so the button stays laid out until the
     * fade finishes. Passing null when showing replaces the hide listener on the view's animator,
     * so that listener is not attached to the fade-in.
     */
    private void toggleOtherRadarButtonVisibility()
    {
        if (!otherRadarButtonVisible)
        {
            otherRadarButton.setVisibility(View.VISIBLE);
            otherRadarButton.animate().alpha(1.0f).setDuration(300).setListener(null);
        }
        else
        {
            otherRadarButton.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    otherRadarButton.setVisibility(View.GONE);
                }
            });
        }

        otherRadarButtonVisible = !otherRadarButtonVisible;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.forecast_italy_actions, menu);

        // Attaches the menu to the location action view. Any failure, such as a missing item or an
        // action view that is not an ActionButton, is ignored so the menu is still added.
        try
        {
            ((ActionButton)menu.findItem(R.id.action_user_location).getActionView()).setMenuData(menu, R.id.action_user_location);

        }
        catch(Exception ignored){}

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Sets up controls only and adds no child here. onViewCreated makes the first
        // fragmentButtonSelected call after these button fields are assigned.
        View rootView = inflater.inflate(R.layout.fragment_radar_maps_new, container, false);

        // Reports an analytics event each time the view is created.
        AdjustEventManager.trackEvent("rp69v4");

        ((MainActivity)getActivity()).updateSearchButtonVisibility(false);

        View cloudButtonsContainer = rootView.findViewById(R.id.radar_clouds_buttons_container);
        cloudButtonsContainer.setBackground(ThemeUtils.getRadarCloudBackgroundDrawable(getContext()));


        //SETUP TAB BUTTONS
        radarButton = rootView.findViewById(R.id.radar_button);
        // Pressing radar while radar alone is shown reveals or hides the button for other radars
        // instead of rebuilding the child. Any other state goes through the normal tab logic.
        radarButton.setOnClickListener(v ->
        {
            //when the radar tab is already shown, toggle the other radar button instead of reloading it
            if (currentSelectedFragmentIndex == 0)
            {
                toggleOtherRadarButtonVisibility();
            }
            else
            {
                fragmentButtonSelected(v);
            }
        });

        cloudsButton = rootView.findViewById(R.id.clouds_button);
        cloudsButton.setOnClickListener(v -> fragmentButtonSelected(v));

        // Remote config flags only hide the buttons. Neither the tab logic nor the default choice
        // in onViewCreated checks these flags.
        if (!FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarMap())
        {
            radarButton.setVisibility(View.GONE);
            cloudsButton.setVisibility(View.GONE);
        }

        //SETUP AIR QUALITY BUTTON
        airQualityButton = rootView.findViewById(R.id.air_quality_button);
        airQualityButton.setOnClickListener(v -> fragmentButtonSelected(v));

        if (!FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveAirQualityMap())
        {
            airQualityButton.setVisibility(View.GONE);
        }

        //SETUP WEATHER MAP ITALY
        weatherItalyButton = rootView.findViewById(R.id.forecasts_button);
        weatherItalyButton.setOnClickListener(v -> fragmentButtonSelected(v));

        if (!FirebaseRemoteConfigManager.getInstance().isWeatherItalyEnabled())
        {
            weatherItalyButton.setVisibility(View.GONE);
        }

        centralineButton = rootView.findViewById(R.id.centraline_button);
        centralineButton.setOnClickListener(v -> fragmentButtonSelected(v));

        otherRadarButton = rootView.findViewById(R.id.other_radar_button);
        // Opens the radar list as the main content with a back button, handing it to
        // FragmentsManager instead of this host's child container.
        otherRadarButton.setOnClickListener(view ->
        {
            RadarListFragment fragment = new RadarListFragment();
            fragment.setShowWithBackButton(true);

            FragmentsManager.getInstance().setContentFragment(fragment);
        });

        // Starts hidden and fully transparent to match otherRadarButtonVisible = false, so the
        // first toggle fades in from alpha 0.
        otherRadarButton.setAlpha(0f);
        otherRadarButton.setVisibility(View.GONE);
        otherRadarButtonVisible = false;

        //TERRAIN CHOOSER STUFF
        terrainContainer = rootView.findViewById(R.id.terrainContainer);
        overlay = rootView.findViewById(R.id.overlayInteractiveMap);

        ImageButton terrainChooserButton = rootView.findViewById(R.id.terrainChooser);
        ImageButton closeTerrainButton = rootView.findViewById(R.id.closeTerrainContainer);

        ViewGroup defaultTypeMap = rootView.findViewById(R.id.defaultTypeMap);
        ViewGroup satelliteTypeMap = rootView.findViewById(R.id.satelliteTypeMap);
        ViewGroup terrainTypeMap = rootView.findViewById(R.id.terrainTypeMap);

        defaultTypeMapImage = rootView.findViewById(R.id.defaultTypeMapImage);
        satelliteTypeMapImage = rootView.findViewById(R.id.satelliteTypeMapImage);
        terrainTypeMapImage = rootView.findViewById(R.id.terrainTypeMapImage);

        // The chooser panel and the overlay behind it are shown and hidden together. Tapping the
        // overlay closes both, just like the close button.
        terrainChooserButton.setOnClickListener(view ->
        {
            terrainContainer.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
        });

        closeTerrainButton.setOnClickListener(view ->
        {
            terrainContainer.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        });

        overlay.setOnClickListener(view ->
        {
            terrainContainer.setVisibility(View.GONE);
            overlay.setVisibility(View.GONE);
        });

        // Each map-type tile stores its type so later children inherit it, applies it to the
        // current child, swaps the three icons and closes the panel by reusing the close button's
        // handler.
        defaultTypeMap.setOnClickListener(view ->
        {
            currentMapType = 0;
            // Calls the child that onViewCreated placed through fragmentButtonSelected.
            actualFragment.changeMapType(currentMapType);

            defaultTypeMapImage.setImageResource(R.drawable.google_map_type_default_icon_selected);
            satelliteTypeMapImage.setImageResource(R.drawable.google_map_type_satellite_icon_unselected);
            terrainTypeMapImage.setImageResource(R.drawable.google_map_type_terrain_icon_unselected);

            closeTerrainButton.callOnClick();
        });

        satelliteTypeMap.setOnClickListener(view ->
        {
            currentMapType = 1;
            actualFragment.changeMapType(currentMapType);

            defaultTypeMapImage.setImageResource(R.drawable.google_map_type_default_icon_unselected);
            satelliteTypeMapImage.setImageResource(R.drawable.google_map_type_satellite_icon_selected);
            terrainTypeMapImage.setImageResource(R.drawable.google_map_type_terrain_icon_unselected);

            closeTerrainButton.callOnClick();
        });

        terrainTypeMap.setOnClickListener(view ->
        {
            currentMapType = 2;
            actualFragment.changeMapType(currentMapType);

            defaultTypeMapImage.setImageResource(R.drawable.google_map_type_default_icon_unselected);
            satelliteTypeMapImage.setImageResource(R.drawable.google_map_type_satellite_icon_unselected);
            terrainTypeMapImage.setImageResource(R.drawable.google_map_type_terrain_icon_selected);

            closeTerrainButton.callOnClick();
        });

        //END TERRAIN CHOOSER STUFF

        setHasOptionsMenu(true);

        // Shows the header background strip, applies the theme's header color and then sets the
        // toolbar title.
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        ThemeUtils.setHeaderBackgroundColor(getActivity());

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_interactive_radar_new));

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_user_location:
                // The location action is delegated to whichever child is current.
                actualFragment.setMapCenterOnUserLocation();
                break;
        }

        // The superclass result is returned even when the location item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // LATITUDE being present means the host was opened for a given place, so the toolbar shows
        // a back icon with the drawer indicator off. Otherwise the menu icon and the drawer
        // indicator are restored. This is repeated on each resume, so coming back to this screen
        // applies the toolbar state again.
        if(getArguments()!=null && getArguments().containsKey("LATITUDE"))
        {
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        }
        else
        {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        }

        ((MainActivity)getActivity()).getTabBarView().setRadarSelected();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Same toolbar setup as onResume, applied as soon as the view exists.
        if(getArguments()!=null && getArguments().containsKey("LATITUDE"))
        {
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        }
        else
        {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        }
        // Picks the first tab by checking air quality, then forecasts, then centraline, then
        // falling back to radar, so a Bundle with several flags opens the earliest one. It must
        // run here, after onCreateView, because fragmentButtonSelected uses the button fields set
        // there.
        if (getArguments()!=null && getArguments().containsKey(SHOW_AIR_QUALITY))
        {
            fragmentButtonSelected(airQualityButton);
        }
        else if (getArguments()!=null && getArguments().containsKey(SHOW_FORECASTS))
        {
            fragmentButtonSelected(weatherItalyButton);
        }
        else if (getArguments()!=null && getArguments().containsKey(SHOW_CENTRALINE))
        {
            fragmentButtonSelected(centralineButton);
        }
        else
        {
            fragmentButtonSelected(radarButton);
        }

    }

    /**
     * Camera state passed between children inside a Bundle, which is why it is Serializable. The
     * constructor does not set mapType: fragmentButtonSelected fills it from currentMapType before
     * storing the position.
     */
    public static class MapPosition implements Serializable
    {
        double latitude;
        double longitude;
        float zoom;
        int mapType;

        public MapPosition(double latitude, double longitude, float zoom)
        {
            this.latitude = latitude;
            this.longitude = longitude;
            this.zoom = zoom;
        }
    }

    /**
     * What the host needs from each child. Every class placed in the container by
     * fragmentButtonSelected is assigned to this type, so the host can center on the user, change
     * the map type and read the camera for the next child.
     */
    public interface RadarFragmentActionListener
    {
        void setMapCenterOnUserLocation();
        void changeMapType(int currentMapType);
        /**
         * fragmentButtonSelected handles a null result by passing no position to the next child.
         */
        MapPosition getActualMapCameraPosition();
    }
}
