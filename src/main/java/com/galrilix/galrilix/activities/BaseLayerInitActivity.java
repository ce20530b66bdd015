package com.galrilix.galrilix.activities;

import android.content.Intent;

import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.listeners.LayerSyncListener;

/**
 * A screen that gets the Layer client connected and authenticated, then opens home (finishWork).
 * Subclasses register the two listeners on the client and connect it. The listeners stay
 * registered after their screen has gone, so a finishing screen ignores them.
 */
public class BaseLayerInitActivity extends BaseActivity {

    /**
     * Once connected: authenticates if needed. Without history, an authenticated client goes home
     * at once; with history, home waits for the sync. A failure goes home too.
     */
    protected final LayerConnectionListener mLayerConnectionListener = new LayerConnectionListener() {
        @Override
        public void onConnectionConnected(LayerClient client) {
            // Listeners stay registered after their screen has gone.
            if (isFinishing()) {
                return;
            }
            if (!client.isAuthenticated()) {
                GalriLixApplication.authenticate(
                        new CustomAuthenticationProvider.Credentials(Configs.getLayerAppId(),
                                AccountInfoManager.getCurrentAccountId()),
                        new AuthenticationProvider.Callback() {
                            @Override
                            public void onSuccess(AuthenticationProvider provider, String userId) {
                                if (!CustomAuthenticationProvider.hasHistory()) {
                                    finishWork();
                                }
                            }

                            @Override
                            public void onError(AuthenticationProvider provider, String error) {
                                finishWork();
                            }

                            @Override
                            public void onDeauthenticated(AuthenticationProvider provider, LayerClient layerClient) {

                            }
                        });
            } else if (!CustomAuthenticationProvider.hasHistory()) {
                finishWork();
            }
        }

        @Override
        public void onConnectionError(LayerClient client, LayerException exception) {
            if (!isFinishing()) {
                finishWork();
            }
        }
    };

    /**
     * With history, home opens once the sync after authentication is done.
     */
    protected final LayerSyncListener mLayerSyncListener = new LayerSyncListener() {
        @Override
        public void onSyncComplete(LayerClient client) {
            if (!isFinishing() && CustomAuthenticationProvider.hasHistory()) {
                finishWork();
            }
        }

        @Override
        public void onSyncError(LayerClient client, LayerException exception) {
            if (!isFinishing()) {
                finishWork();
            }
        }
    };

    /**
     * Opens home and closes this screen, once; callable from any thread.
     */
    protected void finishWork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startActivity(new Intent(BaseLayerInitActivity.this, HomeActivity.class));
                    finish();
                }
            }
        });
    }
}
