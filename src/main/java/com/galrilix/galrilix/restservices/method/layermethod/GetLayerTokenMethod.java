/*
 * Builds a GET request that sends the stored access token and a nonce as query parameters. The
 * nonce is URL-encoded once, at construction, and the same encoded value is reused on every later
 * build.
 */
package com.galrilix.galrilix.restservices.method.layermethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressWarnings("unused")
public class GetLayerTokenMethod extends BaseRestMethod {

    /**
     * Holds the already encoded form of the nonce, so buildRequest appends it without encoding it
     * again.
     */
    private String mNonce;

    public GetLayerTokenMethod(String nonce) {
        super(ServerAPIFactory.GET_LAYER_TOKEN_URL);
        try {
            // Encoding happens before the nonce reaches the query string; for example, a space
            // becomes '+' and '&' becomes '%26'.
            mNonce = URLEncoder.encode(nonce, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // never happen
            mNonce = nonce;
        }
    }

    @Override
    public HttpRequest buildRequest() {
        // The access token is read on each build rather than at construction, so a request built
        // later carries the token current at that moment.
        String url = HttpRequest.append(mUrl,
                "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken(),
                "nonce", mNonce);
        return new HttpRequest(url, "GET");
    }
}
