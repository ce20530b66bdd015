/*
 * Builds a POST that asks for a quote on the prescription with the given id, sending the id and
 * access token in the query string.
 */
package com.galrilix.galrilix.restservices.method.prescriptionmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

@SuppressWarnings("unused")
public class RequestQuoteMethod extends BaseRestMethod {

    private String mId;

    public RequestQuoteMethod(String id) {
        super(ServerAPIFactory.REQUEST_QUOTE_URL);
        mId = id;
    }

    @Override
    public HttpRequest buildRequest() {
        // The id comes before the token here; the order only affects how the URL reads.
        String url = HttpRequest.append(mUrl,
                "id", mId,
                "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
        return new HttpRequest(url, "POST");
    }
}
