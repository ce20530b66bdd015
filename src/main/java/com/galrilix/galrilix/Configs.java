package com.galrilix.galrilix;

/**
 * Holds the ids and keys of the outside services: Layer (chat), GCM (push) and Pusher (live
 * updates).
 */
public class Configs {

    /**
     * The Layer app id; its last segment is getLayerId().
     */
    public static String getLayerAppId() {
        return "layer:///apps/staging/" + getLayerId();
    }

    /**
     * The Layer app's uuid, as the Layer platform API paths take it.
     */
    public static String getLayerId() {
        return "4c6a7e52-9d3b-11e5-8f0a-6b1c2d3e4f50";
    }

    /**
     * The Layer platform API token, sent as a Bearer token.
     */
    public static String getLayerToken() {
        return "YOUR_LAYER_PLATFORM_TOKEN";
    }

    public static String getGcmSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }

    public static String getPusherKey() {
        return "YOUR_PUSHER_KEY";
    }
}
