/*
 * Logs in again with the access token stored in AuthManager, using the same GET as LoginMethod.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

public class ReloginMethod extends BaseRestMethod {

    public ReloginMethod() {
        super(ServerAPIFactory.LOGIN_USER_URL);
    }

    @Override
    public HttpRequest buildRequest() {
        // Read at build time, so after doRequest refreshes the token, the retry sends the new one.
        String url = HttpRequest.append(mUrl, "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
        HttpRequest request = new HttpRequest(url, "GET");
        return request;
    }
}
