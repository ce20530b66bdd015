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
        String url = HttpRequest.append(mUrl, "client_id", ServerAPIFactory.getOauthClientId(),
                "client_secret", ServerAPIFactory.getOauthClientSecret(),"grant_type", "password",
                "password", mPassword, "username", mEmail);
        HttpRequest request = new HttpRequest(url, "GET");

        return request;
    }
}
