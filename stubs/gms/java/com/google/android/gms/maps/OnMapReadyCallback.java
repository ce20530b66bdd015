/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here):
 * called once the map of a SupportMapFragment is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
