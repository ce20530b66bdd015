/*
 * Stand-in for Google Play services' InstanceID (not served here). It hands out a random token,
 * kept in its own preferences so it stays the same for the app install until deleteInstanceID.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.stand_in";
    private static final String TOKEN_KEY = "token";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Returns this install's token, making one on the first call.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String token = mPreferences.getString(TOKEN_KEY, null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID().toString();
            mPreferences.edit().putString(TOKEN_KEY, token).commit();
        }
        return token;
    }

    /**
     * Drops the token; the next getToken hands out a new one.
     */
    public void deleteInstanceID() throws IOException {
        mPreferences.edit().remove(TOKEN_KEY).commit();
    }
}
