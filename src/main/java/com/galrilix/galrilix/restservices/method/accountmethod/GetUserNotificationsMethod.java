/*
 * Requests one page of the signed-in user's notifications with a GET that carries page, limit and
 * the access token as query parameters.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

public class GetUserNotificationsMethod extends BaseRestMethod {
    private int mPage;
    private int mLimit;

    public GetUserNotificationsMethod(int page, int limit) {
        super(ServerAPIFactory.GET_USER_NOTIFICATION_URL);
        mPage = page;
        mLimit = limit;
    }

    @Override
    public HttpRequest buildRequest() {
        // page and limit are sent unchecked, so any int the caller passes goes to the server as
        // is. The access token is read at build time.
        String url = HttpRequest.append(mUrl, "page", mPage, "limit", mLimit,
                            "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
        HttpRequest request = new HttpRequest(url, "GET");

        return request;
    }
}
