/*
 * Declares the map calls the app's Huawei map code makes, plus listeners for camera idle, camera
 * move start and map load; the package-private constructor lets only classes in this package
 * subclass it.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.GroundOverlayOptions;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.TileOverlay;
import com.huawei.hms.maps.model.TileOverlayOptions;

/**
 * Stand-in for Huawei Map Kit's HuaweiMap. HMS Core is not installed here, so no map is ever
 * handed out and no instance exists; the type is here for the app's Huawei map code to compile.
 */
public abstract class HuaweiMap {

    HuaweiMap() {
    }

    public abstract void setMapType(int type);

    public abstract CameraPosition getCameraPosition();

    public abstract Projection getProjection();

    public abstract UiSettings getUiSettings();

    public abstract Marker addMarker(MarkerOptions options);

    public abstract TileOverlay addTileOverlay(TileOverlayOptions options);

    public abstract GroundOverlay addGroundOverlay(GroundOverlayOptions options);

    public abstract void moveCamera(CameraUpdate update);

    public abstract void animateCamera(CameraUpdate update);

    public abstract void stopAnimation();

    public abstract void clear();

    public abstract void setLatLngBoundsForCameraTarget(LatLngBounds bounds);

    public abstract void setMyLocationEnabled(boolean enabled);

    public abstract void setMaxZoomPreference(float maxZoom);

    public abstract void setMinZoomPreference(float minZoom);

    public abstract void setOnCameraIdleListener(OnCameraIdleListener listener);

    public abstract void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener);

    public abstract void setOnMapLoadedCallback(OnMapLoadedCallback callback);

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }
}
