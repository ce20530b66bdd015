/*
 * Gson fills both strings from the keys access_token and refresh_token; the getters return them
 * unchanged, or null for a key the response lacked.
 */
package com.galrilix.galrilix.restservices.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token pair returned by the token URL
 */
public class Token {

    @SerializedName("access_token")
    private String access_token;
    @SerializedName("refresh_token")
    private String refresh_token;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }
}
