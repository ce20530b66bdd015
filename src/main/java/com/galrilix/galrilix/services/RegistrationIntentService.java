/*
 * Runs on the IntentService worker thread to fetch the device's GCM token and keep the server's
 * device record in step with it. When the token is new or differs from the one stored under
 * GCM_TOKEN, it registers the new token and asks the server to delete the device for the old one.
 * The stored token changes only from the registration callback. The SENT_TOKEN_TO_SERVER flag is
 * set from that callback and cleared on any exception, so a failed registration is tried again on
 * the next run.
 */
package com.galrilix.galrilix.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Device;
import com.galrilix.galrilix.restservices.service.ServiceFactory;

/**
 * This service registers the device's GCM token with the server
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String GCM_TOKEN = "GCM_TOKEN";

    public RegistrationIntentService() {
        // TAG becomes the name of the worker thread.
        super(TAG);
    }

    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";

    /**
     * Obtain the token; if it changed, register it and remove the old device.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            final String oldToken = sharedPreferences.getString(GCM_TOKEN, null);
            // getToken is a blocking call; IntentService runs this method off the main thread.
            final String token = instanceID.getToken(Configs.getGcmSenderId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token obtained");

            // Example: with "A" stored and "B" fetched, B is registered and A deleted. With
            // nothing stored, the new token is registered and nothing is deleted. With "B" stored
            // and "B" fetched, nothing happens.
            if (TextUtils.isEmpty(oldToken) || !token.equals(oldToken)) {
                // Register device with the server
                sendRegistrationToServer(token, sharedPreferences);

                // Remove old device
                if (!TextUtils.isEmpty(oldToken)) {
                    // The deletion is sent without waiting for registration to finish, and its
                    // result is ignored. If registration then fails, GCM_TOKEN still holds the old
                    // value, so the next run tries both steps again.
                    ServiceFactory.getAccountService().deleteDeviceWithUser(oldToken, new RestListener<Device>() {
                        @Override
                        public void onResponse(Device response) {
                            // not need now
                        }

                        @Override
                        public void onError(ServiceException e) {
                            // not need now
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure, including one from getToken, clears the sent flag.
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    private void sendRegistrationToServer(final String token, final SharedPreferences preferences) {
        ServiceFactory.getAccountService().createDeviceWithUser(token, new RestListener<Device>() {
            @Override
            public void onResponse(Device response) {
                // GCM_TOKEN is saved only after the server accepts the device, and this is the
                // value logOut later reads to delete it.
                preferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                preferences.edit().putString(GCM_TOKEN, token).apply();
            }

            @Override
            public void onError(ServiceException e) {
                preferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
            }
        });
    }
}
