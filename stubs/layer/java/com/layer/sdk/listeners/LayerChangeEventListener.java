// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: change events, reduced
// to "this conversation's messages changed" (used by the Atlas view stand-ins).
package com.layer.sdk.listeners;

import android.net.Uri;

/**
 * Told, on the main thread, when a message of a conversation was sent or deleted.
 */
public interface LayerChangeEventListener {
    void onChangeEvent(Uri conversationId);
}
