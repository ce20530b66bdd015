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
        String url = HttpRequest.append(mUrl, "client_id", ServerAPIFactory.REFRESH_CLIENT_ID,
                "client_secret", ServerAPIFactory.REFRESH_CLIENT_SECRET,"grant_type", "refresh_token",
                "refresh_token", AuthManager.getInstance().getAuthInfo().getRefreshToken());
        HttpRequest request = new HttpRequest(url, "GET");

        return request;
    }
}
