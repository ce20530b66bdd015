// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the message
// composer, a text field and a send button. Attachments are not rebuilt.
package com.layer.atlas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.layer.atlas.messagetypes.AttachmentSender;
import com.layer.atlas.messagetypes.text.TextSender;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The send button hands the field's text to the TextSender and empties the field.
 */
public class AtlasMessageComposer extends LinearLayout {
    private final EditText mTextField;
    private LayerClient mLayerClient;
    private ParticipantProvider mParticipantProvider;
    private TextSender mTextSender;
    private final List<AttachmentSender> mAttachmentSenders = new ArrayList<>();

    public AtlasMessageComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mTextField = new EditText(context);
        addView(mTextField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("Gửi");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTextSender != null && mTextSender.requestSend(mTextField.getText().toString())) {
                    mTextField.setText("");
                }
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public AtlasMessageComposer init(LayerClient layerClient, ParticipantProvider participantProvider) {
        mLayerClient = layerClient;
        mParticipantProvider = participantProvider;
        return this;
    }

    public AtlasMessageComposer setTextSender(TextSender textSender) {
        mTextSender = textSender;
        return this;
    }

    /**
     * Senders are only kept so setConversation can pass them the conversation; unlike Atlas, whose
     * composer offers them from an attachment button's menu, no such button is built here.
     */
    public AtlasMessageComposer addAttachmentSenders(AttachmentSender... senders) {
        mAttachmentSenders.addAll(Arrays.asList(senders));
        return this;
    }

    public void setConversation(Conversation conversation) {
        if (mTextSender != null) {
            mTextSender.setConversation(conversation);
        }
        for (AttachmentSender sender : mAttachmentSenders) {
            sender.setConversation(conversation);
        }
    }

    /**
     * Attachments are not rebuilt, so no sender waits for a result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
