/*
 * Detaches a device push token from the signed-in user with a body-less POST that carries the
 * access token and the device token in the query.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

public class DeleteDeviceWithUserMethod extends BaseRestMethod {
    private String mToken;

    public DeleteDeviceWithUserMethod(String token) {
        super(ServerAPIFactory.DELETE_DEVICE_WITH_USER_URL);

        // Stored as given. Unlike the create method, this constructor does no URL-encoding.
        mToken = token;
    }

    @Override
    public HttpRequest buildRequest() {
        // The access token is read at build time, so it picks up a refreshed token on retry.
        String url = HttpRequest.append(mUrl, "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken(),
                "device_token", mToken);

        HttpRequest request = new HttpRequest(url, "POST");

        return request;
    }
}
