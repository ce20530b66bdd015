/*
 * Builds the authenticated POST that changes the user's password. The old and new passwords go in
 * a form body, and the access token goes in the query string.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

/**
 * This class supports for change password method
 */
public class ChangePasswordMethod extends BaseRestMethod {
    private String mOldPassword;
    private String mNewPassword;

    public ChangePasswordMethod(String oldPassword, String newPassword ) {
        super(ServerAPIFactory.CHANGE_PASSWORD_URL);
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }

    @Override
    public HttpRequest buildRequest() {
        // The token is read when the request is built, not in the constructor. When doRequest
        // refreshes an expired token and calls itself again, the rebuilt request carries the new
        // token.
        String url = HttpRequest.append(mUrl, "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
        // The passwords go in the form body, never in the URL
        HttpRequest request = newRequest(url, "POST").form("current_password", mOldPassword).form("password", mNewPassword);

        return request;
    }
}
