/*
 * Registers this Android device's push token with the signed-in user. The token is URL-encoded
 * once in the constructor, and the access token is added to the query of a POST that has no body.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CreateDeviceWithUserMethod extends BaseRestMethod {
    private String mToken;

    public CreateDeviceWithUserMethod(String token) {
        super(ServerAPIFactory.CREATE_DEVICE_WITH_USER_URL);

        // Convert token to encoded url type
        String safeToken = null;
        // A token such as "a b+c" is stored as "a+b%2Bc". If the encoding throws, the catch branch
        // keeps the raw token.
        try{
            safeToken = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException e){
            safeToken = token;
        }
        mToken = safeToken;
    }

    @Override
    public HttpRequest buildRequest() {
        // "device_type" is always "android". The access token is read on every build, so a retry
        // after a refresh uses the new token.
        String url = HttpRequest.append(mUrl, "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken(),
                "device_type","android", "device_token", mToken);

        HttpRequest request = new HttpRequest(url, "POST");

        return request;
    }
}
