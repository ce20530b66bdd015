// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the typing
// indicator. Typing events are not rebuilt, so it never turns active.
package com.layer.atlas;

import android.content.Context;
import android.widget.FrameLayout;

import com.layer.atlas.typingindicators.BubbleTypingIndicatorFactory;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

/**
 * Shows who is typing; keeps its client, factory, listener and conversation.
 */
public class AtlasTypingIndicator extends FrameLayout {
    private LayerClient mLayerClient;
    private BubbleTypingIndicatorFactory mFactory;
    private TypingActivityListener mListener;
    private Conversation mConversation;

    public interface TypingActivityListener {
        void onTypingActivityChange(AtlasTypingIndicator typingIndicator, boolean active);
    }

    public AtlasTypingIndicator(Context context) {
        super(context);
    }

    public AtlasTypingIndicator init(LayerClient layerClient) {
        mLayerClient = layerClient;
        return this;
    }

    public AtlasTypingIndicator setTypingIndicatorFactory(BubbleTypingIndicatorFactory factory) {
        mFactory = factory;
        return this;
    }

    public AtlasTypingIndicator setTypingActivityListener(TypingActivityListener listener) {
        mListener = listener;
        return this;
    }

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }
}
