package com.galrilix.galrilix.layer;

import android.os.Bundle;
import android.support.annotation.LayoutRes;

import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.listeners.LayerSyncListener;

/**
 * A chat screen with the given layout. Subclasses register the two listeners on the Layer client;
 * finishWork() runs once the client is connected and authenticated (after the sync when the user
 * has history), and after a failure.
 */
public abstract class BaseLayerActivity extends BaseActivity {
    private final int mLayoutResId;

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

    protected BaseLayerActivity(@LayoutRes int layoutResId) {
        mLayoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutResId);
    }

    /**
     * Called on the main thread.
     */
    protected abstract void finishWork();
}
