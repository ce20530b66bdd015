// Stand-in for the Layer Android SDK's LayerClient (com.layer.sdk), which is not served. A small
// working chat client: its "Layer servers" are the stand-in server's Layer platform endpoints at
// System.getProperty("galrilix.server.url"). Network work runs on one background thread and the
// listeners are called on the main thread; newConversation, getConversation and getMessages
// block the calling thread.
package com.layer.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.layer.sdk.exceptions.LayerConversationException;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.listeners.LayerSyncListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The chat client: connection, authentication through a nonce challenge, conversations between
 * participant ids and their text messages.
 */
public class LayerClient {
    private static final String TAG = "LayerClient";

    public enum DeletionMode {
        ALL_PARTICIPANTS
    }

    private final String mAppId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LayerClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Set<LayerConnectionListener> mConnectionListeners = new CopyOnWriteArraySet<>();
    private final Set<LayerSyncListener> mSyncListeners = new CopyOnWriteArraySet<>();
    private final Set<LayerAuthenticationListener> mAuthenticationListeners = new CopyOnWriteArraySet<>();
    private final Set<LayerChangeEventListener> mEventListeners = new CopyOnWriteArraySet<>();

    private volatile boolean mConnected;
    private volatile String mUserId;

    private LayerClient(String appId) {
        mAppId = appId;
    }

    /**
     * @param appId "layer:///apps/staging/&lt;uuid&gt;"; its last segment names the app on the server
     */
    public static LayerClient newInstance(Context context, String appId) {
        // The context argument is ignored in this stub, unlike the Layer SDK, whose client keeps
        // its data on the device.
        return new LayerClient(appId);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isAuthenticated() {
        return mUserId != null;
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public void registerSyncListener(LayerSyncListener listener) {
        mSyncListeners.add(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        mAuthenticationListeners.add(listener);
    }

    /**
     * Stand-in only: how the Atlas view stand-ins learn that a conversation's messages changed.
     */
    public void registerEventListener(LayerChangeEventListener listener) {
        mEventListeners.add(listener);
    }

    /**
     * Reaches the server; then onConnectionConnected (or onConnectionError), and a sync when
     * already authenticated.
     */
    public void connect() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any HTTP answer means the server is reachable.
                    HttpRequest.get(url("/")).code();
                } catch (RuntimeException e) {
                    mConnected = false;
                    final LayerException error = new LayerException("Cannot connect", e);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            for (LayerConnectionListener listener : mConnectionListeners) {
                                listener.onConnectionError(LayerClient.this, error);
                            }
                        }
                    });
                    return;
                }
                mConnected = true;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        for (LayerConnectionListener listener : mConnectionListeners) {
                            listener.onConnectionConnected(LayerClient.this);
                        }
                    }
                });
                if (isAuthenticated()) {
                    sync();
                }
            }
        });
    }

    /**
     * Asks the server for a nonce and hands it to onAuthenticationChallenge.
     */
    public void authenticate() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String nonce = new JSONObject(body(HttpRequest.post(url("/layer/nonces")))).getString("nonce");
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            for (LayerAuthenticationListener listener : mAuthenticationListeners) {
                                listener.onAuthenticationChallenge(LayerClient.this, nonce);
                            }
                        }
                    });
                } catch (Exception e) {
                    authenticationError(e);
                }
            }
        });
    }

    /**
     * Opens a session with the identity token made for the last nonce; then onAuthenticated (or
     * onAuthenticationError) and a sync.
     */
    public void answerAuthenticationChallenge(final String identityToken) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject session = new JSONObject(body(HttpRequest.post(
                            url("/layer/sessions?identity_token=" + encode(identityToken)))));
                    final String userId = session.getString("user_id");
                    mUserId = userId;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            for (LayerAuthenticationListener listener : mAuthenticationListeners) {
                                listener.onAuthenticated(LayerClient.this, userId);
                            }
                        }
                    });
                } catch (Exception e) {
                    authenticationError(e);
                    return;
                }
                sync();
            }
        });
    }

    /**
     * Ends the session (also when there is none) and calls onDeauthenticated.
     */
    public void deauthenticate() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the local user id is cleared here, and no request reaches the server. The
                // Layer SDK also ends the session on its servers and clears the data it keeps on
                // the device.
                mUserId = null;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        for (LayerAuthenticationListener listener : mAuthenticationListeners) {
                            listener.onDeauthenticated(LayerClient.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates a conversation between the authenticated user and the given participants.
     *
     * @throws LayerConversationException carrying the conversation these participants already have
     */
    public Conversation newConversation(String... participants) {
        Set<String> all = new LinkedHashSet<>();
        if (mUserId != null) {
            all.add(mUserId);
        }
        all.addAll(Arrays.asList(participants));
        HttpRequest request = HttpRequest.post(url(appPath() + "/conversations?participants="
                + encode(TextUtils.join(",", all))));
        try {
            int code = request.code();
            String body = request.body();
            if (code == 409) {
                throw new LayerConversationException(conversation(new JSONObject(body)));
            }
            if (code != 200 && code != 201) {
                throw new LayerException("HTTP " + code + ": " + body);
            }
            return conversation(new JSONObject(body));
        } catch (JSONException | HttpRequest.HttpRequestException e) {
            throw new LayerException("Cannot create the conversation", e);
        }
    }

    /**
     * @return the conversation with that id, or null if there is none
     */
    public Conversation getConversation(Uri conversationId) {
        HttpRequest request = HttpRequest.get(url(appPath() + "/conversations/" + conversationId.getLastPathSegment()));
        try {
            if (request.code() == 404) {
                return null;
            }
            return conversation(new JSONObject(body(request)));
        } catch (JSONException | HttpRequest.HttpRequestException e) {
            throw new LayerException("Cannot read the conversation", e);
        }
    }

    /**
     * Stand-in only: the conversation's messages, oldest first (the Atlas list's query).
     */
    public List<Message> getMessages(Conversation conversation) {
        try {
            JSONArray array = new JSONArray(body(HttpRequest.get(
                    url(appPath() + "/conversations/" + conversation.getId().getLastPathSegment() + "/messages"))));
            List<Message> messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                messages.add(new Message(this, Uri.parse(json.getString("id")),
                        Uri.parse(json.getString("conversation")), json.getString("sender"), json.getString("text")));
            }
            return messages;
        } catch (JSONException | HttpRequest.HttpRequestException e) {
            throw new LayerException("Cannot read the messages", e);
        }
    }

    /**
     * Stand-in only: Conversation.send sends through here, as the authenticated user.
     */
    public void sendMessage(final Conversation conversation, final String text) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    body(HttpRequest.post(url(appPath() + "/conversations/" + conversation.getId().getLastPathSegment()
                            + "/messages?sender=" + encode(mUserId) + "&text=" + encode(text))));
                    changed(conversation.getId());
                } catch (Exception e) {
                    Log.w(TAG, "Message not sent", e);
                }
            }
        });
    }

    /**
     * Stand-in only: Message.delete deletes through here.
     */
    public void deleteMessage(final Message message) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    body(HttpRequest.delete(url(appPath() + "/messages/" + message.getId().getLastPathSegment())));
                    changed(message.getConversationId());
                } catch (Exception e) {
                    Log.w(TAG, "Message not deleted", e);
                }
            }
        });
    }

    /**
     * Reads the user's conversations; then onSyncComplete or onSyncError. Runs on the executor.
     */
    private void sync() {
        try {
            // The conversation list is only checked for a 2xx status and then dropped, so nothing
            // is stored. The Layer SDK's sync keeps the synchronized conversations on the device.
            body(HttpRequest.get(url(appPath() + "/users/" + encode(mUserId) + "/conversations")));
            onMain(new Runnable() {
                @Override
                public void run() {
                    for (LayerSyncListener listener : mSyncListeners) {
                        listener.onSyncComplete(LayerClient.this);
                    }
                }
            });
        } catch (final Exception e) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    for (LayerSyncListener listener : mSyncListeners) {
                        listener.onSyncError(LayerClient.this, new LayerException("Sync failed", e));
                    }
                }
            });
        }
    }

    private void authenticationError(final Exception e) {
        onMain(new Runnable() {
            @Override
            public void run() {
                LayerException error = new LayerException("Authentication failed: " + e.getMessage(), e);
                for (LayerAuthenticationListener listener : mAuthenticationListeners) {
                    listener.onAuthenticationError(LayerClient.this, error);
                }
            }
        });
    }

    private void changed(final Uri conversationId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (LayerChangeEventListener listener : mEventListeners) {
                    listener.onChangeEvent(conversationId);
                }
            }
        });
    }

    private Conversation conversation(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("participants");
        Set<String> participants = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            participants.add(array.getString(i));
        }
        return new Conversation(this, Uri.parse(json.getString("id")), participants);
    }

    private void onMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * @return the body of a 2xx answer
     * @throws LayerException for any other status
     */
    private static String body(HttpRequest request) {
        int code = request.code();
        String body = request.body();
        if (code < 200 || code > 299) {
            throw new LayerException("HTTP " + code + ": " + body);
        }
        return body;
    }

    private String url(String path) {
        return System.getProperty("galrilix.server.url") + path;
    }

    private String appPath() {
        return "/apps/" + Uri.parse(mAppId).getLastPathSegment();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
