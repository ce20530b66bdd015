// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: synchronization events.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

/**
 * Synchronization events of a LayerClient, called on the main thread. A sync follows each
 * authentication and each connect of an authenticated client.
 */
public interface LayerSyncListener {
    void onSyncComplete(LayerClient client);

    void onSyncError(LayerClient client, LayerException exception);
}
