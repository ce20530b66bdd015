// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: authentication events.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

/**
 * Authentication events of a LayerClient, called on the main thread. A challenge is answered with
 * LayerClient.answerAuthenticationChallenge and an identity token made for its nonce.
 */
public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);
}
