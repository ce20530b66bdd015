package com.galrilix.galrilix.restservices.service;

import android.support.annotation.Nullable;

import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.model.Device;
import com.galrilix.galrilix.restservices.model.Notification;
import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.model.User;

/**
 * Restful API communicate service interface for account functions
 */
public interface AccountService {

    /**
     * Get user info by user id
     *
     * @param userIds Array of user id
     *
     * @return Array of user object
     */
    User[] getUserInfoByIds(String[] userIds);
    
    /**
     * Get user info by user id
     *
     * @param userIds Array of user id
     * @param listener Receives callback when network request is finished
     *
     */
    void getUserInfoByIds(String[] userIds, RestListener<User[]> listener);

    /**
     * Get current user info by login access token
     *
     * @return User whose information should be retrieved
     */
    User getCurrentUserInfo();

    /**
     * Get current user info by login access token
     *
     * @param listener Receives callback when network request is finished
     *
     */
    void getCurrentUserInfo(RestListener<User> listener);

    /**
     * Get access token by user information
     *
     * @param userName User name
     * @param password User password
     *
     * @return Token object
     */
    Token getAccessToken(String userName, String password);

    /**
     * Get access token by user information
     *
     * @param userName User name
     * @param password User password
     *
     * @param listener Receives callback when network request is finished
     */
    void getAccessToken(String userName, String password, RestListener<Token> listener);

    /**
     *
     * Retrieve information when user login by email
     *
     * @param token Access token of the user
     *
     * @return User instance
     */
    User loginByEmail(String token);

    /**
     *
     * Retrieve information when user login by email
     *
     * @param token Access token of the user
     * @param listener Receives callback when network request is finished
     */
    void loginByEmail(String token, RestListener<User> listener);

    /**
     * Register new user with given phone number
     * 
     * @param phoneNumber Phone number of the user
     * 
     * @return The server's success message
     */
    String registerUser(String phoneNumber);

    /**
     * Register new user with given phone number
     *
     * @param phoneNumber Phone number of the user
     *
     * @param listener Receives callback when network request is finished
     */
    void registerUser(String phoneNumber, RestListener<String> listener);

    /**
     * Sign up with the given email
     * 
     * @param email Email of the user
     * @param password Password of the user
     * @param name Name of the user
     * 
     * @return User information
     */
    User signUp(String email, String password, String name);

    /**
     * Sign up with the given email
     * 
     * @param email     Email of the user
     * @param password  Password of the user
     * @param name      Name of the user
     * @param listener  Receives callback when network request is finished
     */
    void signUp(String email, String password, String name, RestListener<User> listener);

    /**
     * Change user password
     * 
     * @param oldPwd Old password
     * @param newPwd New password
     * 
     * @return A change password message
     */
    String changePassword(String oldPwd, String newPwd);

    /**
     * Change user password
     * 
     * @param oldPwd   Old password
     * @param newPwd   New password
     * @param listener Receives callback when network request is finished
     */
    void changePassword(String oldPwd, String newPwd, RestListener<String> listener);

    /**
     * Get user notification information
     * 
     * @return Notification list
     */
    Notification[] getUserNotifications(int page, int pageSize);

    /**
     * Get user notification information
     * 
     * @param listener Receives callback when network request is finished
     */
    void getUserNotifications(int page, int pageSize, RestListener<Notification[]> listener);

    /**
     * Refresh the access token
     * 
     * @return Token information
     */
    Token refreshAccessToken();


    /**
     * Refresh the access token
     *
     * @param listener Receives callback when network request is finished
     */
    void refreshAccessToken(RestListener<Token> listener);

    /**
     * Re-login to retrieve new instance
     * 
     * @return User information
     */
    User reloginByEmail();
    
    /**
     * Re-login to retrieve new instance
     *
     * @param listener Receives callback when network request is finished
     */
    void reloginByEmail(RestListener<User> listener);
    
    /**
     * Update patient general info
     * @param email patient email
     * @param name patient name
     */
    User updatePatientInfo(@Nullable String email,@Nullable String name);

    /**
     * Update patient general info
     * @param email patient email
     * @param name patient name
     *
     * @param listener Receives callback when network request is finished
     */
    void updatePatientInfo(@Nullable String email,@Nullable String name,RestListener<User> listener);

    /**
     * Create a device with the given push token for the current user
     *
     * @param token Push token of the device
     * 
     * @return Device instance
     */
    Device createDeviceWithUser(String token);

    /**
     * Create a device with the given push token for the current user
     *
     * @param token Push token of the device
     *
     * @param listener Receives callback when network request is finished
     */
    void createDeviceWithUser(String token, RestListener<Device> listener);
    
    /**
     * Delete the current user's device with the given push token
     * 
     * @param token Push token of the device
     *
     * @return Device instance
     */
    Device deleteDeviceWithUser(String token);
    
    /**
     * Delete the current user's device with the given push token
     * 
     * @param token Push token of the device
     *
     * @param listener Receives callback when network request is finished
     */
    void deleteDeviceWithUser(String token, RestListener<Device> listener);
}
