/*
 * Builds a GET request for one medicine's details: the id fills the URL template and the access
 * token is added as a query parameter.
 */
package com.galrilix.galrilix.restservices.method.medicinemethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;

import java.util.Formatter;

@SuppressWarnings("unused")
public class GetMedicineDetailByIdMethod extends BaseRestMethod {

    private String mId;

    public GetMedicineDetailByIdMethod(String id) {
        super(ServerAPIFactory.GET_MEDICINE_DETAIL_URL);
        mId = id;
    }

    @Override
    public HttpRequest buildRequest() {
        // Formatting must come before append so the id lands in the template's specifier; with id
        // "42", a %s specifier becomes 42 in the path.
        String url = new Formatter().format(mUrl, mId).toString();
        url = HttpRequest.append(url,
                "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
        return new HttpRequest(url, "GET");
    }
}
