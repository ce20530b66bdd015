/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here):
 * what a marker is made from.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng latLng) {
        mPosition = latLng;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
