// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: connection events.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

/**
 * Connection events of a LayerClient, called on the main thread.
 */
public interface LayerConnectionListener {
    void onConnectionConnected(LayerClient client);

    void onConnectionError(LayerClient client, LayerException exception);
}
