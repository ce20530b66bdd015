/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here):
 * makes the camera moves the app uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Moves the camera's centre to latLng.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
