/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here):
 * a latitude and longitude in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
