/*
 * Wraps the account REST calls. Each blocking method builds a request object from the account
 * method package, runs its doRequest() and turns the JSON body into a model with the Gson helpers
 * inherited from BaseServiceImpl. Each overload that takes a RestListener runs the blocking method
 * through asyncLoad, so the network work happens off the main thread and the result or error comes
 * back on it. Login and relogin also hand the returned user to AccountInfoManager.setCurrentUser.
 * Registration and notifications read a wrapper object with org.json first, then return a plain
 * string or parse the nested array.
 */
package com.galrilix.galrilix.restservices.service.impl;

import android.support.annotation.Nullable;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.method.accountmethod.ChangePasswordMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.CreateDeviceWithUserMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.DeleteDeviceWithUserMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.GetAccessTokenMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.GetCurrentUserInfoMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.GetUserInfoByIdsMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.GetUserNotificationsMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.LoginMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.RefreshAccessTokenMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.RegisterUserMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.ReloginMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.SignUpMethod;
import com.galrilix.galrilix.restservices.method.accountmethod.UpdatePatientInfoMethod;
import com.galrilix.galrilix.restservices.model.Device;
import com.galrilix.galrilix.restservices.model.Notification;
import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.AccountService;
import com.galrilix.galrilix.security.AccountInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own. Every call builds a fresh request object, so nothing in this class
 * carries over from one call to the next.
 */
public class AccountServiceImpl extends BaseServiceImpl implements AccountService {

    @Override
    public User signUp(String email, String password, String name) {
        SignUpMethod signUpMethod = new SignUpMethod(email, password, name);
        // Malformed JSON makes Gson throw JsonSyntaxException, which parseResponse does not catch.
        // Through the listener overload it is not a ServiceException, so it reaches onError
        // wrapped as UNKNOWN_ERROR.
        return parseResponse(signUpMethod.doRequest(), User.class);
    }

    @Override
    public void signUp(final String email, final String password, final String name, RestListener<User> listener) {
        // The parameters are final so the anonymous DataLoader can capture them. getData resolves
        // to the three-argument signUp above, which runs on the AsyncTask's background thread.
        asyncLoad(listener, new DataLoader<User>() {
            @Override
            public User getData() throws ServiceException {
                return signUp(email, password, name);
            }
        });
    }

    @Override
    public String registerUser(String phoneNumber) {
        RegisterUserMethod registerUserMethod = new RegisterUserMethod(phoneNumber);

        try {
            // The body must be a JSON object holding a "success" key. A non-object body or a
            // missing key raises JSONException, which is rethrown as a ServiceException carrying
            // only the message. That exception reaches the listener as is, not as UNKNOWN_ERROR.
            JSONObject jObj = new JSONObject(registerUserMethod.doRequest());
            // The caller gets the raw value under "success" as a string, not a parsed model.
            return jObj.getString("success");
        } catch (JSONException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public void registerUser(final String phoneNumber, RestListener<String> listener) {
        asyncLoad(listener, new DataLoader<String>() {
            @Override
            public String getData() throws ServiceException {
                return registerUser(phoneNumber);
            }
        });
    }

    @Override
    public User loginByEmail(String token) {
        LoginMethod loginMethod = new LoginMethod(token);
        User user = parseResponse(loginMethod.doRequest(), User.class);
        // The user is stored only after the request and parsing both succeed. If either throws,
        // the previously stored current user is left in place.
        AccountInfoManager.setCurrentUser(user);
        return user;
    }

    @Override
    public void loginByEmail(final String token, RestListener<User> listener) {
        asyncLoad(listener, new DataLoader<User>() {
            @Override
            public User getData() throws ServiceException {
                return loginByEmail(token);
            }
        });
    }

    @Override
    public User reloginByEmail() {
        // Sends no caller input. Like loginByEmail, the parsed user replaces the one held by
        // AccountInfoManager, and only after parsing succeeds.
        ReloginMethod reloginMethod = new ReloginMethod();
        User user = parseResponse(reloginMethod.doRequest(), User.class);
        AccountInfoManager.setCurrentUser(user);
        return user;
    }

    @Override
    public void reloginByEmail(RestListener<User> listener) {
        asyncLoad(listener, new DataLoader<User>() {
            @Override
            public User getData() throws ServiceException {
                return reloginByEmail();
            }
        });
    }

    @Override
    public User updatePatientInfo(@Nullable String email, @Nullable String name) {
        // @Nullable lets either field be omitted; how a null is sent is up to
        // UpdatePatientInfoMethod. Unlike login, the returned user is not passed to
        // AccountInfoManager.
        UpdatePatientInfoMethod updatePatientInfoMethod = new UpdatePatientInfoMethod(email, name);
        return parseResponse(updatePatientInfoMethod.doRequest(), User.class);
    }

    @Override
    public void updatePatientInfo(@Nullable final String email, @Nullable final String name, RestListener<User> listener) {
        asyncLoad(listener, new DataLoader<User>() {
            @Override
            public User getData() throws ServiceException {
                return updatePatientInfo(email, name);
            }
        });
    }

    @Override
    public String changePassword(String oldPassword, String newPassword) {
        ChangePasswordMethod changePasswordMethod = new ChangePasswordMethod(oldPassword, newPassword);
        // Returns the response body unparsed, so any meaning it has is left to the caller.
        return changePasswordMethod.doRequest();
    }

    @Override
    public void changePassword(final String oldPassword, final String newPassword, RestListener<String> listener) {
        asyncLoad(listener, new DataLoader<String>() {
            @Override
            public String getData() throws ServiceException {
                return changePassword(oldPassword, newPassword);
            }
        });
    }

    @Override
    public Token getAccessToken(String email, String password) {
        GetAccessTokenMethod getAccessTokenMethod = new GetAccessTokenMethod(email, password);
        // The token is only returned. Nothing in this class stores it, so keeping it for later
        // requests is the caller's job.
        return parseResponse(getAccessTokenMethod.doRequest(), Token.class);
    }

    @Override
    public void getAccessToken(String email, String password, RestListener<Token> listener) {
        asyncLoad(listener, new DataLoader<Token>() {
            @Override
            public Token getData() throws ServiceException {
                return getAccessToken(email, password);
            }
        });
    }

    @Override
    public Token refreshAccessToken() {
        RefreshAccessTokenMethod refreshAccessTokenMethod = new RefreshAccessTokenMethod();
        // Takes no arguments, and like getAccessToken it just returns the parsed Token without
        // storing it.
        return parseResponse(refreshAccessTokenMethod.doRequest(), Token.class);
    }

    @Override
    public void refreshAccessToken(RestListener<Token> listener) {
        asyncLoad(listener, new DataLoader<Token>() {
            @Override
            public Token getData() throws ServiceException {
                return refreshAccessToken();
            }
        });
    }

    @Override
    public User[] getUserInfoByIds(String[] accountIds) {
        GetUserInfoByIdsMethod getUserInfoByIdsMethod = new GetUserInfoByIdsMethod(accountIds);
        // parseResponseArray swaps malformed JSON for an empty User array. A bad body therefore
        // reaches the listener through onResponse as zero users, not through onError.
        return parseResponseArray(getUserInfoByIdsMethod.doRequest(), User[].class);
    }

    @Override
    public void getUserInfoByIds(final String[] accountIds, RestListener<User[]> listener) {
        asyncLoad(listener, new DataLoader<User[]>() {
            @Override
            public User[] getData() throws ServiceException {
                return getUserInfoByIds(accountIds);
            }
        });
    }

    @Override
    public User getCurrentUserInfo() {
        GetCurrentUserInfoMethod getCurrentUserInfoMethod = new GetCurrentUserInfoMethod();
        // Fetches the user again but does not update AccountInfoManager, unlike loginByEmail and
        // reloginByEmail.
        return parseResponse(getCurrentUserInfoMethod.doRequest(), User.class);
    }

    @Override
    public void getCurrentUserInfo(RestListener<User> listener) {
        asyncLoad(listener, new DataLoader<User>() {
            @Override
            public User getData() throws ServiceException {
                return getCurrentUserInfo();
            }
        });
    }

    @Override
    public Device createDeviceWithUser(String token) {
        CreateDeviceWithUserMethod createDeviceWithUserMethod = new CreateDeviceWithUserMethod(token);
        return parseResponse(createDeviceWithUserMethod.doRequest(), Device.class);
    }

    @Override
    public void createDeviceWithUser(final String token, RestListener<Device> listener) {
        asyncLoad(listener, new DataLoader<Device>() {
            @Override
            public Device getData() throws ServiceException {
                return createDeviceWithUser(token);
            }
        });
    }

    @Override
    public Device deleteDeviceWithUser(String token) {
        DeleteDeviceWithUserMethod deleteDeviceWithUserMethod = new DeleteDeviceWithUserMethod(token);
        // The delete response is parsed into a Device in the same way as createDeviceWithUser.
        return parseResponse(deleteDeviceWithUserMethod.doRequest(), Device.class);
    }

    @Override
    public void deleteDeviceWithUser(final String token, RestListener<Device> listener) {
        asyncLoad(listener, new DataLoader<Device>() {
            @Override
            public Device getData() throws ServiceException {
                return deleteDeviceWithUser(token);
            }
        });
    }

    @Override
    public Notification[] getUserNotifications(int page, int pageSize) {
        // page and pageSize go straight into the request; no range check is made here.
        GetUserNotificationsMethod getUserNotificationsMethod = new GetUserNotificationsMethod(page, pageSize);

        try {
            // The list sits under _embedded.items. If either key is missing, JSONException is
            // turned into a ServiceException and reaches the listener as an error. The items array
            // is turned back into text with toString() so that parseResponseArray can read it. A
            // malformed item list therefore only yields an empty array.
            JSONObject jObj = new JSONObject(getUserNotificationsMethod.doRequest());
            JSONObject embedded = jObj.getJSONObject("_embedded");
            return parseResponseArray(embedded.getJSONArray("items").toString(), Notification[].class);
        } catch (JSONException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public void getUserNotifications(final int page, final int pageSize, RestListener<Notification[]> listener) {
        // page and pageSize are final so the loader can capture them; each call starts its own
        // AsyncTask.
        asyncLoad(listener, new DataLoader<Notification[]>() {
            @Override
            public Notification[] getData() throws ServiceException {
                return getUserNotifications(page, pageSize);
            }
        });
    }

}
