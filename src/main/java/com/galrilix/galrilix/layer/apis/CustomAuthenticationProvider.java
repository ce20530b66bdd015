package com.galrilix.galrilix.layer.apis;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

/**
 * Answers the Layer client's authentication challenge with an identity token from the app's
 * backend (LayerService.getLayerToken), for the signed-in user.
 */
public class CustomAuthenticationProvider implements AuthenticationProvider<CustomAuthenticationProvider.Credentials> {

    /**
     * Whether the signed-in user has Layer conversations; set before authenticating. With history,
     * screens wait for the sync that follows authentication.
     */
    private static volatile boolean sHasHistory;

    private Credentials mCredentials;
    private Callback mCallback;

    public static void setHasHistory(boolean hasHistory) {
        sHasHistory = hasHistory;
    }

    public static boolean hasHistory() {
        return sHasHistory;
    }

    @Override
    public CustomAuthenticationProvider setCredentials(Credentials credentials) {
        mCredentials = credentials;
        return this;
    }

    @Override
    public CustomAuthenticationProvider setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
        if (mCallback != null) {
            mCallback.onSuccess(this, userId);
        }
    }

    @Override
    public void onDeauthenticated(final LayerClient client) {
        final Callback callback = mCallback;
        if (callback != null) {
            // The callback may do network work (AuthManager.logOut's callers do).
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onDeauthenticated(CustomAuthenticationProvider.this, client);
                }
            });
        }
    }

    @Override
    public void onAuthenticationChallenge(final LayerClient client, final String nonce) {
        if (mCredentials == null) {
            error("No credentials");
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.answerAuthenticationChallenge(ServiceFactory.getLayerService().getLayerToken(nonce));
                } catch (final ServiceException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            error(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException exception) {
        error(exception.getMessage());
    }

    private void error(String message) {
        if (mCallback != null) {
            mCallback.onError(this, message);
        }
    }

    /**
     * The Layer app and the app's user id to authenticate as.
     */
    public static class Credentials {
        private final String mLayerAppId;
        private final String mUserId;

        public Credentials(String layerAppId, String userId) {
            mLayerAppId = layerAppId;
            mUserId = userId;
        }
    }
}
