/*
 * Stand-in for Google Play services' GcmListenerService (GCM is not served here). A plain Android
 * Service: the host delivers a push message by calling onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called for each push message; data holds the message's key/value pairs.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
