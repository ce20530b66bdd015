// Stand-in: a Pusher-protocol websocket endpoint (what Pusher's hosted service does for the app),
// enough for pusher-java-client 1.8.2: connection established, subscribe, ping and channel events.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the channels each socket subscribed to and sends events to a channel's sockets.
 */
class PusherServer extends WebSocketServer {
    private final Map<WebSocket, Set<String>> mChannels = new ConcurrentHashMap<>();
    private int mNextSocket = 1;

    PusherServer(String host, int port) {
        super(new InetSocketAddress(host, port));
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        mChannels.put(socket, new HashSet<String>());
        JsonObject data = new JsonObject();
        synchronized (this) {
            data.addProperty("socket_id", mNextSocket++ + "." + (int) (Math.random() * 100000));
        }
        data.addProperty("activity_timeout", 120);
        socket.send(message("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String event = message.has("event") ? message.get("event").getAsString() : "";
        // Client events (names starting with client-) are dropped here, while Pusher passes them
        // on to the channel's other subscribers when the channel is private or presence.
        if ("pusher:ping".equals(event)) {
            socket.send(message("pusher:pong", null, "{}"));
        } else if ("pusher:subscribe".equals(event) || "pusher:unsubscribe".equals(event)) {
            String channel = channelOf(message.get("data"));
            Set<String> channels = mChannels.get(socket);
            if (channel == null || channels == null) {
                return;
            }
            if ("pusher:subscribe".equals(event)) {
                // Any channel name is subscribed with no auth check, unlike Pusher, which answers
                // pusher:subscription_error when a private- or presence- channel comes without a
                // valid auth signature.
                channels.add(channel);
                socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
            } else {
                channels.remove(channel);
            }
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        mChannels.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket != null) {
            mChannels.remove(socket);
        }
    }

    /**
     * Sends an event to every socket subscribed to the channel.
     */
    void trigger(String channel, String event, String data) {
        String text = message(event, channel, data);
        for (Map.Entry<WebSocket, Set<String>> entry : mChannels.entrySet()) {
            if (entry.getValue().contains(channel) && entry.getKey().isOpen()) {
                entry.getKey().send(text);
            }
        }
    }

    int subscribers(String channel) {
        int count = 0;
        for (Set<String> channels : mChannels.values()) {
            if (channels.contains(channel)) {
                count++;
            }
        }
        return count;
    }

    /** The data of a subscribe message is an object, or (older clients) a JSON string. */
    private static String channelOf(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        JsonObject object = data.isJsonObject() ? data.getAsJsonObject()
                : JsonParser.parseString(data.getAsString()).getAsJsonObject();
        return object.has("channel") ? object.get("channel").getAsString() : null;
    }

    /** Pusher messages carry their data as a JSON string. */
    private static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data);
        return message.toString();
    }
}
