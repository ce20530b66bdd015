package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;

public class SignUpMethod extends BaseRestMethod {
        private String mEmail;
        private String mPassword;
        private String mName;


        public SignUpMethod(String email, String password, String name) {
            super(ServerAPIFactory.SIGNUP_USER_URL);
            mEmail = email;
            mPassword = password;
            mName = name;
        }

        @Override
        public HttpRequest buildRequest() {
            String url = HttpRequest.append(mUrl, "email", mEmail, "password", mPassword, "name", mName);
            HttpRequest request = new HttpRequest(url.replace(" ", "%20"), "POST");

            return request;
        }
}
