package com.galrilix.galrilix;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomParticipantProvider;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.layer.sdk.LayerClient;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.squareup.picasso.Picasso;

import java.net.URI;

/**
 * Holds the app-wide objects: the app context, the Layer client with its authentication and
 * participant providers, Picasso, and the Pusher channel of the signed-in user.
 */
public class GalriLixApplication extends Application {
    private static final String FIRST_TIME_KEY = "com.galrilix.galrilix.FIRST_TIME_KEY";

    private static GalriLixApplication sInstance;
    private static LayerClient sLayerClient;
    private static CustomAuthenticationProvider sAuthenticationProvider;
    private static CustomParticipantProvider sParticipantProvider;
    private static Picasso sPicasso;
    private static Pusher sPusher;
    private static Channel sChannel;

    @Override
    public void onCreate() {
        super.onCreate();
        // All of it belongs to this Application instance, so it is made here, not in static
        // initializers.
        sInstance = this;
        sAuthenticationProvider = new CustomAuthenticationProvider();
        sLayerClient = LayerClient.newInstance(this, Configs.getLayerAppId());
        sLayerClient.registerAuthenticationListener(sAuthenticationProvider);
        sParticipantProvider = new CustomParticipantProvider();
        sPicasso = null;
        if (sPusher != null) {
            sPusher.disconnect();
        }
        sPusher = null;
        sChannel = null;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * True until setFirstTime(false); kept in the default preferences.
     */
    public static boolean isFirstTime() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(FIRST_TIME_KEY, true);
    }

    public static void setFirstTime(boolean firstTime) {
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putBoolean(FIRST_TIME_KEY, firstTime).apply();
    }

    public static LayerClient getLayerClient() {
        return sLayerClient;
    }

    /**
     * Authenticates the Layer client as the credentials' user; the callback gets the outcome.
     */
    public static void authenticate(CustomAuthenticationProvider.Credentials credentials, AuthenticationProvider.Callback callback) {
        sAuthenticationProvider.setCredentials(credentials).setCallback(callback);
        sLayerClient.authenticate();
    }

    public static CustomAuthenticationProvider getAuthenticationProvider() {
        return sAuthenticationProvider;
    }

    public static CustomParticipantProvider getParticipantProvider() {
        return sParticipantProvider;
    }

    public static synchronized Picasso getPicasso() {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(getAppContext()).build();
        }
        return sPicasso;
    }

    /**
     * The signed-in user's Pusher channel ("user_" + id), on the server's host with the websocket
     * port next to its HTTP port. A new user gets a new connection.
     */
    public static synchronized Channel getChannel() {
        String channelName = "user_" + AccountInfoManager.getCurrentAccountId();
        if (sChannel == null || !sChannel.getName().equals(channelName)) {
            if (sPusher != null) {
                sPusher.disconnect();
            }
            URI server = URI.create(ServerAPIFactory.getBaseServerUrl());
            int port = server.getPort() != -1 ? server.getPort() : "https".equals(server.getScheme()) ? 443 : 80;
            PusherOptions options = new PusherOptions()
                    .setHost(server.getHost())
                    .setWsPort(port + 1)
                    .setEncrypted(false);
            sPusher = new Pusher(Configs.getPusherKey(), options);
            sPusher.connect();
            sChannel = sPusher.subscribe(channelName);
        }
        return sChannel;
    }
}
