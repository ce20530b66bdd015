/*
 * Starts registration with a phone number, sent as the "mobile" query parameter on a POST that has
 * no body.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;

/**
 * This class supports for register with a phone number
 */
public class RegisterUserMethod extends BaseRestMethod {
    private String mPhoneNumber;

    public RegisterUserMethod(String phoneNumber) {
        super(ServerAPIFactory.REGISTER_USER_URL);
        mPhoneNumber = phoneNumber;
    }

    @Override
    public HttpRequest buildRequest() {
        // get url

        String url = HttpRequest.append(mUrl, "mobile", mPhoneNumber);

        // There is no form body, so the timeouts set in doRequest after building still apply.
        HttpRequest request = new HttpRequest(url, "POST");

        return request;
    }

}
