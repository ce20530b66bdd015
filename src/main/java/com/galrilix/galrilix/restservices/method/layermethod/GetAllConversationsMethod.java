/*
 * Builds a GET request for the current account's conversations. The URL is filled from a format
 * template with the Layer id and account id, and the request sends a versioned Accept header and a
 * bearer token taken from Configs.
 */
package com.galrilix.galrilix.restservices.method.layermethod;

import com.galrilix.galrilix.Configs;
import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AccountInfoManager;

import java.util.Formatter;

@SuppressWarnings("unused")
public class GetAllConversationsMethod extends BaseRestMethod {

    public GetAllConversationsMethod() {
        super(ServerAPIFactory.GET_ALL_CONVERSATIONS_URL);
    }

    @Override
    public HttpRequest buildRequest() {
        // mUrl is used as a format string: its first specifier takes the Layer id and its second
        // the account id, so swapping the arguments changes the path.
        String url = new Formatter()
                .format(mUrl, Configs.getLayerId(), AccountInfoManager.getCurrentAccountId())
                .toString();
        return new HttpRequest(url, "GET")
                .header("Accept", "application/vnd.layer+json; version=1.0")
                .header("Authorization", "Bearer " + Configs.getLayerToken());
    }
}
