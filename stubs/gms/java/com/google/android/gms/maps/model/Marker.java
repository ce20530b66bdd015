/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here):
 * a marker on a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
