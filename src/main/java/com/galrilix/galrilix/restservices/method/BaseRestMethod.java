package com.galrilix.galrilix.restservices.method;

import android.text.TextUtils;

import com.galrilix.galrilix.GalriLixApplication;
import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.WSSEToken;
import com.galrilix.galrilix.restservices.exception.ServiceErrorCode;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AuthInfo;
import com.galrilix.galrilix.security.AuthManager;
import com.galrilix.galrilix.utils.Connectivity;

/**
 * This base class supports doing request to server and returning response as
 * a string. It also supports custom request
 */
public abstract class BaseRestMethod {
    /**
     * Connect and read timeout of every request, in milliseconds.
     */
    private static final int TIMEOUT = 120 * 1000;

    protected final String mUrl;

    public BaseRestMethod(String url) {
        mUrl = url;
    }

    /**
     * @return string containing response from server
     * @throws ServiceException if there is no connection, the request is null,
     *                          the server returns an error or getting the response fails
     */
    public String doRequest() {
        if (!Connectivity.isConnected(GalriLixApplication.getAppContext())) {
            throw new ServiceException(ServiceErrorCode.NO_CONNECTION_ERROR, "No connection.");
        }
        try {
            // A request with a form body connects while it is built, so building fails in here too
            HttpRequest request = buildRequest().connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            if (request == null) {
                throw new ServiceException(ServiceErrorCode.UNKNOWN_ERROR, "Request is null");
            }

            if (request.ok()) {
                String response;
                response = request.body();
                request.disconnect();
                return response;
            }  else {
                String error = request.body();

                // Refresh the expired access token and retry the request
                if (error.contains("The access token provided has expired.")){
                    AuthInfo authInfo = AuthManager.getInstance().getAuthInfo();
                    if(!TextUtils.isEmpty(authInfo.getAccessToken())){
                        try{
                            Token token = ServiceFactory.getAccountService().refreshAccessToken();
                            AuthManager.getInstance().setAccessToken(token);

                            return doRequest();
                        }catch (ServiceException e){
                            e.printStackTrace();
                        }
                    }
                }
                throw new ServiceException(request.code(), request.message());
            }
        }  catch (ServiceException ex) {
            // Keeps the HTTP status or error code it was thrown with
            throw ex;
        }  catch (Exception ex) {
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Add authorize header to request
     * @param request is request object
     * @param email is user email
     * @param password is user password
     * @return new request header includes authorize header
     */
    protected HttpRequest addHeader(HttpRequest request, String email, String password) {
        WSSEToken token = new WSSEToken(email, password);
        HttpRequest req = request.authorization(token.getAuthorizationHeader());
        req = req.header("X-WSSE", token.getWsseHeader());
        return req;
    }

    /**
     * A new request with the timeouts already set. A method that writes a form or file body builds
     * with this: the body connects, and a timeout set after that in doRequest has no effect.
     */
    protected static HttpRequest newRequest(String url, String method) {
        return new HttpRequest(url, method).connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
    }

    /**
     *
     * @return request object which will execute
     */
    public abstract HttpRequest buildRequest();
}
