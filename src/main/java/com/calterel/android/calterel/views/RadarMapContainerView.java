/*
 * Hosts an interactive radar map fragment inside a relative layout and creates it the first time
 * the view is attached to a window. Callers supply a child fragment manager through the setters
 * before attachment, and normally also the widget data and the widget container view. Without a
 * fragment manager, attaching does nothing. On first attach, a fragment that shows only the latest
 * tile is committed into the container ID. Its map-ready callback either hides the widget
 * container, when the widget location lies outside the map's bounding box, or centres the map on
 * that location. Once prefetching finishes, the latest radar tile is shown.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.OverlayTileRadarMapFragment;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.radar.RadarMetadata;
import com.calterel.android.calterel.model.radar.RadarTileInfo;

import java.util.ArrayList;

public class RadarMapContainerView extends RelativeLayout {

    private FragmentManager childFragmentManager;
    private InteractiveRadarMapWidget interactiveRadarMapWidget;
    private OverlayTileRadarMapFragment overlayTileRadarMapFragment;
    /**
     * Defaults to the layout's interactive map container. A new ID only takes effect if it is set
     * before attachment, because the ID is read once during initialization.
     */
    private int fragmentContainerID = R.id.interactiveRadarMapFragmentContainer;
    private View widgetContainer;
    /**
     * Stops a second fragment from being created when the view is detached and attached again. It
     * is set before the fragment is built, so an exception later in initialization still blocks
     * any retry.
     */
    private boolean wasInitialized = false;

    public RadarMapContainerView(Context context) {
        super(context);
    }

    public RadarMapContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarMapContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initInterativeMap() {
        // With no fragment manager, nothing happens and wasInitialized stays false, so a later
        // attach after setChildFragmentManager can still initialize.
        if (childFragmentManager != null) {
            if (!wasInitialized) {
                // The fragment is committed synchronously while allowing state loss. It is
                // therefore attached before the listeners below are set, and committing after the
                // host has saved its state does not throw.
                wasInitialized = true;
                // Inizializziamo la OverlayTileRadarMapFragment della mappa interattiva.
                overlayTileRadarMapFragment = new OverlayTileRadarMapFragment();
                overlayTileRadarMapFragment.setTileType(1);
                overlayTileRadarMapFragment.setShowOnlyLatestRadarTile(true);
                // Aggiungiamo la OverlayTileRadarMapFragment al container indicato
                childFragmentManager.beginTransaction()
                        .replace(fragmentContainerID, overlayTileRadarMapFragment)
                        .commitNowAllowingStateLoss();
                // Settiamo un MapListener ed un AnimationListener alla OverlayTileRadarMapFragment
                overlayTileRadarMapFragment.setOnMapListener(new OverlayTileRadarMapFragment.MapListener() {
                    // The bounding-box test runs before centering, so a widget location outside
                    // the map is hidden rather than centred.
                    @Override
                    public void onMapReady(RadarMetadata metadata) {
                        // Reads the widget's coordinates only when a widget is set; without one the
                        // bounding-box test is skipped.
                        if (metadata.getBoundingBox() != null && interactiveRadarMapWidget != null &&
                                !metadata.getBoundingBox().locationIsInBound(interactiveRadarMapWidget.getLatitude(), interactiveRadarMapWidget.getLongitude())) {
                            // Se la lat/lon attuale è fuori dal BBox della mappa, nascondiamo il widget.
                            widgetContainer.setVisibility(GONE);
                            // Returning here also skips setEyeMenuSettings for an out-of-box
                            // location.
                            return;
                        }
                        // Settiamo il nome/zoom della mappa sulle coordinate fornite.
                        try {
                            // Any NumberFormatException raised by these calls is swallowed. The
                            // map then stays uncentered, but execution still reaches
                            // setEyeMenuSettings.
                            if (interactiveRadarMapWidget != null) {
                                overlayTileRadarMapFragment.setCenterMap(interactiveRadarMapWidget.getLatitude(),
                                        interactiveRadarMapWidget.getLongitude(), (float) metadata.getWidgetZoom(), true,
                                        interactiveRadarMapWidget.getLocationName());
                            }
                        } catch (NumberFormatException ignored) {

                        }
                        // Runs whether or not a widget was set and whether or not centering
                        // succeeded.
                        overlayTileRadarMapFragment.setEyeMenuSettings();
                    }

                    // Layer changes need no handling here.
                    @Override
                    public void onTileLayerChanged(ArrayList<String> types, RadarTileInfo radarTileInfo) {

                    }
                });
                overlayTileRadarMapFragment.setOnAnimationListener(new OverlayTileRadarMapFragment.AnimationListener() {
                    @Override
                    public void onPrefetchFinished() {
                        // Una volta che la mappa ha terminato il preload delle posizioni, mostriamo l'ultima slide.
                        overlayTileRadarMapFragment.showLatestRadarTile();
                    }

                    // Pause, position and play events are ignored; only prefetch completion
                    // matters to this view.
                    @Override
                    public void onPause(int newRadarPositionIndex) {

                    }

                    @Override
                    public void onPositionChange(String hourString, int radarPositionIndex) {

                    }

                    @Override
                    public void onPlay(int brokenIndex) {

                    }
                });
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Initialization errors are printed and swallowed so they do not break attaching the view.
        // Because wasInitialized may already be true, no retry follows on later attaches.
        try {
            initInterativeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        ------------ (Setters)
     */

    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;
    }

    public void setFragmentContainerID(int fragmentContainerID) {
        this.fragmentContainerID = fragmentContainerID;
    }

    public void setInteractiveRadarMapWidget(InteractiveRadarMapWidget interactiveRadarMapWidget) {
        this.interactiveRadarMapWidget = interactiveRadarMapWidget;
    }

    /**
     * onMapReady calls setVisibility on this view, without a null check, whenever a bounding box
     * exists and the widget location falls outside it.
     */
    public void setWidgetContainer(View widgetContainer) {
        this.widgetContainer = widgetContainer;
    }
}
