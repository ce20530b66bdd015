/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here):
 * a camera move, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }
}
