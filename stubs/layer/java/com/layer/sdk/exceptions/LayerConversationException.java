// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: the error of creating a
// conversation whose participants already have one.
package com.layer.sdk.exceptions;

import com.layer.sdk.messaging.Conversation;

/**
 * Thrown by LayerClient.newConversation when a conversation with the same participants exists; it
 * carries that conversation.
 */
public class LayerConversationException extends LayerException {
    private final Conversation mConversation;

    public LayerConversationException(Conversation conversation) {
        super("A conversation with these participants exists: " + conversation.getId());
        mConversation = conversation;
    }

    public Conversation getConversation() {
        return mConversation;
    }
}
