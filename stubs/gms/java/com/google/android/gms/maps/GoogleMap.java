/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here).
 * No map is drawn: the map keeps the markers added and where the camera is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
    }

    /**
     * Stand-in only: the markers added, oldest first.
     */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * Stand-in only: the camera's centre, null until the camera is moved.
     */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }
}
