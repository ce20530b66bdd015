// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the base of the
// composer's senders.
package com.layer.atlas.messagetypes;

import com.layer.sdk.messaging.Conversation;

/**
 * Sends messages to the conversation the composer gives it.
 */
public abstract class MessageSender {
    private Conversation mConversation;

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    protected Conversation getConversation() {
        return mConversation;
    }
}
