/*
 * Builds a GET for one prescription: the id fills the URL template, then the access token and a
 * styles value of 0 are added as query parameters.
 */
package com.galrilix.galrilix.restservices.method.prescriptionmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

import java.util.Formatter;

@SuppressWarnings("unused")
public class GetPrescriptionByIdMethod extends BaseRestMethod{

    private String mId;

    public GetPrescriptionByIdMethod(String id) {
        super(ServerAPIFactory.GET_MEDICINE_RECEIPT_BY_ID_URL);
        mId = id;
    }

    @Override
    public HttpRequest buildRequest() {
        // If the template's specifier is %s, a null id is written as the text "null" rather than
        // failing.
        String url = new Formatter().format(mUrl, mId).toString();
        url = HttpRequest.append(url,
                "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken(),
                "styles", 0);
        return new HttpRequest(url, "GET");
    }
}
