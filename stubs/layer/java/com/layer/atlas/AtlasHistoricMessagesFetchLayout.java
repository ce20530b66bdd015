// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the layout that
// pulls older messages. The stand-in list shows all messages, so it only holds its child.
package com.layer.atlas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

/**
 * Wraps the message list; keeps its client, batch size and conversation.
 */
public class AtlasHistoricMessagesFetchLayout extends FrameLayout {
    private LayerClient mLayerClient;
    private int mHistoricMessagesPerFetch;
    private Conversation mConversation;

    public AtlasHistoricMessagesFetchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasHistoricMessagesFetchLayout init(LayerClient layerClient) {
        mLayerClient = layerClient;
        return this;
    }

    public AtlasHistoricMessagesFetchLayout setHistoricMessagesPerFetch(int count) {
        mHistoricMessagesPerFetch = count;
        return this;
    }

    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }
}
