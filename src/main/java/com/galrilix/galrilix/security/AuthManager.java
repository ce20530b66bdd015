/*
 * Holds the access and refresh tokens in a process-wide singleton, cached in memory and mirrored
 * to the default shared preferences under the keys accessToken and refreshToken. getAuthInfo loads
 * the cache lazily, and setAuthInfo and setAccessToken write new tokens through to storage. logOut
 * drops the cache and asks the server to remove this device by its stored GCM token. Whether or
 * not that request succeeds, it then wipes the preferences, clears the authentication provider's
 * credentials and deauthenticates the Layer client.
 */
package com.galrilix.galrilix.security;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Device;
import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.services.RegistrationIntentService;

/**
 * This class manages authentication information of user
 */
public class AuthManager {
    private static AuthManager instance;
    private static final Object lock = new Object();

    private AuthInfo mAuthInfo;

    /**
     * Returns singleton object
     */
    public static AuthManager getInstance() {
        // Creation is guarded by lock, so concurrent first calls share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new AuthManager();
            }
        }
        return instance;
    }

    /**
     * Returns authentication info, loading it from shared preferences if needed
     */
    public AuthInfo getAuthInfo() {
        if (mAuthInfo == null) {
            SharedPreferences pref = getPreferences();
            // Missing keys give null tokens, but an AuthInfo is still built, so callers get an
            // object holding nulls rather than a null result.
            String accessToken = pref.getString("accessToken", null);
            String refreshToken = pref.getString("refreshToken", null);
            mAuthInfo = new AuthInfo(accessToken, refreshToken);
        }
        return mAuthInfo;
    }

    /**
     * Store authentication info to shared preferences
     */
    public synchronized void setAuthInfo(String accessToken, String refreshToken) {
        mAuthInfo = new AuthInfo(accessToken, refreshToken);

        SharedPreferences pref = getPreferences();

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("accessToken", accessToken);
        editor.putString("refreshToken", refreshToken);
        editor.commit();
    }

    /**
     * Deregister device
     * Logout
     */
    public synchronized void logOut(final AuthenticationProvider.Callback listener) {
        // The cache is dropped before the request, so a getAuthInfo call made before the callback
        // reloads the tokens from preferences, which still hold them until the callback clears
        // them.
        mAuthInfo = null;
        // The GCM token must be read here, before the callback clears it along with everything
        // else in the default preferences.
        final String oldToken = getPreferences().getString(RegistrationIntentService.GCM_TOKEN, null);
        ServiceFactory.getAccountService().deleteDeviceWithUser(oldToken, new RestListener<Device>() {
            @Override
            public void onResponse(Device response) {
                // This is the same cleanup as onError, so logout completes locally even if the
                // server call fails. clear wipes the whole default preferences file, which also
                // holds the user fields that AccountInfoManager stores.
                getPreferences().edit().clear().apply();
                // Credentials are set to null and listener is passed on as the provider's
                // callback; this class does not call it directly.
                GalriLixApplication.getAuthenticationProvider().setCredentials(null).setCallback(listener);
                // Logout of LayerClient
                GalriLixApplication.getLayerClient().deauthenticate();
            }

            @Override
            public void onError(ServiceException e) {
                getPreferences().edit().clear().apply();
                GalriLixApplication.getAuthenticationProvider().setCredentials(null).setCallback(listener);
                // Logout of LayerClient
                GalriLixApplication.getLayerClient().deauthenticate();
            }
        });
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
    }

    public void setAccessToken(Token token) {
        // Only a cache that is already loaded is updated; otherwise the next getAuthInfo reads the
        // values written below.
        if (mAuthInfo != null) {
            mAuthInfo.setAccessToken(token.getAccessToken());
            mAuthInfo.setRefreshToken(token.getRefreshToken());
        }

        SharedPreferences pref = getPreferences();

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("accessToken", token.getAccessToken());
        editor.putString("refreshToken", token.getRefreshToken());
        editor.commit();
    }
}
