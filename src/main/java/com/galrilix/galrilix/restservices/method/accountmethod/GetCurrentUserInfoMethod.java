/*
 * Fetches the signed-in user's own info with a GET that carries only the access token.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

/**
 * This class supports for get User Info method
 */
public class GetCurrentUserInfoMethod extends BaseRestMethod {

    public GetCurrentUserInfoMethod() {
        super(ServerAPIFactory.GET_USER_INFO_BY_ID_URL);
    }

    @Override
    public HttpRequest buildRequest() {
        // Read at build time, so when doRequest retries after a refresh, the new token is used.
        String url = HttpRequest.append(mUrl,"access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
        HttpRequest request = new HttpRequest(url, "GET");

        return request;
    }
}
