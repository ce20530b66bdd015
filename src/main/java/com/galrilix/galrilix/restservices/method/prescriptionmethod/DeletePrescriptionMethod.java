/*
 * Builds a POST that deletes one prescription; the access token and id go in the query string.
 */
package com.galrilix.galrilix.restservices.method.prescriptionmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

@SuppressWarnings("unused")
public class DeletePrescriptionMethod extends BaseRestMethod {

    private String mId;

    public DeletePrescriptionMethod(String id) {
        super(ServerAPIFactory.DELETE_MEDICINE_RECEIPT_URL);
        mId = id;
    }

    @Override
    public HttpRequest buildRequest() {
        // Both values travel in the URL, and the request built here attaches no body, unlike the
        // multipart create and update requests.
        String url = HttpRequest.append(mUrl,
                "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken(),
                "id", mId);
        return new HttpRequest(url, "POST");
    }
}
