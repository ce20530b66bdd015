/*
 * Gson fills the id and push token from the JSON keys id and device_token; a key the body lacks
 * leaves its getter returning null.
 */
package com.galrilix.galrilix.restservices.model;

import com.google.gson.annotations.SerializedName;

/**
 * A push device registered for the user
 */
public class Device {

    @SerializedName("id")
    private String id;
    @SerializedName("device_token")
    private String device_token;

    public String getId() {
        return id;
    }

    public String getDeviceToken() {
        return device_token;
    }
}
