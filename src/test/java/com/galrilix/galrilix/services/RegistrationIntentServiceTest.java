/*
 * Runs the token-registration service under Robolectric and checks both the app's default
 * preferences and the device list the server holds. register() starts the service, token() reads
 * the per-install token InstanceID keeps, and devices() joins the server's tokens so one string
 * compare checks which are held and how many. The first test rotates the token by deleting the
 * instance id; the second sets auth the server is expected to refuse.
 */
package com.galrilix.galrilix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.security.AuthManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's push token is registered with the server; a new token is registered and
 * the old one removed.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    /**
     * The service's results are read back from these default preferences.
     */
    private final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
    private final InstanceID mInstanceID = InstanceID.getInstance(GalriLixApplication.getAppContext());

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    /** Runs the service as the system does when the app starts it. */
    private static void register() {
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
        // start id 1, so the service sees an empty intent.
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
    }

    private String token() throws Exception {
        return mInstanceID.getToken("sender", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    /** The push tokens the server holds for the user. */
    private static String devices(User user) throws Exception {
        JSONArray devices = new JSONArray(StandIn.stub("GET", "/stub/devices?user_id=" + user.getId()));
        StringBuilder tokens = new StringBuilder();
        for (int i = 0; i < devices.length(); i++) {
            // Two devices give "a,b", which no single token equals, so an old token left on the
            // server fails the checks.
            tokens.append(i == 0 ? "" : ",").append(devices.getJSONObject(i).getString("device_token"));
        }
        return tokens.toString();
    }

    @Test
    public void registersTheTokenThenReplacesItWhenItChanges() throws Exception {
        final User user = StandIn.signIn("84914000001");
        final String first = token();
        register();
        // devices() is asserted without waiting, so the server must already hold the token once
        // the preference is written.
        StandIn.waitFor(() -> first.equals(mPreferences.getString(RegistrationIntentService.GCM_TOKEN, null)));
        assertEquals(first, devices(user));

        mInstanceID.deleteInstanceID();
        final String second = token();
        assertNotEquals(first, second);
        register();
        // Holds only once the server lists the new token alone, meaning the old one was removed.
        StandIn.waitFor(() -> second.equals(devices(user)));
        StandIn.waitFor(() -> second.equals(mPreferences.getString(RegistrationIntentService.GCM_TOKEN, null)));
    }

    @Test
    public void aRefusedRegistrationKeepsNoTokenSoTheNextStartRetries() throws Exception {
        AuthManager.getInstance().setAuthInfo("unknown-token", "unknown-token");
        register();
        StandIn.waitFor(() -> mPreferences.contains(RegistrationIntentService.SENT_TOKEN_TO_SERVER));
        // The default true makes a missing key fail, so the flag must be present and false.
        assertFalse(mPreferences.getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, true));
        assertNull(mPreferences.getString(RegistrationIntentService.GCM_TOKEN, null));
    }
}
