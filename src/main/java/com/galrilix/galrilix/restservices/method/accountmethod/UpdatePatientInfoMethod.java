/*
 * Updates the current account's email, name, or both with a POST whose parameters all sit in the
 * query string. Either argument may be null. buildRequest adds only the fields that are non-empty,
 * along with the access token and the current account id.
 */
package com.galrilix.galrilix.restservices.method.accountmethod;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.galrilix.galrilix.security.AuthInfo;
import com.galrilix.galrilix.security.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdatePatientInfoMethod extends BaseRestMethod {
    private String mName;
    private String mEmail;

    /**
     * Each non-null value is URL-encoded once here. For example, "Ann Lee" becomes "Ann+Lee". A
     * null value stays null, and if encoding throws, the raw value is kept.
     */
    public UpdatePatientInfoMethod(@Nullable String email, @Nullable String name) {
        super(ServerAPIFactory.UPDATE_PATIENT_INFO_URL);
        try{
            mEmail = email == null ? null : URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e){
            mEmail = email;
        }
        try{
            mName = name == null ? null : URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e){
            mName = name;
        }
    }

    @Override
    public HttpRequest buildRequest() {
        String url;
        AuthInfo auth = AuthManager.getInstance().getAuthInfo();
        // The first empty check decides the branch. An empty email sends only the name, even if
        // the name is empty too. A non-empty email with an empty name sends only the email.
        // Otherwise both are sent.
        if(TextUtils.isEmpty(mEmail)) {
            url = HttpRequest.append(mUrl, "access_token", auth.getAccessToken(), "id", AccountInfoManager.getCurrentAccountId(),"name", mName);
        } else if (TextUtils.isEmpty(mName)){
            url = HttpRequest.append(mUrl, "access_token", auth.getAccessToken(), "id", AccountInfoManager.getCurrentAccountId(),"email", mEmail);
        } else {
            url = HttpRequest.append(mUrl, "access_token", auth.getAccessToken(), "id", AccountInfoManager.getCurrentAccountId(),"email", mEmail, "name", mName);
        }
        // Any space still left in the assembled URL is turned into "%20" before the request is
        // made.
        HttpRequest request = new HttpRequest(url.replace(" ", "%20"), "POST");

        return request;
    }
}
