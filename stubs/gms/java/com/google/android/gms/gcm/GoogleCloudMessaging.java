/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM is not served here): only the scope
 * constant that token requests name.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
