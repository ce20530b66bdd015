package com.galrilix.galrilix.layer.apis;

import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerAuthenticationListener;

/**
 * Authenticates the Layer client with the given credentials and reports the outcome to a
 * callback.
 */
public interface AuthenticationProvider<C> extends LayerAuthenticationListener {

    AuthenticationProvider<C> setCredentials(C credentials);

    AuthenticationProvider<C> setCallback(Callback callback);

    interface Callback {
        /**
         * Called on the main thread once the client is authenticated.
         */
        void onSuccess(AuthenticationProvider provider, String userId);

        /**
         * Called on the main thread when authentication failed.
         */
        void onError(AuthenticationProvider provider, String error);

        /**
         * Called off the main thread once the client is deauthenticated.
         */
        void onDeauthenticated(AuthenticationProvider provider, LayerClient layerClient);
    }
}
