// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: a conversation kept on
// the stand-in server.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;

import java.util.Set;

/**
 * A conversation between participant ids ("layer:///conversations/&lt;uuid&gt;").
 */
public class Conversation {
    private final LayerClient mClient;
    private final Uri mId;
    private final Set<String> mParticipants;

    public Conversation(LayerClient client, Uri id, Set<String> participants) {
        mClient = client;
        mId = id;
        mParticipants = participants;
    }

    public Uri getId() {
        return mId;
    }

    public Set<String> getParticipants() {
        return mParticipants;
    }

    /**
     * Sends a text message as the authenticated user, in the background.
     */
    public void send(String text) {
        mClient.sendMessage(this, text);
    }
}
