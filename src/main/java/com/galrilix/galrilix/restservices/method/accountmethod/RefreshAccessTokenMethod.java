/*
 * Trades the stored refresh token for a new access token with a refresh_token grant posted as a
 * form to the OAuth token URL.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

public class RefreshAccessTokenMethod extends BaseRestMethod {

    public RefreshAccessTokenMethod() {
        super(ServerAPIFactory.OAUTH_REQUEST_TOKEN_URL);
    }

    @Override
    public HttpRequest buildRequest() {
        // This uses the refresh client credentials, not the ones GetAccessTokenMethod sends. It
        // builds through newRequest because the form body connects, and timeouts set later would
        // not apply.
        HttpRequest request = newRequest(mUrl, "POST").form("client_id", ServerAPIFactory.REFRESH_CLIENT_ID)
                .form("client_secret", ServerAPIFactory.REFRESH_CLIENT_SECRET).form("grant_type", "refresh_token")
                .form("refresh_token", AuthManager.getInstance().getAuthInfo().getRefreshToken());

        return request;
    }
}
