/*
 * Robolectric tests for MapsActivity, which shows the pharmacy passed in EXTRA_PHARMACY. It shows
 * the name in the action bar and in a text view, the phone or a not-yet text, and one map marker
 * with the camera on it. quotedBy builds a real Pharmacy through the server: a new patient's
 * prescription gets a quote from the given pharmacy id, and the pharmacy is read back from the
 * fetched prescription. When the pharmacy has no coordinates the marker comes from geocoding its
 * address. For this the class installs ShadowGeocodingService, which answers from a map that the
 * test fills.
 */
package com.galrilix.galrilix.activities;

import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.fetch;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.newPrescription;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.model.Pharmacy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A pharmacy's name, phone or not-yet text, and its marker, at its coordinates or, when it
 * has none, at its geocoded address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.ShadowGeocodingService.class)
public class MapsActivityTest {

    /**
     * Robolectric has no geocoding service behind Geocoder's blocking lookup: this one knows the
     * addresses a test gives it.
     */
    @Implements(Geocoder.class)
    public static class ShadowGeocodingService {
        /**
         * The map is static and shared by every test in the class, and its keys must equal exactly
         * the address string the activity looks up.
         */
        static final Map<String, Address> ADDRESSES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // The lookup returns at most one address whatever maxResults asks for, and an unknown
            // name gives an empty list.
            Address found = ADDRESSES.get(locationName);
            return found == null ? Collections.<Address>emptyList() : Collections.singletonList(found);
        }
    }

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    /** A new patient's prescription quoted by the pharmacy; the pharmacy as the app gets it. */
    private static Pharmacy quotedBy(String mobile, String pharmacyId) throws Exception {
        StandIn.signIn(mobile);
        String id = newPrescription();
        // The stub adds a quote from pharmacist 3 at the given pharmacy, so the prescription's
        // first quote carries that pharmacy.
        StandIn.stub("POST", "/stub/prescriptions/" + id + "/quotes?pharmacist_id=3&pharmacy_id=" + pharmacyId);
        return fetch(id).getQuotes().get(0).getPharmacy();
    }

    private static MapsActivity open(Pharmacy pharmacy) {
        // The pharmacy travels as an extra, and open checks that its name shows in both the action
        // bar and the name view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra(MapsActivity.EXTRA_PHARMACY, pharmacy);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        assertEquals(pharmacy.getName(), activity.getSupportActionBar().getTitle());
        assertEquals(pharmacy.getName(), ((TextView) activity.findViewById(R.id.pharmacy_name)).getText().toString());
        return activity;
    }

    private static GoogleMap map(MapsActivity activity) {
        // A one-slot array lets the lambda store the map. Draining the main looper runs the
        // getMapAsync callback before the slot is read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static void assertMarkerAt(GoogleMap map, double latitude, double longitude) {
        // There must be exactly one marker, and both it and the camera target must match within
        // 1e-9 degrees.
        assertEquals(1, map.getMarkers().size());
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertEquals(latitude, marker.latitude, 1e-9);
        assertEquals(longitude, marker.longitude, 1e-9);
        assertEquals(latitude, map.getCameraTarget().latitude, 1e-9);
        assertEquals(longitude, map.getCameraTarget().longitude, 1e-9);
    }

    @Test
    public void markerAtThePharmacysCoordinatesAndNoPhoneYet() throws Exception {
        Pharmacy pharmacy = quotedBy("84907000041", "3");
        MapsActivity activity = open(pharmacy);
        // For pharmacy 3 the phone line shows the not-yet text, and the marker sits at the
        // pharmacy's own latitude and longitude.
        assertEquals(activity.getString(R.string.txt_not_yet_update), ((TextView) activity.findViewById(R.id.pharmacy_phone)).getText().toString());
        assertMarkerAt(map(activity), pharmacy.getLatitude(), pharmacy.getLongitude());
    }

    @Test
    public void markerAtTheGeocodedAddressWhenThereAreNoCoordinates() throws Exception {
        Pharmacy pharmacy = quotedBy("84907000042", "2");
        // Pharmacy 2 comes back with latitude 0, so its address is registered with the geocoder
        // before the activity opens.
        assertEquals(0, pharmacy.getLatitude(), 0);
        Address address = new Address(Locale.getDefault());
        address.setLatitude(10.7769);
        address.setLongitude(106.7009);
        ShadowGeocodingService.ADDRESSES.put(pharmacy.getAddress(), address);

        MapsActivity activity = open(pharmacy);
        // Here the phone line shows the pharmacy's own phone, and the marker comes from the
        // registered address.
        assertEquals(pharmacy.getPhone(), ((TextView) activity.findViewById(R.id.pharmacy_phone)).getText().toString());
        assertMarkerAt(map(activity), 10.7769, 106.7009);
    }
}
