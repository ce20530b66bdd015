/*
 * Shows one pharmacy, passed in the intent, as a name, a phone number and an image, with a map
 * marker at its location. onCreate fills the views and asks for the map asynchronously. onMapReady
 * uses the stored coordinates, or looks them up from the address when both are zero, and places
 * the marker and centers the camera there.
 */
package com.galrilix.galrilix.activities;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.restservices.model.Pharmacy;
import com.galrilix.galrilix.utils.ImageLoader;

import java.io.IOException;
import java.util.List;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback{

    /**
     * Key of the Parcelable Pharmacy extra that onCreate reads.
     */
    public static final String EXTRA_PHARMACY = "com.galrilix.activities.EXTRA_PHARMACY";

    private Pharmacy mPharmacy;
    private ImageLoader mImageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later through this callback and reads mPharmacy, which is assigned
        // below.
        mapFragment.getMapAsync(this);

        mPharmacy = getIntent().getParcelableExtra(EXTRA_PHARMACY);
        setActionBarTitle(mPharmacy.getName());
        TextView nameView = findViewById(R.id.pharmacy_name);
        TextView phoneView = findViewById(R.id.pharmacy_phone);
        ImageView imageView = findViewById(R.id.pharmacy_img);
        ProgressBar progressBar = findViewById(R.id.loading_indicator);
        nameView.setText(mPharmacy.getName());
        // An empty or null phone number shows a placeholder text instead.
        if (TextUtils.isEmpty(mPharmacy.getPhone())){
            phoneView.setText(R.string.txt_not_yet_update);
        } else {
            phoneView.setText(mPharmacy.getPhone());
        }

        // Each load request passes the image URL as data, and this subclass turns it into a bitmap
        // with loadThumbnail.
        mImageLoader = new ImageLoader(this) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadThumbnail((String) data);
            }
        };

        mImageLoader.addImageCache(this);
        // The progress bar is passed together with the image view, so the loader can show it while
        // the image is fetched.
        mImageLoader.loadImage(mPharmacy.getImageUrl(), imageView, progressBar);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without a pharmacy, the map stays empty.
        if (mPharmacy != null) {
            try {
                Geocoder geocoder = new Geocoder(this);
                double latitude = mPharmacy.getLatitude();
                double longitude = mPharmacy.getLongitude();
                // No stored coordinates: look them up from the address.
                if (latitude == 0 && longitude == 0){
                    // Only the first geocoder match is used. If none is found, no marker is placed.
                    List<Address> addresses = geocoder.getFromLocationName(mPharmacy.getAddress(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        latitude = addresses.get(0).getLatitude();
                        longitude = addresses.get(0).getLongitude();
                    } else {
                        return;
                    }
                }
                // The map camera moves to the point at once, without animation.
                LatLng loc = new LatLng(latitude, longitude);
                googleMap.addMarker(new MarkerOptions().position(loc));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
