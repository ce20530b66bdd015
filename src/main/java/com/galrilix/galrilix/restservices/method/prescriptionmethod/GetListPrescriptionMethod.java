/*
 * Builds a GET for one page of prescriptions, sending page, limit, the access token and a fixed
 * styles value of 0 as query parameters.
 */
package com.galrilix.galrilix.restservices.method.prescriptionmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

@SuppressWarnings("unused")
public class GetListPrescriptionMethod extends BaseRestMethod {

    private int mPage;
    /**
     * Set from the constructor's size argument and sent as the limit parameter.
     */
    private int mLimit;

    public GetListPrescriptionMethod(int page, int size) {
        super(ServerAPIFactory.GET_LIST_MEDICINE_RECEIPT_URL);
        mPage = page;
        mLimit = size;
    }

    @Override
    public HttpRequest buildRequest() {
        // Page and limit are sent as their decimal text with no range check, so zero or negative
        // values reach the URL unchanged.
        String url = HttpRequest.append(mUrl,
                "page", mPage,
                "limit", mLimit,
                "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken(),
                "styles", 0);
        return new HttpRequest(url, "GET");
    }
}
