// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the composer's
// text sender.
package com.layer.atlas.messagetypes.text;

import com.layer.atlas.messagetypes.MessageSender;

/**
 * Sends the composer's text to its conversation.
 */
public class TextSender extends MessageSender {
    /**
     * @return false when there is no conversation yet or no text
     */
    public boolean requestSend(String text) {
        if (getConversation() == null || text.trim().isEmpty()) {
            return false;
        }
        getConversation().send(text.trim());
        return true;
    }
}
