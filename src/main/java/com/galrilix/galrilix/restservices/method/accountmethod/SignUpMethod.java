/*
 * Creates an account by posting email, password and name as a form body to the signup URL.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;

public class SignUpMethod extends BaseRestMethod {
        private String mEmail;
        private String mPassword;
        private String mName;


        /**
         * No field is checked or encoded here; the values go into the form exactly as given.
         */
        public SignUpMethod(String email, String password, String name) {
            super(ServerAPIFactory.SIGNUP_USER_URL);
            mEmail = email;
            mPassword = password;
            mName = name;
        }

        @Override
        public HttpRequest buildRequest() {
            // The password goes in the form body, never in the URL
            HttpRequest request = newRequest(mUrl, "POST").form("email", mEmail).form("password", mPassword).form("name", mName);

            return request;
        }
}
