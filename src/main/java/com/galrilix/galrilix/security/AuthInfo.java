/*
 * A mutable pair of token strings: the constructor sets both, and each setter replaces one while
 * leaving the other as it was. Neither setter checks its value, so either token may be null.
 */
package com.galrilix.galrilix.security;

/**
 * The OAuth2 access and refresh tokens of the signed in user
 */
public class AuthInfo {
    private String mAccessToken;
    private String mRefreshToken;

    public AuthInfo(String accessToken, String refreshToken) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }
}
