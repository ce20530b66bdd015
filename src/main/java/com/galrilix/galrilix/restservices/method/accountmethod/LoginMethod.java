/*
 * Logs in with an access token the caller supplies, sent as a query parameter on a GET to the
 * login URL.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;

/**
 * This class supports for login with an access token
 */
public class LoginMethod extends BaseRestMethod {
    private String mAccessToken;

    public LoginMethod(String accessToken) {
        super(ServerAPIFactory.LOGIN_USER_URL);
        mAccessToken = accessToken;
    }

    @Override
    public HttpRequest buildRequest() {
        // get url

        String url = HttpRequest.append(mUrl, "access_token", mAccessToken);

        // Uses the token given to the constructor rather than the one stored in AuthManager.
        HttpRequest request = new HttpRequest(url, "GET");

        return request;
    }
}
