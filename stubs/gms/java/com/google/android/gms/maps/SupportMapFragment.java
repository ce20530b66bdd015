/*
 * Stand-in for the support-era Google Maps SDK (play-services-maps before 17, not served here).
 * A support Fragment whose view is a blank area; its GoogleMap keeps markers and the camera.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Hands the map to callback on the main thread, after this call returns, as the SDK does.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
