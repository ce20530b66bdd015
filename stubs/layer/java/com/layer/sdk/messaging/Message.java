// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: a text message kept on
// the stand-in server.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;

/**
 * A text message of a conversation.
 */
public class Message {
    private final LayerClient mClient;
    private final Uri mId;
    private final Uri mConversationId;
    private final String mSender;
    private final String mText;

    public Message(LayerClient client, Uri id, Uri conversationId, String sender, String text) {
        mClient = client;
        mId = id;
        mConversationId = conversationId;
        mSender = sender;
        mText = text;
    }

    public Uri getId() {
        return mId;
    }

    public Uri getConversationId() {
        return mConversationId;
    }

    /**
     * @return the sender's user id
     */
    public String getSender() {
        return mSender;
    }

    public String getText() {
        return mText;
    }

    /**
     * Deletes the message on the server, in the background.
     */
    public void delete(LayerClient.DeletionMode mode) {
        mClient.deleteMessage(this);
    }
}
