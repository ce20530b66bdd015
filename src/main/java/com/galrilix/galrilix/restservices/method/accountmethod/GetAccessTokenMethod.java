package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;

/**
 * This class supports for sign in method
 */
public class GetAccessTokenMethod extends BaseRestMethod {
    private String mEmail;
    private String mPassword;


    public GetAccessTokenMethod(String email, String password) {
        super(ServerAPIFactory.OAUTH_REQUEST_TOKEN_URL);
        mEmail = email;
        mPassword = password;

    }

    @Override
    public HttpRequest buildRequest() {
        // The credentials go in a POST form body, never in the URL
        HttpRequest request = newRequest(mUrl, "POST").form("client_id", ServerAPIFactory.getOauthClientId())
                .form("client_secret", ServerAPIFactory.getOauthClientSecret()).form("grant_type", "password")
                .form("password", mPassword).form("username", mEmail);

        return request;
    }
}
