// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the message list.
// A plain RecyclerView showing each message's sender name (from the participant provider) and
// text; a row swiped left or right goes to the swipe listener.
package com.layer.atlas;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.atlas.util.views.SwipeableItem;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the conversation's messages, oldest first; reloads on refresh() and when a message of the
 * conversation is sent or deleted.
 */
public class AtlasMessagesRecyclerView extends RecyclerView {
    private static final String TAG = "AtlasMessages";

    private final MessagesAdapter mAdapter = new MessagesAdapter();
    private final List<AtlasCellFactory> mCellFactories = new ArrayList<>();
    private LayerClient mLayerClient;
    private ParticipantProvider mParticipantProvider;
    private Picasso mPicasso;
    private Conversation mConversation;
    private View mFooterView;
    private SwipeableItem.OnSwipeListener<Message> mSwipeListener;

    public AtlasMessagesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(mAdapter);
    }

    public AtlasMessagesRecyclerView init(LayerClient layerClient, ParticipantProvider participantProvider, Picasso picasso) {
        mLayerClient = layerClient;
        mParticipantProvider = participantProvider;
        mPicasso = picasso;
        layerClient.registerEventListener(new LayerChangeEventListener() {
            @Override
            public void onChangeEvent(Uri conversationId) {
                if (mConversation != null && mConversation.getId().equals(conversationId)) {
                    refresh();
                }
            }
        });
        return this;
    }

    /**
     * Factories are only collected: every row shows sender and text, unlike Atlas, which draws
     * each message with the cell factory that handles it.
     */
    public AtlasMessagesRecyclerView addCellFactories(AtlasCellFactory... factories) {
        mCellFactories.addAll(Arrays.asList(factories));
        return this;
    }

    public AtlasMessagesRecyclerView setOnMessageSwipeListener(SwipeableItem.OnSwipeListener<Message> listener) {
        if (mSwipeListener == null) {
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
                    mSwipeListener.onSwipe(mAdapter.mMessages.get(viewHolder.getAdapterPosition()), direction);
                }
            }).attachToRecyclerView(this);
        }
        mSwipeListener = listener;
        return this;
    }

    /**
     * Typing events are not rebuilt, so the footer is only kept.
     */
    public void setFooterView(View footerView) {
        mFooterView = footerView;
    }

    /**
     * Unlike Atlas, where setting the conversation starts loading its messages, this only stores
     * it; nothing shows until refresh() or a change event for this conversation.
     */
    public void setConversation(Conversation conversation) {
        mConversation = conversation;
    }

    /**
     * Reloads the messages in the background.
     */
    public void refresh() {
        final Conversation conversation = mConversation;
        if (conversation == null) {
            return;
        }
        new AsyncTask<Void, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(Void... params) {
                try {
                    return mLayerClient.getMessages(conversation);
                } catch (LayerException e) {
                    Log.w(TAG, "Messages not loaded", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Message> messages) {
                if (messages != null && conversation == mConversation) {
                    mAdapter.mMessages = messages;
                    mAdapter.notifyDataSetChanged();
                    if (!messages.isEmpty()) {
                        scrollToPosition(messages.size() - 1);
                    }
                }
            }
        }.execute();
    }

    private class MessagesAdapter extends Adapter<MessageHolder> {
        private List<Message> mMessages = new ArrayList<>();

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            Message message = mMessages.get(position);
            String name = mParticipantProvider == null ? null : mParticipantProvider.getParticipantName(message.getSender());
            holder.mSender.setText(TextUtils.isEmpty(name) ? message.getSender() : name);
            holder.mText.setText(message.getText());
            // A row whose swipe was cancelled comes back into place.
            holder.itemView.setTranslationX(0);
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }

    private static class MessageHolder extends ViewHolder {
        private final TextView mSender;
        private final TextView mText;

        MessageHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            mSender = new TextView(context);
            mSender.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(mSender);
            mText = new TextView(context);
            row.addView(mText);
        }
    }
}
